/*
 * Builder registered with an Api that turns the caller's options object into a BaseItem client,
 * bound to the given context and looper.
 */
package auth.impl;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

import common.ClientConfig;

final class AuthClientFactory extends Api.AbstractClientBuilder {
    AuthClientFactory() {
    }

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientConfig clientConfig, Object obj, com.google.android.gms.common.api.internal.ConnectionCallbacks f_2Var, OnConnectionFailedListener l_2Var) {
        // Casts the options to ApiKeyOptions, so any other options type throws ClassCastException.
        return new BaseItem(context, looper, clientConfig, (ApiKeyOptions) obj, f_2Var, l_2Var);
    }
}
