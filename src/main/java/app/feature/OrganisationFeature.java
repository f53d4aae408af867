package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.json.Json;
import app.repository.AuthorOrganisationsRepository;
import app.repository.UserSubOrganisationsCache;
import app.sync.FeatureSync;
import app.util.ApiRequestBuilder;
import app.util.ApiResponseCallback;

import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.models.Network;
import io.aida.plato.models.Organisation;
import io.aida.plato.models.OrganisationList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The sub-organisations (events) of a container organisation that the user has joined: kept per user under the
 * super organisation's id (UserSubOrganisationsCache), and read from the container's sub_organisations on the
 * server (the user's own, or the upcoming ones).
 */
public final class OrganisationFeature extends FeatureSync<Network, OrganisationList> {
    public OrganisationFeature(Context context, String superOrganisationId, OrganisationLevel level) {
        super(context, superOrganisationId, level, new UserSubOrganisationsCache(context, level, PreferenceStore.getAttendeeIdentity(context, level), superOrganisationId), true, false);
    }

    @Override
    public String endpointFor(String code) {
        return getLevel().jsonUrl("sub_organisations/" + code);
    }

    /** The joined organisations stored on this device. */
    public OrganisationList getJoinedOrganisations() {
        return getItems();
    }

    /**
     * The organisations the organiser has downloaded to this device (the ticketing home lists them as ready), kept
     * with the organiser's account: the signed-in author's id under "downloaded:".
     */
    public OrganisationList getOrganisations() {
        return new AuthorOrganisationsRepository(getContext()).loadOrganisations(downloadsKey());
    }

    /**
     * Downloads an organisation for the organiser (its full JSON, cached for its own level, as the app's start does)
     * and adds it to the ones on this device; the callback gets the downloaded organisation. replace: keep the
     * organisations downloaded before (false) or only this one (true).
     */
    public void fetchOrganisation(Organisation organisation, final ResultCallback<? super Network> callback, final boolean replace) {
        OrganisationLevel.Companion.forOrganisation(getLevel().getPlatformId(), organisation.getDomainId(), organisation.getId())
                .openCache(getContext()).fetchOrganisation(new ResultCallback<Network>() {
            @Override
            public void onSuccess(Network downloaded) {
                StringBuilder json = new StringBuilder("[").append(downloaded);
                for (Network kept : replace ? new OrganisationList() : getOrganisations()) {
                    if (!kept.getId().equals(downloaded.getId())) json.append(',').append(kept);
                }
                new AuthorOrganisationsRepository(getContext()).saveOrganisations(downloadsKey(), json.append(']').toString());
                callback.onSuccess(downloaded);
            }

            @Override
            public void onError(List<String> errors) {
                callback.onError(errors);
            }
        });
    }

    private String downloadsKey() {
        return "downloaded:" + PreferenceStore.instance.getAuthorIdentity(getContext());
    }

    /** The user's sub-organisations on the server; params go in the query (e.g. min=true). */
    public void fetchRemote(Map<String, String> params, ResultCallback<OrganisationList> callback) {
        Builders.Any.B request = ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), getRemote().currentUser())
                .get(getLevel().jsonUrl("sub_organisations"));
        for (Map.Entry<String, String> param : params.entrySet()) {
            request.addQuery(param.getKey(), param.getValue());
        }
        fetchList(request, callback);
    }

    /** The sub-organisations whose events have not started yet. */
    public void fetchUpcomingOrganisations(ResultCallback<OrganisationList> callback) {
        fetchList(ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), getRemote().currentUser())
                .get(getLevel().jsonUrl("sub_organisations/upcoming")), callback);
    }

    private void fetchList(Builders.Any.B request, final ResultCallback<OrganisationList> callback) {
        request.asString().withResponse().setCallback(new ApiResponseCallback(getLevel()) {
            @Override
            protected void onSuccess(String body) {
                callback.onSuccess(new OrganisationList(Json.INSTANCE.parseArray(body)));
            }

            @Override
            protected void onError(int statusCode, String body) {
                List<String> errors = new ArrayList<>();
                errors.add(body != null && !body.isEmpty() ? body : "Request failed with status " + statusCode);
                callback.onError(errors);
            }
        });
    }
}
