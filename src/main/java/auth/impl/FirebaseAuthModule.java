package auth.impl;

import android.content.Context;

import com.google.android.gms.common.api.a_2;

public final class FirebaseAuthModule {
    /**
     * The key identifies the client instance built by clientFactory for this API.
     */
    private static final a_2.g_2<AuthServiceClient> clientKey = new a_2.g_2<>();
    private static final a_2.a_3<AuthServiceClient, ApiKeyOptions> clientFactory = new AuthClientFactory();

    /**
     * Registers the API under this name, pairing the factory that builds clients with the key that
     * finds them.
     */
    public static final a_2<ApiKeyOptions> API = new a_2<>("InternalFirebaseAuth.FIREBASE_AUTH_API", clientFactory, clientKey);

    public static AuthCallDispatcher newAuth(Context context, ApiKeyOptions apiKeyOptions) {
        return new AuthCallDispatcher(context, apiKeyOptions);
    }
}
