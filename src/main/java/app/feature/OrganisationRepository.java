/*
 * Loads, downloads and stores the organisation, a Network, for one organisation level, with a
 * process-wide Cache layered over a persistent store. Reads go through getCachedOrganisation,
 * which checks the Cache by the level's organisation id and falls back to the store.
 * fetchOrganisation downloads the organisation JSON, and its callbacks save it through
 * persistOrganisation in the background and then cache it. fetchSubOrganisation and fetchStats
 * only parse their replies. Each request is built with the currently signed-in user.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.util.ApiRequestBuilder;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Response;

import io.aida.plato.models.LoginStats;
import io.aida.plato.models.Network;
import io.aida.plato.models.User2;

public final class OrganisationRepository {

    private final Context context;

    private final OrganisationLevel level;

    private final app.repository.OrganisationRepository organisationStore;

    private final UserService sessionStore;

    public OrganisationRepository(Context context,
                                  OrganisationLevel level) {
        this.context = context;
        this.level = level;
        organisationStore = new app.repository.OrganisationRepository(context, level);
        sessionStore = new UserService(context, level);
    }

    // Lets the response callbacks reach the private save
    public static Network persistOrganisation(OrganisationRepository repository, String fileContent) {
        return repository.saveOrganisation(fileContent);
    }

    /**
     * The transaction is marked successful only after save returns. If save throws, endTransaction
     * still runs in the finally block without setTransactionSuccessful having been called, and the
     * exception reaches the caller.
     */
    private Network saveOrganisation(String fileContent) {
        Network organisation;
        try {
            organisationStore.beginTransaction();
            organisation = this.organisationStore.save(fileContent);
            this.organisationStore.setTransactionSuccessful();
        } finally {
            organisationStore.endTransaction();
        }
        return organisation;
    }

    public boolean hasCachedOrganisations() {
        return organisationStore.exists();
    }


    /**
     * Requests "sub_organisations/<code>" under the level's JSON URL, with the code inserted
     * unencoded. The user is passed to the request builder without a null check. The result is
     * parsed but neither saved nor cached.
     */
    public void fetchSubOrganisation(String code, final ResultCallback<Network> callback) {

    String url = level.jsonUrl("sub_organisations/" + code);

        User2 user = sessionStore.currentUser();

        Future<Response<String>> call = ApiRequestBuilder.create(context.getApplicationContext(),
                level,
                user).download(url).asString().withResponse();

        call.setCallback(new OrganisationFetchCallback(callback, level));

    }

    /** getCachedOrganisation under the names the calendar screens and the event questions call it by. */
    public Network getOrganisation() {
        return getCachedOrganisation();
    }

    public Network load() {
        return getCachedOrganisation();
    }

    /** getCachedOrganisation under the name the user profile and the lounge call it by. */
    public Network getNetwork() {
        return getCachedOrganisation();
    }

    public Network getCachedOrganisation() {

        Cache cache = Cache.Companion.getInstance();

        // The cache key is the level's organisation id, not the Network's own id.
        // OrganisationCacheListener keys by the Network id, so the two paths share an entry only
        // when these ids match.
        Object record = cache.get(level.getOrganisationId());

        if (record != null) {
            return (Network) record;
        }

        // On a miss, the stored organisation is loaded and put in the cache, so later calls skip
        // the store.
        Network saved = this.organisationStore.load();

        cache.put(level.getOrganisationId(), saved);

        return saved;

    }

    public void fetchOrganisation(final ResultCallback<Network> callback) {

        String url = level.getOrganisationUrl();

        User2 user = sessionStore.currentUser();

        Future<Response<String>> call = ApiRequestBuilder.create(context.getApplicationContext(),
                level,
                user).download(url).asString().withResponse();

        call.setCallback(new OrganisationCacheCallback(callback, this, level));

    }

    /**
     * Downloads the level's "stats" JSON and hands the parsed LoginStats to the callback. Nothing
     * is stored.
     */
    public void fetchStats(ResultCallback<LoginStats> callback) {

        String url = level.jsonUrl("stats");

        User2 user = sessionStore.currentUser();

        Future<Response<String>> call = ApiRequestBuilder.create(context.getApplicationContext(),
                level,
                user).download(url).asString().withResponse();

        call.setCallback(new StatsCallback(callback, level));

    }

    /**
     * Saves whatever toString returns as the file content, the same input persistOrganisation
     * takes from a raw server reply. This runs on the calling thread, and the saved copy replaces
     * the cache entry.
     */
    public void cacheOrganisation(Network organisation) {
        Network saved = saveOrganisation(organisation.toString());
        Cache.Companion.getInstance().put(level.getOrganisationId(), saved);
    }

}
