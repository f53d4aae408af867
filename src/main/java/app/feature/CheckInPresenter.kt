/*
 * Uploads a user's answers to challenge tasks and keeps local copies in the answer repository
 * handed to the parent class. pushItem sends only complete results: as a JSON body when photoUrl
 * is empty, and as a photo upload otherwise. Both uploads go to the same per-task endpoint, and on
 * success they mark the answer synced before telling the caller. findOrCreate gives callers a
 * result to fill in even when none is stored.
 */
package app.feature

import android.content.Context
import app.config.OrganisationLevel
import app.config.PreferenceStore
import app.json.JsonObjectBuilder
import app.repository.ChallengeTaskAnswerRepository
import app.sync.FeatureRepository
import app.util.ApiRequestBuilder
import app.util.ApiResponseCallback
import app.util.StringUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import io.aida.plato.models.ChallengeTaskResult
import io.aida.plato.models.User2
import java.io.File
import org.json.JSONObject

class CheckInPresenter(context: Context, featureId: String, private val challengeId: String, level: OrganisationLevel) : FeatureRepository<ChallengeTaskResult>(context, featureId, level, ChallengeTaskAnswerRepository(context, level, PreferenceStore.getAttendeeIdentity(context, level), featureId)) {

    override fun endpointFor(itemId: String): String {
        // For challengeId "c1" and itemId "t9" the suffix is
        // "/challenges/c1/challenge_tasks/t9/challenge_task_answers", which featureJsonUrl joins
        // with this feature's id.
        return this.level.featureJsonUrl(featureId, String.format("/challenges/%s/challenge_tasks/%s/challenge_task_answers", this.challengeId, itemId))
    }

    override fun pushItem(t: ChallengeTaskResult, callback: ItemCallback<String>) {
        val user = this.remote.currentUser()
        if (t.isComplete) {
            if (StringUtils.isEmpty(t.photoUrl)) {
                submitJson(t, callback, user)
            } else {
                submitPhoto(t, callback, user)
            }
        }
    }

    private fun submitJson(answer: ChallengeTaskResult, callback: ItemCallback<String>, user: User2?) {
        val request = ApiRequestBuilder.create(context.applicationContext, level, user).download(endpointFor(answer.challengeTaskId))
        val job = JsonObject()
        job.add("challenge_task_id", JsonPrimitive(answer.challengeTaskId))
        job.add("moves", JsonPrimitive(answer.moves))
        val object1 = answer.assessmentAnswers
        // The answers are re-parsed from their string form into a Gson JsonObject for
        // setJsonObjectBody; the cast fails unless that text is a JSON object.
        job.add("challenge_task_answers", JsonParser().parse(object1.toString()) as JsonObject)
        job.add("device_id", JsonPrimitive(PreferenceStore.getDeviceId(context)))

        request.setJsonObjectBody(job)
        request.asString().withResponse().setCallback(object : ApiResponseCallback(this.level) {

            override fun onError(code: Int, error: String) {
                callback.onFailure(code, null)
            }

            override fun onSuccess(json: String) {
                // The answer is marked synced before the callback runs, so the caller sees the
                // stored state already updated; the code reported is always 200, whatever the
                // server sent.
                this@CheckInPresenter.repository.markSynced(answer)
                callback.onSuccess(200, json)
            }
        })
    }

    private fun submitPhoto(answer: ChallengeTaskResult, callback: ItemCallback<String>, user: User2?) {
        val service = ApiRequestBuilder.create(context.applicationContext, level, user).download(endpointFor(answer.challengeTaskId))
        // photoUrl is read as a local file path and sent as the "photo" part with type image/png;
        // no other answer fields go with it.
        val request = service.setMultipartFile("photo", "image/png", File(answer.photoUrl))

        request.asString().withResponse().setCallback(object : ApiResponseCallback(level) {
            override fun onError(code: Int, error: String) {
                callback.onFailure(code, null)
            }

            override fun onSuccess(json: String) {
                this@CheckInPresenter.repository.markSynced(answer)
                callback.onSuccess(200, json)
            }
        })
    }

    fun findOrCreate(itemId: String): ChallengeTaskResult {
        var challenge = super.findItem(itemId)
        if (null == challenge) {
            // The new result carries the task id and an empty answers object, and this method does
            // not store it.
            val job = JsonObjectBuilder().putString("challenge_task_id", itemId).putObject("challenge_task_answers", JSONObject()).build()
            challenge = ChallengeTaskResult(job)
        }
        return challenge
    }

    /** The stored result of a task, or null (findItem under the task screen's name). */
    fun findResult(itemId: String): ChallengeTaskResult? = findItem(itemId)
}
