/*
 * Sends the signed-in user's actions in a live session and fetches its stream token, on top of the
 * session sync that the parent handles with SessionsCache. Each method first looks up the current
 * user; if there is none, it reports an error and sends nothing. Otherwise it builds a path under
 * the feature's endpoint with featureJsonUrl and sends one request whose outcome maps to the
 * caller's callback. Server error codes and messages are dropped, so every failure reaches the
 * callback as onError(null).
 */
package app.feature

import android.content.Context
import app.config.OrganisationLevel
import app.json.JsonHelper
import app.json.JsonObjectBuilder
import app.livestream.AgoraToken
import app.repository.SessionsCache
import app.sync.SyncRepository
import app.util.ApiRequestBuilder
import app.util.ApiResponseCallback
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.aida.plato.models.Sessions

class SessionsService(context: Context, featureId: String, level: OrganisationLevel) : SyncRepository<Sessions>(context, featureId, level, SessionsCache(context, featureId, level)) {

    override val resourcePath: String
        get() = "sessions"

    override val version: String
        get() = ""

    fun attend(sessionIdentity: String, attendanceId: String, callback: ResultCallback<Void>) {
        // If no user is signed in, onError(null) runs and the block passed to run returns from
        // attend, so no request is made.
        val user = userService.currentUser() ?:
            callback.onError(null).run { return }
        // For session "s1" and attendance "a2" the suffix is
        // "sessions/s1/session_attendances/a2/attend".
        val path = level.featureJsonUrl(endpoint, "sessions/$sessionIdentity/session_attendances/$attendanceId/attend")
        ApiRequestBuilder.create(context.applicationContext, level, user).post(path).asString().withResponse().setCallback(object: ApiResponseCallback(level) {
            override fun onError(code: Int, message: String) {
                callback.onError(null)
            }
            override fun onSuccess(json: String) {
                callback.onSuccess(null)
            }
        })
    }

    fun react(sessionIdentity: String, kind: String, callback: ResultCallback<Void>) {
        val user = userService.currentUser() ?:
            callback.onError(null).run { return }
        // The kind is sent as a one-field body, built with the org.json builder and re-parsed into
        // a Gson JsonObject for setJsonObjectBody.
        val job = JsonObjectBuilder().putString("kind", kind).build()
        val path = level.featureJsonUrl(endpoint, "sessions/$sessionIdentity/session_reactions")

        ApiRequestBuilder.create(context.applicationContext, level, user).post(path).setJsonObjectBody(
            JsonParser().parse(job.toString()) as JsonObject
        ).asString().withResponse().setCallback(object: ApiResponseCallback(level) {
            override fun onError(code: Int, message: String) {
                callback.onError(null)
            }
            override fun onSuccess(json: String) {
                callback.onSuccess(null)
            }
        })
    }

    fun lowerHand(sessionIdentity: String, callback: ResultCallback<Void>) {
        val user = userService.currentUser() ?:
            callback.onError(null).run { return }
        // The path names the current user's id, so the hand lowered is always the caller's own;
        // for session "s1" and user "u7" the path ends in
        // "sessions/s1/session_live_users/u7/lower_hand".
        val path = level.featureJsonUrl(endpoint, "sessions/$sessionIdentity/session_live_users/${user.id}/lower_hand")
        ApiRequestBuilder.create(context.applicationContext, level, user).post(path).asString().withResponse().setCallback(object: ApiResponseCallback(level) {
            override fun onError(code: Int, message: String) {
                callback.onError(null)
            }
            override fun onSuccess(json: String) {
                callback.onSuccess(null)
            }
        })
    }

    fun raiseHand(sessionIdentity: String, callback: ResultCallback<Void>) {
        val user = userService.currentUser() ?:
            callback.onError(null).run { return }
        // Mirrors lowerHand but ends in raise_hand; both calls use post with no body.
        val path = level.featureJsonUrl(endpoint, "sessions/$sessionIdentity/session_live_users/${user.id}/raise_hand")
        ApiRequestBuilder.create(context.applicationContext, level, user).post(path).asString().withResponse().setCallback(object: ApiResponseCallback(level) {
            override fun onError(code: Int, message: String) {
                callback.onError(null)
            }
            override fun onSuccess(json: String) {
                callback.onSuccess(null)
            }
        })
    }

    fun fetchStreamToken(sessionIdentity: String, callback: ResultCallback<AgoraToken>) {
        val user = userService.currentUser() ?:
            callback.onError(null).run { return }
        val path = level.featureJsonUrl(endpoint, "sessions/$sessionIdentity/token_for_stream")
        // This fetch uses download rather than post, and the whole response body is parsed into
        // the AgoraToken handed to onSuccess.
        ApiRequestBuilder.create(context.applicationContext, level, user).download(path).asString().withResponse().setCallback(object: ApiResponseCallback(level) {
            override fun onError(code: Int, message: String) {
                callback.onError(null)
            }
            override fun onSuccess(json: String) {
                callback.onSuccess(AgoraToken(JsonHelper.parseObject(json)))
            }
        })
    }
}
