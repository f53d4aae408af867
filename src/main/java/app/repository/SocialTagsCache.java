/*
 * Caches one SocialLinks object per feature and organisation level under "social_tags", parsed
 * from a JSON object.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;

import io.aida.plato.models.SocialLinks;

import org.jetbrains.annotations.NotNull;

public final class SocialTagsCache extends FeatureRepository<SocialLinks> {
    public SocialTagsCache(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    protected SocialLinks createDefault() {
        // The default comes from SocialLinks.Factory.create() rather than a constructor, so any
        // default contents are decided by that factory.
        return SocialLinks.Factory.create();
    }

    @Override
    protected String getEntityName() {
        return "social_tags";
    }

    @NotNull
    @Override
    public SocialLinks fromJson(@NotNull String json) {
        return new SocialLinks(JsonHelper.INSTANCE.parseObject(json));
    }
}
