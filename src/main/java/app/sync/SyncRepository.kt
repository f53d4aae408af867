/*
 * Joins an API resource, addressed through the level's URL builders from endpoint and
 * resourcePath, to a LevelRepository holding the local copy. execute runs a paged, filtered query
 * and passes the body to repository.parse; fetchItem returns the raw JSON of one item;
 * updateConfig posts a config and then reloads the organisation. syncAll and parseJson wrap their
 * repository calls in a transaction that is ended in finally. Every remote failure reaches the
 * caller as onError(null), with the HTTP code and message dropped. Subclasses must supply
 * resourcePath and may override endpoint, buildUrl and version.
 */
package app.sync

import android.content.Context
import app.config.AppConfig
import app.config.OrganisationLevel
import app.data.LevelRepository
import feature.Callback
import app.feature.ResultCallback
import app.feature.FragmentGuard
import app.feature.UserService
import app.util.ApiRequestBuilder
import app.util.ApiResponseCallback
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.aida.plato.models.Network
import org.json.JSONObject
import com.arasthel.asyncjob.AsyncJob
import java.net.URLEncoder

/**
 * Base class for repositories that keep entities in a local database and fetch them from the API.
 *
 * - readAll() loads all entities from the local repository.
 * - loadInBackground() loads them on a background task and hands the result to a FragmentGuard.
 * - fetchRemote() downloads the dataset and stores it locally through parseJson(), which saves
 *   the parsed entities within a transaction.
 */
