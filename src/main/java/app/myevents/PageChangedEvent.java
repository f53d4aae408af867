package app.myevents;

import io.aida.plato.models.JsonConfig;

import org.json.JSONObject;

/**
 * The settings of a ContainerMyEvents feature (its "config"): whether a single joined app opens by itself, whether
 * the grid ends with a create-app card, and whether the search bar shows. A feature without config uses the
 * defaults (no auto-open, no create-app card, search shown).
 */
public final class PageChangedEvent {
    private final JsonConfig config;

    public PageChangedEvent(JsonConfig config) {
        this.config = config == null ? new JsonConfig(new JSONObject()) : config;
    }

    public boolean isAutoOpenEnabled() {
        return config.getBoolean("auto_open", false);
    }

    public boolean isAddAppEnabled() {
        return config.getBoolean("add_app", false);
    }

    public boolean isSearchEnabled() {
        return config.getBoolean("search_enabled", true);
    }
}
