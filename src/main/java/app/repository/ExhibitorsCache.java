/*
 * Caches exhibitors for one feature and organisation level as a single ChoiceList stored under
 * "exhibitors". FeatureRepository calls these overrides for the name, for parsing stored JSON
 * array text, and for an empty default.
 */
package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;
import io.aida.plato.models.ChoiceList;

public final class ExhibitorsCache extends FeatureRepository<ChoiceList> {
    @Override
    protected String getEntityName() {
        return "exhibitors";
    }

    @Override
    public ChoiceList fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Stored text is read as one JSON array and wrapped whole; "[]" gives an empty ChoiceList.
        return new ChoiceList(JsonHelper.INSTANCE.parseArray(json));
    }

    public ExhibitorsCache(Context context, String featureId, OrganisationLevel organisationLevel) {
        // The base constructor receives the arguments before the null checks below run.
        super(context, featureId, organisationLevel);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
    }

    @Override
    protected ChoiceList createDefault() {
        return new ChoiceList();
    }
}
