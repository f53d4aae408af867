package app.locale;

import java.util.HashMap;

/**
 * German text for the app. The German table is not part of this source tree, so the map is empty:
 * every key gives null and StringResolver falls through to the organisation's remote strings and
 * then to Android string resources.
 */
public final class GermanTranslations extends LocalizedStrings {

    private final HashMap<String, String> translations = new HashMap<>();

    @Override
    public HashMap<String, String> getTranslations() {
        return this.translations;
    }
}
