/*
 * Reads whether presentation comments and likes are shown from a feature config, substituting a
 * config over an empty JSON object when none is given so the getters never dereference null.
 */
package app.presentation;

import io.aida.plato.models.FeatureConfig;

import org.json.JSONObject;

public final class PresentationSettings
{
    private FeatureConfig settings;

    public PresentationSettings(FeatureConfig featureConfig)
    {
        if (featureConfig == null) {
           settings = new FeatureConfig(new JSONObject());
        } else {
           this.settings = featureConfig;
        }
    }

    public final boolean showComments() {
        return settings.getBoolean("show_comments", true);
    }

    public final boolean showLikes() {
        return settings.getBoolean("show_likes", true);
    }
}
