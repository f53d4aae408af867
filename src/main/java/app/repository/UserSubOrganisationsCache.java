/*
 * Keeps a user's sub-organisations under one parent organisation as a list through
 * UserFeatureListRepository, with Network elements in an OrganisationList. The parent id goes
 * where sibling caches pass a feature id, so the base scopes rows by it; the level names the
 * table, and Json parses stored array text.
 */
package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.UserFeatureListRepository;
import app.json.JsonHelper;
import app.json.Json;
import io.aida.plato.models.Network;
import io.aida.plato.models.OrganisationList;

public final class UserSubOrganisationsCache extends UserFeatureListRepository<Network, OrganisationList> {
    @Override
    protected String getTableName() {
        // The table actually used is the level's name for "user_sub_organisations".
        return getLevel().getTableName("user_sub_organisations");
    }

    @Override
    protected OrganisationList createEmpty() {
        return new OrganisationList();
    }

    @Override
    public OrganisationList fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // The stored string is read as one JSON array through Json; "[]" gives an empty
        // OrganisationList.
        return new OrganisationList(Json.INSTANCE.parseArray(json));
    }

    public UserSubOrganisationsCache(Context context, OrganisationLevel organisationLevel, String userId, String superOrganisationId) {
        // superOrganisationId takes the fourth constructor slot, the one the feature-scoped caches
        // fill with featureId, so it becomes this cache's scope key.
        super(context, organisationLevel, userId, superOrganisationId);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
        Intrinsics.checkNotNullParameter(superOrganisationId, "superOrganisationId");
    }
}
