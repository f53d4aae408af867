/*
 * Caches FAQs for one feature and organisation level as one ChoiceList2 under "faqs".
 * FeatureRepository drives the overrides: the entity name, a JsonHelper array parser and a new
 * empty default.
 */
package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;
import io.aida.plato.models.ChoiceList2;

public final class FaqsCache extends FeatureRepository<ChoiceList2> {
    @Override
    protected String getEntityName() {
        return "faqs";
    }

    @Override
    public ChoiceList2 fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Parses the stored value as a JSON array; "[]" produces an empty ChoiceList2.
        return new ChoiceList2(JsonHelper.INSTANCE.parseArray(json));
    }

    public FaqsCache(Context context, String featureId, OrganisationLevel organisationLevel) {
        // The null checks run after super, since Java requires the super call to come first.
        super(context, featureId, organisationLevel);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
    }

    @Override
    protected ChoiceList2 createDefault() {
        return new ChoiceList2();
    }
}
