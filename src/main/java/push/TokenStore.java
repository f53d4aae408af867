package push;

import android.content.Context;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;

/**
 * Keeps the device's push token. The token is stored once for the app; a level's next sign-in or
 * registration sends it to the server, so the sent flag is cleared whenever the token is saved.
 */
public final class TokenStore {

    private TokenStore() {
    }

    public static void saveToken(Context context, OrganisationLevel level, String token) {
        PreferenceStore.instance.setPushToken(context, token);
        PreferenceStore.instance.setPushTokenSent(context, false);
    }

    /** saveToken under the name the event home calls it by, for the event's level. */
    public static void register(Context context, OrganisationLevel level, String token) {
        saveToken(context, level, token);
    }
}
