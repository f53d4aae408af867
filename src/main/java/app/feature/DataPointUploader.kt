/*
 * Queues analytics events locally and uploads them in batches to the level's analytics endpoint.
 * Events enter a UserDataPointsCache through saveItem. syncPending takes the current dirty events,
 * posts them with device and app details, and deletes exactly those events once the server accepts
 * the upload. A failed upload leaves the events in the store for a later sync.
 */
package app.feature

import android.content.Context
import android.os.Build
import app.config.OrganisationLevel
import app.config.PreferenceStore
import app.data.UserItemRepository
import app.json.JsonArrayBuilder
import app.json.JsonHelper
import app.json.JsonObjectBuilder
import app.repository.UserDataPointsCache
import app.util.ApiRequestBuilder
import app.util.ApiResponseCallback
import app.util.SafeRunner
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.aida.plato.Plato
import io.aida.plato.models.AnalyticsEvent
import org.json.JSONArray

class DataPointUploader(protected val context: Context, protected val level: OrganisationLevel) {

    protected val pendingStore: UserItemRepository<AnalyticsEvent> = UserDataPointsCache(context, level, "")
    private val userSession = UserService(context, level)

    fun saveItem(item: AnalyticsEvent) {
        SafeRunner.runSafely { pendingStore.save(item, false) }
    }

    private fun deleteItem(item: AnalyticsEvent) {
        SafeRunner.runSafely { pendingStore.delete(item) }
    }

    /**
     * Joins manufacturer and model with a space, so "Acme" and "X1" give "Acme X1"; any exception
     * while reading them yields an empty string instead.
     */
    private val deviceModel: String
        get() = try {
            "${Build.MANUFACTURER} ${Build.MODEL}"
        }
        catch (ex: Exception){
            ""
        }

    /**
     * Wraps the given events in one request body together with device id, device model, OS release
     * and app version. An empty array is rejected with onError(null) before any request is built.
     */
    fun uploadDataPoints(dataPoints: JSONArray, callback: ResultCallback<String>) {
        SafeRunner.runSafely {
            if (dataPoints.length() == 0) {
                return@runSafely callback.onError(null)
            }
            val user = userSession.currentUser()
            val json = JsonObjectBuilder()
                .putString("device_id", PreferenceStore.getDeviceId(context))
                .putString("device_model", deviceModel)
                .putString("os_version", Build.VERSION.RELEASE)
                .putString("android_app_version", Plato.getAppVersion(context))
                .putArray("data_points", dataPoints)
                .build()
            val postRequest =
                ApiRequestBuilder.create(context.applicationContext, level, user)
                    .post(level.featureJsonUrl(null, "analytics"))
            // The org.json body is re-serialised and parsed into a Gson JsonObject for the
            // request. A server error reaches the caller as onError(null), without the status
            // code.
            postRequest.setJsonObjectBody(JsonParser().parse(json.toString()) as JsonObject).asString()
                .withResponse().setCallback(object : ApiResponseCallback(level) {
                override fun onSuccess(result: String) {
                    SafeRunner.runSafely {
                        callback.onSuccess(result)
                    }
                }

                override fun onError(statusCode: Int, message: String) {
                    SafeRunner.runSafely {
                        callback.onError(null)
                    }
                }
            })
        }
    }

    fun syncPending() {
        SafeRunner.runSafely { syncPendingItems() }
    }

    private fun syncPendingItems() {
        // The pending list is captured once here and reused on success, so events saved while the
        // upload is in flight are not deleted and wait for the next sync.
        val pending: List<AnalyticsEvent> = pendingStore.dirty
        val array = JsonArrayBuilder()
        for (item in pending) {
            array.addObject(JsonHelper.parseObject(item.toString()))
        }
        // Items that were uploaded are removed from the pending store
        uploadDataPoints(array.build(), object : ResultCallback<String>() {
            override fun onSuccess(data: String) {
                SafeRunner.runSafely {
                    for (item in pending) {
                        deleteItem(item)
                    }
                }
            }

            // On failure nothing is deleted, so the same events are sent again on a later
            // syncPending; this also covers the case where there were no dirty events at all.
            override fun onError(errors: List<String>?) {}
        })
    }
}
