/*
 * Parses a theme JSON object into colour strings and image URLs, passing the serialized JSON to
 * the JsonModel superclass. The twelve colour fields are read with "#000000" as their fallback,
 * while the two image URLs are read with getStringOrNull. All values are fixed at construction and
 * exposed through getters, and getTextColor is another name for the card text colour.
 */
package app.ui.base;

import io.aida.plato.models.JsonModel;

import org.json.JSONObject;

import app.json.JsonHelper;

public final class ThemeColors extends JsonModel {
    /**
     * Colours are kept as the strings read from the JSON; none of them is parsed or checked here.
     */
    private final String primaryColor;
    private final String primaryDarkColor;
    private final String secondaryColor;
    private final String tabColor;
    private final String background1Color;

    public final String getBackground1Color() {
        return this.background1Color;
    }

    private final String background2Color;

    public final String getBackground2Color() {
        return this.background2Color;
    }

    private final String cardColor;

    public final String getCardColor() {
        return this.cardColor;
    }

    private final String textPrimaryColor;
    private final String textSecondaryColor;
    private final String textBackgroundColor;
    private final String textCardColor;
    private final String textTabColor;
    private final String backgroundImageUrl;
    public final String getBackgroundImageUrl() {
        return this.backgroundImageUrl;
    }

    /** The theme's logo image ("image_url", the event home's header logo); null when absent. */
    private final String imageUrl;
    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getPrimaryColor() {
        return this.primaryColor;
    }

    public final String getPrimaryDarkColor() {
        return this.primaryDarkColor;
    }

    public final String getSecondaryColor() {
        return this.secondaryColor;
    }

    public final String getTabColor() {
        return this.tabColor;
    }

    public final String getTextBackgroundColor() {
        return this.textBackgroundColor;
    }

    /** The text colour on cards (getTextCardColor), as HTML text takes it. */
    public final String getTextColor() {
        return getTextCardColor();
    }

    public final String getTextCardColor() {
        return this.textCardColor;
    }

    public final String getTextPrimaryColor() {
        return this.textPrimaryColor;
    }

    public final String getTextSecondaryColor() {
        return this.textSecondaryColor;
    }

    public final String getTextTabColor() {
        return this.textTabColor;
    }

    public ThemeColors(JSONObject jsonObject) {
        // The superclass gets the serialized text, while the fields below are read from the
        // JSONObject itself.
        super(jsonObject.toString());
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        // Each key fills one field; for example, {"primary":"#112233"} gives primaryColor
        // "#112233" and leaves the other eleven colours at "#000000".
        this.primaryColor = jsonHelper.getStringOr(jsonObject, "primary", "#000000");
        this.primaryDarkColor = jsonHelper.getStringOr(jsonObject, "primary_dark", "#000000");
        this.secondaryColor = jsonHelper.getStringOr(jsonObject, "secondary", "#000000");
        this.tabColor = jsonHelper.getStringOr(jsonObject, "tab", "#000000");
        this.background1Color = jsonHelper.getStringOr(jsonObject, "background1", "#000000");
        this.background2Color = jsonHelper.getStringOr(jsonObject, "background2", "#000000");
        this.cardColor = jsonHelper.getStringOr(jsonObject, "card", "#000000");
        this.textPrimaryColor = jsonHelper.getStringOr(jsonObject, "text_primary", "#000000");
        this.textSecondaryColor = jsonHelper.getStringOr(jsonObject, "text_secondary", "#000000");
        this.textBackgroundColor = jsonHelper.getStringOr(jsonObject, "text_background", "#000000");
        this.textCardColor = jsonHelper.getStringOr(jsonObject, "text_card", "#000000");
        this.textTabColor = jsonHelper.getStringOr(jsonObject, "text_tab", "#000000");
        // Unlike the colours, these two have no fallback value, so a caller must allow for null.
        this.backgroundImageUrl = jsonHelper.getStringOrNull(jsonObject, "background_image_url");
        this.imageUrl = jsonHelper.getStringOrNull(jsonObject, "image_url");
    }
}
