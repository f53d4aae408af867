/*
 * Keeps one feature's items in a local repository and sends them to the server, marking an item
 * synced only after the server answers with success. saveItem stores the item with its synced flag
 * false, then calls pushItem, and pushAllItems calls pushItem for each entry of the repository's
 * dirty list. pushItem builds one of two requests depending on sendAsJson: form parameters taken
 * from the item's JSON string, or a JSON body, and both carry device_id. While the feature is
 * disabled, no request is sent: pushItem reports success at once and pushAllItems returns without
 * calling back. loadItems reads the repository on a background thread and hands the list to a
 * FragmentGuard.
 */
package app.sync

import android.content.Context
import app.config.OrganisationLevel
import app.config.PreferenceStore
import app.data.UserFeatureListRepository
import app.feature.FragmentGuard
import app.feature.ResultCallback
import app.feature.UserService
import app.util.ApiRequestBuilder
import app.util.ApiResponseCallback
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.aida.plato.models.TimestampedModel
import org.json.JSONException
import org.json.JSONObject
import com.arasthel.asyncjob.AsyncJob

abstract class FeatureSync<I : TimestampedModel, T : ArrayList<I>?>(protected val context: Context,
                                                                    protected val featureId: String,
                                                                    protected val level: OrganisationLevel,
                                                                    protected val repository: UserFeatureListRepository<I, T>,
                                                                    private var enabled: Boolean,
                                                                    private val sendAsJson: Boolean) {

    /**
     * Used only to get the current user, which is passed to every request builder.
     */
    protected val remote = UserService(context, level)

    protected fun isEnabled(): Boolean {
        return enabled
    }

    /**
     * Receives the item's displayText and returns the path the push request goes to.
     */
    abstract fun endpointFor(displayText: String): String

    /**
     * The local save comes before the network call, so the item exists on the device even if the
     * push fails; only a successful response marks it synced.
     */
    open fun saveItem(item: I, callback: ResultCallback<String>) {
        // Store the item on the device locally
        repository.save(item, false)

        // Attempt to push the item to the remote server
        pushItem(item, callback)
    }

    /**
     * Records an item with a chosen synced flag and sends nothing to the server.
     */
    fun storeItemWithFlag(item: I, synced: Boolean) {
        repository.save(item, synced)
    }

    fun findItem(itemId: String): T {
        return repository.getByItemId(itemId)
    }

    /**
     * Retrieves the full list of items stored on the device.
     * Only loads the items without syncing them.
     *
     * @return a list of all known items
     */
    fun getItems(): T {
        return repository.getAll()
    }

    /**
     * Retrieves the full list of items stored on the device.
     * Only loads the items without syncing them.
     *
     * @param callback the callback to be called once the data is loaded
     */
    fun loadItems(callback: FragmentGuard<T>) {
        // The read runs in doInBackground and the result arrives in doWhenFinished; getAll must
        // not return null here, because the !! in onResult would throw.
        AsyncJob.AsyncJobBuilder<T>()
                .doInBackground { readItems() }
                .doWhenFinished(object : AsyncJob.AsyncResultAction<T> {
                    override fun onResult(actionResult: T) {
                        callback.dispatchIfActive(true, actionResult!!)
                    }
                })
                .create()
                .start()
    }

    private fun readItems(): T {
        return getItems()
    }

    open fun pushItem(t: I, callback: ResultCallback<String>) {
        // When disabled, the callback gets the item's own string in place of a server reply, and
        // the item stays unsynced.
        if (!isEnabled()) {
            // The feature is not enabled for syncing so
            // return the provided item
            callback.onSuccess(t.toString())
            return
        }
        val ma = remote.currentUser()
        if (!sendAsJson) {
            val request = ApiRequestBuilder
                    .create(context.applicationContext, level, ma)
                    .download(endpointFor(t.displayText))
            try {
                // The item's toString must be a JSON object; each top-level key becomes a form
                // parameter through getString, so {"id":5,"vote":"up"} is sent as id="5" and
                // vote="up".
                val json = JSONObject(t.toString())
                val keys = json.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    request.setBodyParameter(key, json.getString(key))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            request
                    .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                    .asString()
                    .withResponse()
                    .setCallback(object : ApiResponseCallback(level) {
                        override fun onSuccess(result: String) {
                            // The item is marked synced before the caller is told, so a caller
                            // that reloads in its callback sees the synced state.
                            repository.markSynced(t)
                            // Notify the callback
                            callback.onSuccess(result)
                        }

                        // The status code and message are not passed on; the caller only gets
                        // onError(null).
                        override fun onError(code: Int, message: String) {
                            // Notify the callback
                            callback.onError(null)
                        }
                    })
        } else {
            // This branch has no catch, so a toString that is not a JSON object throws to the
            // caller of pushItem.
            val body = JsonParser().parse(t.toString()) as JsonObject
            // addProperty replaces any device_id already present in the item's JSON.
            body.addProperty("device_id", PreferenceStore.getDeviceId(context))
            ApiRequestBuilder
                    .create(context.applicationContext, level, ma)
                    .post(endpointFor(t.displayText))
                    .setJsonObjectBody(body)
                    .asString()
                    .withResponse()
                    .setCallback(object : ApiResponseCallback(level) {
                        override fun onSuccess(result: String) {
                            repository.markSynced(t)
                            // Notify the callback
                            callback.onSuccess(result)
                        }

                        override fun onError(code: Int, message: String) {
                            // Notify the callback
                            callback.onError(null)
                        }
                    })
        }
    }

    fun updateTimestamp(t: I) {
        // The item's timestamp must be non-null, or the !! throws.
        repository.removeItem(t, t.timestamp!!)
    }

    fun pushAllItems(callback: ResultCallback<String>) {
        // When disabled, the callback is never called, not even with an error.
        if (!isEnabled()) {
            return
        }

        val dirty = repository.dirty
        // Each dirty item is pushed on its own, so the callback may fire once per item, in
        // whatever order responses arrive, and never fires when the list is empty; dirty must be
        // non-null.
        for (item in dirty!!) {
            pushItem(item as I, object : ResultCallback<String>() {
                override fun onSuccess(data: String) {
                    callback.onSuccess(data)
                }

                override fun onError(errors: List<String>?) {
                    callback.onError(null)
                }
            })
        }
    }

    fun saveItemAt(item: I, timestamp: Long, markSynced: Boolean) {
        // Passes the given timestamp and synced flag to repository.update without contacting the
        // server.
        repository.update(item, timestamp, markSynced)
    }
}
