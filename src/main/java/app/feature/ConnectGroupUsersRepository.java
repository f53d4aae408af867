/*
 * Syncs and searches the users of one connect group. The base sync class gets a
 * GroupUserRepository for this group as its local store, and searchUsers reuses that store's
 * parser for server responses.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.repository.GroupUserRepository;
import app.sync.SyncRepository;
import app.util.ApiRequestBuilder;
import app.util.ApiResponseCallback;

import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.models.User2;
import io.aida.plato.models.UserList;

public final class ConnectGroupUsersRepository extends SyncRepository<UserList> {
    private final String connectId;
    private final String connectGroupId;

    public ConnectGroupUsersRepository(Context context, OrganisationLevel level, String featureId, String connectId, String connectGroupId) {
        // The store passed here is what getRepository() returns later, so it also decides how
        // searchUsers parses responses.
        super(context, featureId, level, new GroupUserRepository(context, featureId, connectGroupId, level));
        this.connectId = connectId;
        this.connectGroupId = connectGroupId;
    }

    /**
     * For connect "c1" and group "g1" this gives
     * "connect/c1/connect_groups/g1/users?before=&after=".
     */
    protected String getResourcePath() {
        return "connect/" + this.connectId + "/connect_groups/" + this.connectGroupId + "/users?before=&after=";
    }

    /**
     * The resource path already carries empty before and after queries, so the URL built here is
     * the same whatever cursors are passed.
     */
    protected String buildUrl(String before, String after) {
        return getLevel().buildUrl(getEndpoint(), getResourcePath());
    }


    /**
     * Sends the search text as a "search" query on the group's user URL and returns the parsed
     * UserList; on failure the callback gets null.
     */
    public void searchUsers(String search, final ResultCallback<UserList> callback) {
        final User2 user = getUserService().currentUser();
        String endpoint = getLevel().buildUrl(getEndpoint(), getResourcePath());
        ((Builders.Any.B) ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), user)
                .download(endpoint).addQuery("search", search))
                .asString().withResponse().setCallback(new ApiResponseCallback(getLevel()) {
                    protected void onSuccess(String responseBody) {
                        callback.onSuccess(getRepository().parse(responseBody));
                    }

                    protected void onError(int errorCode, String errorMessage) {
                        callback.onError(null);
                    }
                });
    }
}
