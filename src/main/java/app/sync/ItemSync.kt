/*
 * Syncs items between a local repository and the server, always attempting the network push, and
 * reports results through ItemCallback with status codes. Saving stores the item with its synced
 * flag false, then pushItem sends it either as form parameters taken from the item's JSON string
 * or as a JSON POST body, depending on directPost. A successful reply marks the item synced in the
 * repository. Batch pushes walk the repository's dirty list, and importItems stores server
 * listings already flagged as synced. Several methods are aliases under other names, so that
 * changes to saveItem, saveItemAsync, findItem, storeItemWithFlag or deleteItem reach their
 * callers too.
 */
package app.sync

import android.content.Context
import app.config.OrganisationLevel
import app.config.PreferenceStore
import app.data.UserItemRepository
import app.feature.FragmentGuard
import app.feature.ItemCallback
import app.feature.ResultCallback
import app.feature.UserService
import app.json.JsonHelper
import app.util.ApiRequestBuilder
import app.util.ApiResponseCallback
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.aida.plato.models.TimestampedModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import com.arasthel.asyncjob.AsyncJob

abstract class ItemSync<T : TimestampedModel> @JvmOverloads constructor(protected val context: Context,
                                              protected val level: OrganisationLevel,
                                              protected val repository: UserItemRepository<T>,
                                              private val directPost: Boolean = false) {

    protected val remote = UserService(context, level)

    abstract fun endpointFor(displayText: String): String

    /**
     * Open, so subclasses can change how a single item is found; the result is nullable.
     */
    open fun findItem(itemId: String): T? {
        return repository.getByItemId(itemId)
    }

    /**
     * Retrieves the full list of items stored on the device.
     * Only loads the items without syncing them.
     *
     * @return a list of all known items
     */
    fun getItems(): ArrayList<T>? {
        return repository.getAll()
    }

    /**
     * Retrieves the full list of items stored on the device.
     * Only loads the items without syncing them.
     *
     * @param callback the callback to be called once the data is loaded
     */
    fun loadItems(callback: FragmentGuard<ArrayList<T>>) {
        // Works as in FeatureSync: the read happens off the main thread, and a null list from
        // getAll would make the !! in onResult throw.
        AsyncJob.AsyncJobBuilder<ArrayList<T>?>()
                .doInBackground { readItems() }
                .doWhenFinished(object : AsyncJob.AsyncResultAction<ArrayList<T>?> {
                    override fun onResult(actionResult: ArrayList<T>?) {
                        callback.dispatchIfActive(true, actionResult!!)
                    }
                })
                .create()
                .start()
    }

    private fun readItems(): ArrayList<T>? {
        return getItems()
    }

    /**
     * There is no enabled check, so every call builds and sends a request.
     */
    open fun pushItem(t: T, callback: ItemCallback<String>) {
        val ma = remote.currentUser()
        if (!directPost) {
            val request = ApiRequestBuilder
                    .create(context.applicationContext, level, ma)
                    .download(endpointFor(t.displayText))
            try {
                // Each top-level key of the item's JSON string is sent as a string parameter; a
                // JSONException leaves the keys already set and still sends the request.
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
                            repository.markSynced(t)
                            // The success code is always reported as 200, because this onSuccess
                            // receives only the response body.
                            callback.onSuccess(200, result)
                        }

                        override fun onError(code: Int, message: String) {
                            // The code from ApiResponseCallback is passed on, but the message is
                            // dropped, and errors is null.
                            callback.onFailure(code, null)
                        }
                    })
        } else {
            // A toString that is not a JSON object throws here to the caller, since this branch
            // has no catch; addProperty then replaces any device_id already in the item.
            val body = JsonParser().parse(t.toString()) as JsonObject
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
                            callback.onSuccess(200, result)
                        }

                        override fun onError(code: Int, message: String) {
                            callback.onFailure(code, null)
                        }
                    })
        }
    }

    /**
     * Works like saveItem, except that the caller's callback receives the push result.
     */
    fun saveItemAsync(item: T, callback: ItemCallback<String>) {
        repository.save(item, false)
        pushItem(item, callback)

    }

    /**
     * The push runs with empty callbacks, so the outcome shows only as the repository's synced
     * flag, which is set on success.
     */
    open fun saveItem(item: T) {
        // Store the item on the device locally
        storeItem(item)
        // Attempt to push the item to the remote server
        pushItem(item, object : ItemCallback<String>() {
            override fun onSuccess(code: Int, data: String) {}
            override fun onFailure(code: Int, errors: List<String>?) {}
        })
    }

    /** saveItem and saveItemAsync under the name the puzzle screens call them by. */
    fun submit(item: T) = saveItem(item)

    /**
     * The overload is chosen by argument count: with a callback, submit goes through
     * saveItemAsync.
     */
    fun submit(item: T, callback: ItemCallback<String>) = saveItemAsync(item, callback)

    fun storeItem(item: T) {
        // Same as storeItemWithFlag(item, false).
        repository.save(item, false)
    }

    fun storeItemWithFlag(item: T, synced: Boolean) {
        repository.save(item, synced)
    }

    fun deleteItem(item: T) {
        // Removes the item from the device only; no request is sent.
        repository.delete(item)
    }

    /** findItem, storeItemWithFlag and deleteItem under the names the forum's post cards call them by. */
    fun findVote(itemId: String): T? = findItem(itemId)

    /**
     * Stores a vote with the given synced flag and sends nothing.
     */
    fun storeVote(item: T, synced: Boolean) = storeItemWithFlag(item, synced)

    /**
     * Deletes the vote locally only.
     */
    fun deleteVote(item: T) = deleteItem(item)

    /**
     * Pushes every dirty entry with empty callbacks, so results show only as repository flags.
     */
    open fun pushAllItems() {
        for (entry in repository.dirty) {
            pushItem(entry, object : ItemCallback<String>() {
                override fun onSuccess(code: Int, data: String) {}
                override fun onFailure(code: Int, errors: List<String>?) {}
            })
        }
    }

    /**
     * For each dirty entry, the callback gets that entry on success or onError(null) on failure,
     * so it may be called once per entry in the order the responses arrive.
     */
    open fun pushAllAndNotify(callback: ResultCallback<T>) {
        for (entry in repository.dirty) {
            pushItem(entry, object : ItemCallback<String>() {
                override fun onSuccess(code: Int, data: String) {
                    callback.onSuccess(entry)
                }

                override fun onFailure(code: Int, errors: List<String>?) {
                    callback.onError(null)
                }
            })
        }
    }

    fun importItems(listings: JSONArray) {
        val count = listings.length()
        if (count > 0) {
            for (i in 0 until count) {
                // Entries for which getObjectAt returns null are skipped.
                val listing = JsonHelper.getObjectAt(listings, i)
                if (listing != null) {
                    // Each listing is turned into an entity from its JSON string and saved with
                    // the synced flag true, unlike saveItem, which saves with false.
                    val entity = repository.buildEntity(-1L, 0, listing.toString())
                    repository.save(entity, true)
                }
            }
        }
    }

    fun pushAndMarkSynced(item: T, callback: ItemCallback<String>) {
        pushItem(item, object : ItemCallback<String>() {
            override fun onSuccess(code: Int, data: String) {
                // Saves the item again with synced true, in addition to the markSynced call that
                // pushItem already made, before passing the code and data on.
                repository.save(item, true)
                callback.onSuccess(code, data)
            }

            override fun onFailure(code: Int, errors: List<String>?) {
                // On failure only the code is passed on, and errors is null.
                callback.onFailure(code, null)
            }
        })
    }
}
