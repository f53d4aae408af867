/*
 * SyncRepository does the fetching and storing. This subclass supplies only the StopList type, a
 * WebViewsCache scoped to the same feature id and level, and the resource name.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.repository.WebViewsCache;
import app.sync.SyncRepository;

import io.aida.plato.models.StopList;

/**
 * Syncs a feature's web views into WebViewsCache, from the "web_views" resource.
 */
public final class WebViewFeature extends SyncRepository<StopList> {
    public WebViewFeature(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new WebViewsCache(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        return "web_views";
    }
}
