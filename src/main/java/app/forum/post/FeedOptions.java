/*
 * Read-only view over a feature's settings for the post feed: each getter reads one key from the
 * FeatureConfig and falls back on a fixed default, and hasPostContent combines the image and text
 * flags.
 */
package app.forum.post;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import io.aida.plato.models.FeatureConfig;

import org.json.JSONObject;

public final class FeedOptions {

    static {
        new Defaults(null);
    }

    private FeatureConfig settings;

    public static final class Defaults {
        private Defaults() {

        }

        public Defaults(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * A null config becomes an empty one, so every getter returns its default instead of failing.
     */
    public FeedOptions(FeatureConfig settings) {
        if (settings == null) {
            this.settings = new FeatureConfig(new JSONObject());
        } else {
            this.settings = settings;
        }
    }

    /**
     * The key defaults to category_list, which maps to layout_default; any other stored value,
     * such as grid, yields layout_list.
     */
    public final String layoutName() {
        return Intrinsics.areEqual(this.settings.getString("layout", "category_list"), "category_list") ? "layout_default" : "layout_list";
    }

    public final boolean showPostImage() {
        return this.settings.getBoolean("post_image", true);
    }

    public final boolean showPostText() {
        return this.settings.getBoolean("post_text", true);
    }

    public final boolean showDownvote() {
        return this.settings.getBoolean("show_downvote", true);
    }

    /**
     * False only when post_image and post_text are both set to false; both default to true.
     */
    public final boolean hasPostContent() {
        return showPostImage() || showPostText();
    }
}
