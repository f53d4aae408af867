/*
 * Caches web views for one feature and organisation level as one StopList under "web_views".
 * FeatureRepository calls the overrides for the name, for JsonHelper parsing of stored array text,
 * and for a new empty default.
 */
package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;
import io.aida.plato.models.StopList;

public final class WebViewsCache extends FeatureRepository<StopList> {
    @Override
    protected String getEntityName() {
        return "web_views";
    }

    @Override
    public StopList fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // The stored text is parsed as a JSON array and wrapped whole; "[]" gives an empty
        // StopList.
        return new StopList(JsonHelper.INSTANCE.parseArray(json));
    }

    public WebViewsCache(Context context, String featureId, OrganisationLevel organisationLevel) {
        // The base constructor receives the arguments before these null checks run.
        super(context, featureId, organisationLevel);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
    }

    @Override
    protected StopList createDefault() {
        return new StopList();
    }
}
