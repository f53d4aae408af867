package app.locale;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

/**
 * Abstract class for translations of the strings used in the application.
 */
public abstract class LocalizedStrings {

    /**
     * Final, so every locale resolves keys the same way and subclasses only supply the map. An
     * absent key gives null, as HashMap.get does.
     */
    public final String getString(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return getTranslations().get(key);
    }

    /**
     * Must not return null, because getString calls get on the result directly.
     */
    public abstract HashMap<String, String> getTranslations();
}
