/*
 * Wraps a JsonConfig and answers whether export is enabled. A null config is replaced by an empty
 * one, so the flag then reads as its default of false.
 */
package app.contacts;

import io.aida.plato.models.JsonConfig;

import java.util.Objects;

import org.json.JSONObject;

public final class ExportSettings {
    private JsonConfig settings;

    public ExportSettings(JsonConfig s) {
        if (s == null) {
            this.settings = new JsonConfig(new JSONObject());
        } else {
            this.settings = s;
        }
    }

    public final boolean isExportEnabled() {
        JsonConfig jsonConfig = this.settings;
        Objects.requireNonNull(jsonConfig);
        return jsonConfig.getBoolean("is_export_enabled", false);
    }
}
