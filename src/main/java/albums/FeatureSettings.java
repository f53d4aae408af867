/*
 * Reads the boolean display flags for comments, likes and sharing from a feature's configuration;
 * any flag that is not set reads as false.
 */
package albums;

import io.aida.plato.models.FeatureConfig;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class FeatureSettings {
	private FeatureConfig settings;

	public FeatureSettings(FeatureConfig settings) {
		// A null config is replaced by one built over an empty JSON object, so the getters below
		// return their false defaults instead of failing.
		if (settings == null) {
			this.settings = new FeatureConfig(new JSONObject());
		} else {
			this.settings = settings;
		}

	}

	public final boolean showComments() {
		FeatureConfig featureConfig = this.settings;
		Intrinsics.checkNotNull(featureConfig);
		return featureConfig.getBoolean("show_comments", false);
	}

	public final boolean showLikes() {
		FeatureConfig featureConfig = this.settings;
		Intrinsics.checkNotNull(featureConfig);
		return featureConfig.getBoolean("show_likes", false);
	}

	/** The name the video and YouTube lists give showShare. */
	public final boolean isShareEnabled() {
		return showShare();
	}

	public final boolean showShare() {
		FeatureConfig featureConfig = this.settings;
		Intrinsics.checkNotNull(featureConfig);
		return featureConfig.getBoolean("show_share", false);
	}
}
