/*
 * Registers AuthClientFactory and a client key under one Api name, and creates AuthCallDispatcher
 * instances from a context and API-key options.
 */
package auth.impl;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class FirebaseAuthModule {
    private static final Api.ClientKey<AuthServiceClient> clientKey = new Api.ClientKey<>();
    private static final Api.AbstractClientBuilder<AuthServiceClient, ApiKeyOptions> clientFactory = new AuthClientFactory();

    /**
     * clientKey and clientFactory must stay declared above this line, because static fields
     * initialize in textual order and API would otherwise receive null.
     */
    public static final Api<ApiKeyOptions> API = new Api<>("InternalFirebaseAuth.FIREBASE_AUTH_API", clientFactory, clientKey);

    public static AuthCallDispatcher newAuth(Context context, ApiKeyOptions apiKeyOptions) {
        return new AuthCallDispatcher(context, apiKeyOptions);
    }
}
