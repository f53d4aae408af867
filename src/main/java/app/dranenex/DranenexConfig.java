/*
 * Wraps a feature's configuration and exposes the game's theme values: each getter reads one
 * string key through getString and passes a fixed fallback colour or image address.
 */
package app.dranenex;

import io.aida.plato.models.FeatureConfig;

public final class DranenexConfig {
    /**
     * Set in the constructor and never replaced, so every getter reads from the same configuration
     * object.
     */
    private FeatureConfig config;

    public DranenexConfig(FeatureConfig featureConfig) {
        this.config = featureConfig;
    }

    public final String getBackgroundImageUrl() {
        return this.config.getString("background_image_url", "https://static.assets.example/statics/dranenex/background.png");
    }

    public final String getButtonBgColor() {
        return this.config.getString("button_bg_color", "#212121");
    }

    public final String getButtonBorderColor() {
        return this.config.getString("button_border_color", "#FFFFFF");
    }

    public final String getButtonTextColor() {
        return this.config.getString("button_text_color", "#FFFFFF");
    }

    public final String getCardBgColor() {
        return this.config.getString("card_bg_color", "#FFFFFF");
    }

    /**
     * Reads the same key with the same fallback as getCardBgColor, so the two getters return the
     * same value.
     */
    public final String getCardBackgroundColor() {
        return this.config.getString("card_bg_color", "#FFFFFF");
    }

    public final String getCardTextColor() {
        return this.config.getString("card_text_color", "#212121");
    }

    public final String getLogoUrl() {
        return this.config.getString("logo_url", "https://static.assets.example/statics/dranenex/logo.png");
    }
}
