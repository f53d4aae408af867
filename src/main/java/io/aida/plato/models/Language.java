/*
 * Wraps a language JSON object and keeps its name and code. These fall back to "English" and "en"
 * when the keys are missing.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import app.json.Json;
import org.json.JSONObject;

public final class Language extends JsonModel {

    private final String name;
    private final String code;

    public Language(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json,"json");
        name = Json.INSTANCE.getStringOr(json,"name","English");
        code = Json.INSTANCE.getStringOr(json,"code","en");
    }

    public final String getCode() {
        return code;
    }

    public final String getName() {
        return name;
    }

    /**
     * Exact, case-sensitive match against the code: with code "en", "en" matches and "EN" does
     * not.
     */
    public final boolean matchesCode(String language) {
        Intrinsics.checkNotNullParameter(language,"language");
        return Intrinsics.areEqual(code,language);
    }

}
