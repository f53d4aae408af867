/*
 * Caches the questions of one item within a feature as a QuestionList, using FeatureRepository for
 * storage. Beyond the usual entity name, parser and empty default, it overrides putValues so that
 * every row the base writes also carries this cache's item id. Each instance is bound to a single
 * item.
 */
package app.repository;

import android.content.ContentValues;
import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;
import io.aida.plato.models.QuestionList;

public final class SessionQuestionsCache extends FeatureRepository<QuestionList> {
    /**
     * Fixed at construction and written into the "item_id" column of each row, which ties the
     * stored list to one item.
     */
    private final String itemId;

    @Override
    protected String getEntityName() {
        return "session_questions";
    }

    @Override
    protected void putValues(ContentValues contentValues) {
        Intrinsics.checkNotNullParameter(contentValues, "values");
        // Base columns are filled first, then "item_id" is added; because ContentValues.put
        // replaces an existing key, this value wins if the base had set "item_id" too.
        super.putValues(contentValues);
        contentValues.put("item_id", this.itemId);
    }

    @Override
    public QuestionList fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Parses stored text as a JSON array; "[]" gives an empty QuestionList.
        return new QuestionList(JsonHelper.INSTANCE.parseArray(json));
    }

    public SessionQuestionsCache(Context context, String featureId, String itemId, OrganisationLevel organisationLevel) {
        super(context, featureId, organisationLevel);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
        // Assigned after the null check, so itemId is never null once construction finishes.
        this.itemId = itemId;
    }

    @Override
    protected QuestionList createDefault() {
        return new QuestionList();
    }
}
