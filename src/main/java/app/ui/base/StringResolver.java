/*
 * Resolves a text key to a display string by trying its sources in turn. On the event home
 * platform it first tries the bundled translations for the language stored in preferences for this
 * level, then the strings from the cached organisation's resources, then an Android string
 * resource of the same name, and finally returns an empty string. The remote strings are read in
 * the constructor and read again only when loadRemoteStrings is called, and the other lookup
 * methods all delegate to getString.
 */
package app.ui.base;

import android.content.Context;
import android.content.res.Resources;

import app.config.AppConfig;
import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.feature.OrganisationRepository;
import app.locale.EnglishStrings;
import app.locale.FrenchStrings;
import app.locale.GermanTranslations;
import app.locale.LocalizedStrings;
import app.locale.SpanishStrings;

import io.aida.plato.models.Organisation;

public final class StringResolver {
    /**
     * The four bundled translation sets are built once for each resolver; English serves any
     * language code that the switch below does not match.
     */
    private LocalizedStrings defaultTranslations = new EnglishStrings();
    private LocalizedStrings germanTranslations = new GermanTranslations();
    private LocalizedStrings frenchTranslations = new FrenchStrings();
    private LocalizedStrings spanishTranslations = new SpanishStrings();

    private final Context context;
    private final OrganisationLevel level;
    private JsonStrings remoteStrings;

    public final String getString(String key) {
         // Bundled translations are consulted only on the event home platform; elsewhere the
         // lookup begins with the remote strings.
         if (AppConfig.INSTANCE.isEventHomePlatform()) {
                PreferenceStore preferenceStore = PreferenceStore.instance;
                Context context = this.context;
                OrganisationLevel level = this.level;

                LocalizedStrings ls = this.translationsFor(preferenceStore.getLanguage(context, level));
                String localString  = ls.getString(key);
                // A null from the bundled set falls through to the later sources instead of being
                // returned.
                if (localString != null) {
                    return localString;
                }
            }

            String remoteString ;
            JsonStrings strings = this.remoteStrings;
            if (strings != null) {
                remoteString  = strings.getString(key);
                if (remoteString != null) {
                    return remoteString;
                }
            }

            Resources resources = this.context.getResources();
            String packageName = this.context.getPackageName();
            // getIdentifier returns 0 when no string resource has this name; for example, key
            // "welcome" with no R.string.welcome gives 0, and the method returns "".
            int idResource = resources.getIdentifier(key, "string", packageName);
            if (idResource != 0) {
                return resources.getString(idResource);
            } else {
                return "";
            }
    }

    private LocalizedStrings translationsFor(String language) {
        // A switch on a String throws NullPointerException if the stored language is null.
        switch(language) {
            case "fr":
                return this.frenchTranslations;
            case "de":
                return this.germanTranslations;
            case "es":
                return this.spanishTranslations;
            default:
                return this.defaultTranslations;
        }
    }

    public StringResolver(Context context, OrganisationLevel level) {
        super();
        this.context = context;
        this.level = level;
        this.loadRemoteStrings();
    }

    public final void loadRemoteStrings() {
        OrganisationRepository repository = this.level.openCache(this.context);
        // With no cached organisations, remoteStrings keeps its current value, which is null on
        // the first load, so getString skips that source.
        if (repository.hasCachedOrganisations()) {
            Organisation organisation = repository.getCachedOrganisation();
            this.remoteStrings = organisation.getResources();
        }
    }

    /** The same lookup under the names other screens call it by (translate, localise). */
    public final String translate(String key) {
        return getString(key);
    }

    public final String localise(String key) {
        return getString(key);
    }

    public final String resolve(String key) {
        return getString(key);
    }

    /** localiser["key"] in Kotlin. */
    public final String get(String key) {
        return getString(key);
    }
}