abstract class SyncRepository<T>(
        protected val context: Context,
        protected open var endpoint: String?,
        protected val level: OrganisationLevel,
        protected var repository: LevelRepository<T>
) : RemoteRequest<T> {

    /**
     * Each request reads currentUser() at call time, so it is built for whoever is logged in at
     * that moment.
     */
    protected val userService: UserService = UserService(context, level)

    /** userService under the name the pictionary service (DranenexService) reads it by. */
    protected val userServiceHelper: UserService get() = userService

    /**
     * before and after are the paging bounds; fetchRemote passes two empty strings to ask for the
     * whole dataset.
     */
    protected open fun buildUrl(before: String, after: String): String {
        return level.publishedUrl(endpoint, resourcePath, before, after, version)
    }

    /**
     * For id "42" the path handed to level.buildUrl is resourcePath followed by
     * "/42.json?is_published=true".
     */
    protected fun buildItemUrl(id: String): String {
        return level.buildUrl(endpoint, String.format("%s/%s.json?is_published=true", resourcePath, id))
    }

    /**
     * By default the maximum page size, as text, fills the version slot of publishedUrl.
     */
    protected open val version: String
        get() = AppConfig.maxItemsPerPage.toString()

    protected abstract val resourcePath: String

    /**
     * The body goes to repository.parse rather than parseJson, so no transaction is opened here.
     */
    override fun execute(
            before: String,
            after: String,
            search: String?,
            params: Map<String, String>,
            arrayParams: Map<String, List<String>>,
            callback: ResultCallback<T>
    ) {
        val user = userService.currentUser()

        val url = ApiRequestBuilder.create(context.applicationContext, level, user)
                .download(buildUrl(before, after))

        if (search != null) {
            url.addQuery("search", URLEncoder.encode(search))
        }

        for (map in params.entries) {
            url.addQuery(map.key, map.value)
        }

        // Each value of a list parameter is sent as its own "key[]" query entry
        for (map in arrayParams.entries) {
            // For example {"tags": ["a", "b"]} adds tags[]=a and tags[]=b.
            for (value in map.value) {
                url.addQuery(map.key + "[]", value)
            }
        }

        url.asString().withResponse().setCallback(object : ApiResponseCallback(level) {
            override fun onSuccess(result: String) {
                callback.onSuccess(repository.parse(result))
            }

            override fun onError(code: Int, message: String) {
                callback.onError(null)
            }
        })
    }

    /**
     * Removes this level's rows; if deleteByLevel throws, the transaction ends without being
     * marked successful.
     */
    fun syncAll() {
        try {
            repository.beginNonExclusiveTransaction()
            repository.deleteByLevel()
            repository.setTransactionSuccessful()
        } finally {
            repository.endTransaction()
        }
    }

    fun readAll(): T {
        return repository.load()
    }

    /** readAll under the name the feature syncer calls. */
    fun fetch(): T = readAll()

    /**
     * The database read happens on the background job; the guard receives the result with a
     * success flag of true.
     */
    open fun loadInBackground(callback: FragmentGuard<T>) {
        AsyncJob.AsyncJobBuilder<T>()
                .doInBackground { this.readAll() }
                .doWhenFinished(object : AsyncJob.AsyncResultAction<T> {
                    override fun onResult(result: T) {
                        callback.dispatchIfActive(true, result)
                    }
                }).create().start()
    }

    /**
     * Downloads the full dataset from the server and stores it in the local database.
     */
    fun fetchRemote(callback: ResultCallback<T>) {
        // The download arrives in the network callback, then parsing and saving run on a separate
        // background job, and the callback receives the model that save returned.
        val user = userService.currentUser()

        ApiRequestBuilder
                .create(context.applicationContext, level, user)
                .download(buildUrl("", ""))
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String) {
                        AsyncJob.AsyncJobBuilder<T>()
                                .doInBackground { parseJson(result) }
                                .doWhenFinished(object : AsyncJob.AsyncResultAction<T> {
                                    override fun onResult(result: T) {
                                        callback.onSuccess(result)
                                    }
                                }).create().start()
                    }

                    override fun onError(code: Int, message: String) {
                        callback.onError(null)
                    }
                })
    }

    /** fetchRemote under the name the event-home screens call it by. */
    fun fetch(callback: ResultCallback<T>) = fetchRemote(callback)

    /** fetchRemote for a fragment: the saved model reaches the guard while the fragment has its view. */
    fun fetch(callback: FragmentGuard<T>) = fetchRemote(object : ResultCallback<T>() {
        // On error the guard still gets data: whatever is stored locally, flagged false.
        override fun onSuccess(t: T) {
            callback.dispatchIfActive(true, t)
        }

        override fun onError(list: List<String>?) {
            callback.dispatchIfActive(false, readAll())
        }
    })

    /**
     * If save throws, endTransaction still runs without the transaction being marked successful,
     * and the exception propagates to the caller.
     */
    fun parseJson(jsonString: String): T {
        try {
            repository.beginNonExclusiveTransaction()
            val model = repository.save(jsonString)
            repository.setTransactionSuccessful()
            return model
        } finally {
            repository.endTransaction()
        }
    }

    /**
     * The item's JSON is passed on as-is, neither parsed nor stored.
     */
    fun fetchItem(id: String, callback: ResultCallback<String>) {
        val user = userService.currentUser()

        ApiRequestBuilder
                .create(context.applicationContext, level, user)
                .download(buildItemUrl(id))
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String) {
                        callback.onSuccess(result)
                    }

                    override fun onError(code: Int, message: String) {
                        callback.onError(null)
                    }
                })
    }

    /**
     * Sends {"config": {...}} built from the given JSONObject; the success body is ignored and the
     * caller instead receives the Network fetched again through the level's cache.
     */
    fun updateConfig(config: JSONObject, callback: ResultCallback<Network>) {
        val user = userService.currentUser()
        val url = level.buildUrl(endpoint, "update_config")
        val configObject = JsonParser().parse(config.toString()) as JsonObject
        val body = JsonObject()
        body.add("config", configObject)

        val post = ApiRequestBuilder
                .create(context.applicationContext, level, user)
                .post(url)
                .setJsonObjectBody(body)

        post.asString().withResponse().setCallback(object : ApiResponseCallback(level) {
            override fun onSuccess(result: String) {
                level.openCache(context).fetchOrganisation(object : ResultCallback<Network>() {
                    override fun onSuccess(data: Network) {
                        callback.onSuccess(data)
                    }

                    override fun onError(errors: List<String>?) {
                        callback.onError(null)
                    }
                })
            }

            override fun onError(code: Int, message: String) {
                callback.onError(null)
            }
        })
    }
}
