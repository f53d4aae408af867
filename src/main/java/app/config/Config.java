package app.config;

import android.content.Context;

import java.util.Locale;

/** The app configuration under the name the session polls use: the locale of a level. */
public final class Config {
    public static final Config instance = new Config();
    /** instance under the name the audio album reads. */
    public static final Config INSTANCE = instance;

    private Config() {
    }

    public Locale getLocale(Context context, OrganisationLevel level) {
        return AppConfig.INSTANCE.getLocale(context, level);
    }
}
