/*
 * Generic base for getting a feature's items of type T from a published URL and from local level
 * storage. sendRequest and fetchAll download the URL built by buildUrl as a string, using the
 * current user. sendRequest only parses the result, while fetchAll also saves it through parseJson
 * in a storage transaction, on a background job. loadAsync reads the stored item off the calling
 * thread and hands it to a FragmentGuard. Both requests report any error as onError(null).
 */
package app.sync;

import android.content.Context;

import app.config.AppConfig;
import app.config.OrganisationLevel;

import io.aida.plato.models.User2;

import com.arasthel.asyncjob.AsyncJob;

import app.feature.FragmentGuard;
import app.feature.ResultCallback;
import app.feature.UserService;

import app.data.ItemFeatureRepository;
import app.data.LevelRepository;

import app.util.ApiRequestBuilder;
import app.util.ApiResponseCallback;

public abstract class BaseRepository<T> {

    private final Context context;
    private final OrganisationLevel level;
    /**
     * Local storage; the constructor fills it with an ItemFeatureRepository.
     */
    private LevelRepository<T> repository;
    private final UserService api;
    private String featureId;

    /**
     * The subclass supplies the endpoint part placed into every published URL.
     */
    protected abstract String getEndpoint();

    public BaseRepository(final Context context, String featureId, final OrganisationLevel level, final ItemFeatureRepository<T> repository) {
        this.context = context;
        this.featureId = featureId;
        this.level = level;
        this.repository = repository;
        // Built once per repository for this level, and asked for the current user at each
        // request.
        this.api = new UserService(context, level);
    }

    /**
     * The before and after cursors go straight into buildUrl. The body is parsed but never saved,
     * unlike fetchAll.
     */
    public final void sendRequest(String before, String after, final ResultCallback<T> callback) {
        User2 user = api.currentUser();
        String endpoint = buildUrl(before, after);

        ApiRequestBuilder.create(context.getApplicationContext(), level, user)
                .download(endpoint)
                .asString()
                .withResponse()
                .setCallback(new ApiResponseCallback(level) {
                    @Override
                    protected void onSuccess(String result) {
                        callback.onSuccess(repository.parse(result));
                    }

                    @Override
                    protected void onError(int code, String message) {
                        // The HTTP code and message are dropped; the caller sees only onError with
                        // null.
                        callback.onError(null);
                    }
                });
    }

    /**
     * Reads from storage on the calling thread; loadAsync wraps it in a background job.
     */
    public final T getRepositoryItem() {
        return repository.load();
    }

    public final void loadAsync(final FragmentGuard<T> callback) {
        new AsyncJob.AsyncJobBuilder<T>()
                .doInBackground(this::getRepositoryItem)
                .doWhenFinished(new AsyncJob.AsyncResultAction<T>() {
                    @Override
                    public void onResult(T result) {
                        // The result goes through the guard's dispatchIfActive with true, not
                        // straight to a caller.
                        callback.dispatchIfActive(true, result);
                    }
                })
                .create()
                .start();
    }

    public final void fetchAll(final ResultCallback<T> callback) {
        User2 user = api.currentUser();
        // Empty before and after strings are passed, so no paging cursors are supplied.
        String endpoint = buildUrl("", "");

        ApiRequestBuilder.create(context.getApplicationContext(), level, user)
                .download(endpoint)
                .asString()
                .withResponse()
                .setCallback(new ApiResponseCallback(level) {
                    @Override
                    protected void onSuccess(final String string) {
                        new AsyncJob.AsyncJobBuilder<T>()
                                .doInBackground(() -> parseJson(string))
                                .doWhenFinished(new AsyncJob.AsyncResultAction<T>() {
                                    @Override
                                    public void onResult(T result) {
                                        callback.onSuccess(result);
                                    }
                                })
                                .create()
                                .start();
                    }

                    @Override
                    protected void onError(int code, String message) {
                        callback.onError(null);
                    }
                });
    }

    protected String buildUrl(String before, String after) {
        return level.publishedUrl(featureId, getEndpoint(), before, after, getAppVersion());
    }

    /**
     * Runs the save inside a non-exclusive transaction. If save throws, the success mark is
     * skipped and endTransaction still runs before the exception propagates.
     */
    protected final T parseJson(String string) {
        T item;
        try {
            repository.beginNonExclusiveTransaction();
            item = repository.save(string);
            repository.setTransactionSuccessful();
        } finally {
            repository.endTransaction();
        }
        return item;
    }

    protected final String getAppVersion() {
        // The last URL argument is the configured maximum items per page as a string; for example,
        // 20 becomes "20".
        return String.valueOf(AppConfig.INSTANCE.getMaxItemsPerPage());
    }

    protected final LevelRepository<T> getRepository() {
        return repository;
    }
}
