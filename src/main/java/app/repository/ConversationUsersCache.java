/*
 * Gives FeatureRepository what it needs to cache conversation users for one feature at one
 * organisation level: the entity name "conversation_users", a parser from stored JSON array text
 * to UserList, and an empty UserList as the default value.
 */
package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;
import io.aida.plato.models.UserList;

public final class ConversationUsersCache extends FeatureRepository<UserList> {
    @Override
    protected String getEntityName() {
        return "conversation_users";
    }

    @Override
    public UserList fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        return new UserList(JsonHelper.INSTANCE.parseArray(json));
    }

    public ConversationUsersCache(Context context, String featureId, OrganisationLevel organisationLevel) {
        // Java requires the super call first, so these null checks run only after the base
        // constructor has already received the arguments.
        super(context, featureId, organisationLevel);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
    }

    @Override
    protected UserList createDefault() {
        return new UserList();
    }
}
