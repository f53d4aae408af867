/*
 * Wraps a feature's config and reads four display flags from it, each with its own default.
 * Comments and likes default to on; sharing and user-posted blogs default to off.
 */
package app.blog;

import io.aida.plato.models.FeatureConfig;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class BlogDisplaySettings {
    private FeatureConfig settings;

    public BlogDisplaySettings(FeatureConfig featureConfig) {
        // A missing config becomes an empty one, so every getter below returns its default instead
        // of failing.
        if (featureConfig == null) {
            this.settings = new FeatureConfig(new JSONObject());
        } else {
            this.settings = featureConfig;
        }
    }

    public final boolean showComments() {
        FeatureConfig featureConfig = this.settings;
        Intrinsics.checkNotNull(featureConfig);
        return featureConfig.getBoolean("show_comments", true);
    }

    public final boolean showLikes() {
        FeatureConfig featureConfig = this.settings;
        Intrinsics.checkNotNull(featureConfig);
        return featureConfig.getBoolean("show_likes", true);
    }

    public final boolean showShare() {
        FeatureConfig featureConfig = this.settings;
        Intrinsics.checkNotNull(featureConfig);
        return featureConfig.getBoolean("show_share", false);
    }

    public final boolean isUserBlogsEnabled() {
        FeatureConfig featureConfig = this.settings;
        Intrinsics.checkNotNull(featureConfig);
        return featureConfig.getBoolean("is_user_blogs_enabled", false);
    }
}
