/*
 * Supplies FeatureRepository with the my_contact_tags entity name for one feature and organisation
 * level. Stored JSON is read as an array into a NoteList3, and createDefault offers an empty
 * NoteList3.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;
import io.aida.plato.models.NoteList3;

public final class ContactTagsRepository extends FeatureRepository<NoteList3> {
    public ContactTagsRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }

    @Override
    protected NoteList3 createDefault() {
        return new NoteList3();
    }

    @Override
    public NoteList3 fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Input must be a JSON array rather than an object.
        return new NoteList3(JsonHelper.INSTANCE.parseArray(json));
    }

    @Override
    protected String getEntityName() {
        // Name the superclass uses to tell this entity apart.
        return "my_contact_tags";
    }
}
