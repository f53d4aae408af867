package app.feature;

import app.repository.SocialTagsCache;

import android.content.Context;

import app.sync.SyncRepository;

import io.aida.plato.models.SocialLinks;

import app.config.OrganisationLevel;

/**
 * Syncs social tag links into SocialTagsCache. The URL always points at social/tags under the
 * feature endpoint.
 */
public final class TagsFeed extends SyncRepository<SocialLinks> {

    public TagsFeed(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new SocialTagsCache(context, featureId, level));
    }

    @Override
    protected String buildUrl(String before, String after) {
        // The before and after arguments are ignored, so every fetch uses the same URL.
        return getLevel().buildUrl(getEndpoint(), "social/tags");
    }

    @Override
    protected String getResourcePath() {
        return "social";
    }
}
