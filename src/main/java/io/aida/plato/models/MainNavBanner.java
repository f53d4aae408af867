/*
 * Wraps a navigation banner JSON object. It turns the main_nav_banner array into a TagList2 and
 * keeps link_url, which falls back to an empty string.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import app.json.Json;
import org.json.JSONObject;

public final class MainNavBanner extends JsonModel {

    private final String linkUrl;
    private final TagList2 banner;

    public MainNavBanner(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json,"json");
        banner = new TagList2(Json.INSTANCE.getArrayOrEmpty(json,"main_nav_banner"));
        linkUrl = Json.INSTANCE.getStringOr(json,"link_url","");
    }

    public final String getLinkUrl() {
        return linkUrl;
    }

    public final TagList2 getBanner() {
        return banner;
    }
}
