/*
 * Caches showcases for one feature and organisation level as one ChoiceList3 under "showcases".
 * FeatureRepository drives the overrides: the name, a JsonHelper parser for stored array text, and
 * a new empty default.
 */
package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;
import io.aida.plato.models.ChoiceList3;

public final class ShowcasesCache extends FeatureRepository<ChoiceList3> {
    @Override
    protected String getEntityName() {
        return "showcases";
    }

    @Override
    public ChoiceList3 fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // The stored value is parsed as a JSON array and wrapped whole; "[]" gives an empty
        // ChoiceList3.
        return new ChoiceList3(JsonHelper.INSTANCE.parseArray(json));
    }

    public ShowcasesCache(Context context, String featureId, OrganisationLevel organisationLevel) {
        // Arguments reach the base constructor before these null checks run.
        super(context, featureId, organisationLevel);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
    }

    @Override
    protected ChoiceList3 createDefault() {
        return new ChoiceList3();
    }
}
