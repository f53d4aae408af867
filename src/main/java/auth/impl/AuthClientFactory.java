package auth.impl;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.api.internal.l_2;

import common.ClientConfig;

final class AuthClientFactory extends a_2.a_3 {
    AuthClientFactory() {
    }

    @Override
    public final a_2.f_2 d(Context context, Looper looper, ClientConfig clientConfig, Object obj, com.google.android.gms.common.api.internal.f_2 f_2Var, l_2 l_2Var) {
        return new BaseItem(context, looper, clientConfig, (ApiKeyOptions) obj, f_2Var, l_2Var);
    }
}
