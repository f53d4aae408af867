/*
 * Caches presentations for one feature and organisation level as one PresentationList under
 * "presentations". FeatureRepository calls these overrides for the name, for parsing stored JSON
 * array text with JsonHelper, and for an empty default.
 */
package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;
import io.aida.plato.models.PresentationList;

public final class PresentationsCache extends FeatureRepository<PresentationList> {
    @Override
    protected String getEntityName() {
        return "presentations";
    }

    @Override
    public PresentationList fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Stored text must be a JSON array; "[]" yields an empty PresentationList.
        return new PresentationList(JsonHelper.INSTANCE.parseArray(json));
    }

    public PresentationsCache(Context context, String featureId, OrganisationLevel organisationLevel) {
        // The base constructor sees the arguments before these checks reject a null.
        super(context, featureId, organisationLevel);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
    }

    @Override
    protected PresentationList createDefault() {
        return new PresentationList();
    }
}
