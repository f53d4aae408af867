/*
 * Wraps the jobs REST endpoints for one organisation level: creating a job, loading one by id,
 * posting notes, looking up a store by code and validating a store id. Each public method first
 * asks userService for the current user and calls onError(null) at once if there is none.
 * Otherwise it builds a request with ApiRequestBuilder and hands the raw response string to a
 * nested ApiResponseCallback. That callback parses the body with JsonHelper into a Job, FormField
 * or JSONObject. On failure it forwards only null, dropping the status code and message.
 */
package app.feature

import android.content.Context
import app.config.OrganisationLevel
import app.json.JsonHelper
import app.repository.JobStateJobsRepository
import app.sync.SyncRepository
import app.util.ApiRequestBuilder
import app.util.ApiResponseCallback
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.aida.plato.models.FormField
import io.aida.plato.models.Job
import io.aida.plato.models.PostList4
import org.json.JSONObject

/**
 * A SyncRepository over PostList4 whose local side is a JobStateJobsRepository for the same
 * context, feature and level; resourcePath is what postJob and addJobNotes append to the feature
 * URL.
 */
class JobRepository2(context: Context,
                    featureId: String,
                    level: OrganisationLevel) : SyncRepository<PostList4>(context, featureId, level,
        JobStateJobsRepository(context, featureId, level, "")) {

    override val resourcePath : String
        get() = "jobs"

    /**
     * job.toString() is reparsed with Gson and cast to JsonObject, so a job whose string form is
     * not a JSON object throws ClassCastException before any request is sent. The reply is turned
     * into a new Job, not merged into the one passed in.
     */
    fun postJob(job: Job, callback: Callback<Job>) {
        val user = userService.currentUser();
        if (user == null) {
            callback.onError(null)
            return
        }

        val url = level.featureJsonUrl(endpoint, resourcePath)
        val call = ApiRequestBuilder.create(context.applicationContext, level, user)
                .post(url)
                .setJsonObjectBody(JsonParser().parse(job.toString()) as JsonObject)
                .asString()
                .withResponse()
        call.setCallback(JobFetchCallback(callback, level))
    }

    /**
     * Loads one job from the endpoint's jobs path with service_provider=true as a query parameter;
     * for example, id "17" gives "jobs/17.json?service_provider=true". The id is inserted as
     * given.
     */
    fun fetchJob(jobId: String, callback: Callback<Job>) {
        val user = userService.currentUser()
        if (user == null) {
            callback.onError(null)
            return
        }

        val encodedId = jobId
        val url = level.buildUrl(endpoint, "jobs/$encodedId.json?service_provider=true")
        val call = ApiRequestBuilder.create(context.applicationContext, level, user)
                .download(url)
                .asString()
                .withResponse()
        call.setCallback(JobByIdCallback(callback, level))
    }

    /**
     * Sends notes as a form field to jobs/<job.id>/notes; the callback receives the job as the
     * server returns it.
     */
    fun addJobNotes(job: Job, notes: String, callback: Callback<Job>) {
        val user = userService.currentUser()
        if (user == null) {
            callback.onError(null)
            return
        }

        val url = level.featureJsonUrl(endpoint, resourcePath + "/" + job.id + "/notes")
        val call = ApiRequestBuilder.create(context.applicationContext, level, user)
                .post(url)
                .setBodyParameter("notes", notes)
                .asString()
                .withResponse()
        call.setCallback(JobNoteCallback(callback, level))
    }

    /**
     * buildUrl is given null instead of endpoint here, unlike fetchJob and validateStore, so the
     * workforce_stores path is resolved without this repository's endpoint.
     */
    fun fetchStore(code: String, callback: Callback<FormField>) {
        val user = userService.currentUser()
        if (user == null) {
            callback.onError(null)
            return
        }

        val encodedCode = code
        val url = level.buildUrl(null, "workforce_stores/$encodedCode.json")
        val call = ApiRequestBuilder.create(context.applicationContext, level, user)
                .download(url)
                .asString()
                .withResponse()
        call.setCallback(StoreLookupCallback(callback, level))
    }

    fun validateStore(storeId: String, callback: Callback<JSONObject>) {
        val user = userService.currentUser()
        if (user == null) {
            callback.onError(null)
            return
        }

        val url = level.buildUrl(endpoint, "jobs/validate_store.json")
        val call = ApiRequestBuilder.create(context.applicationContext, level, user)
                .post(url)
                .setBodyParameter("store_id", storeId)
                .asString()
                .withResponse()
        // The reply is handed on as a raw JSONObject, with no model mapped over it.
        call.setCallback(StoreValidateCallback(callback, level))
    }

    /**
     * This and the four callbacks below follow one pattern: onSuccess wraps
     * JsonHelper.parseObject(result), and onError ignores both code and message.
     */
    class JobFetchCallback(private val callback: Callback<Job>, level: OrganisationLevel) : ApiResponseCallback(level) {
        override fun onSuccess(result: String) {
            callback.onSuccess(Job(JsonHelper.parseObject(result)))
        }

        override fun onError(code: Int, message: String) {
            callback.onError(null)
        }
    }

    class JobByIdCallback(private val callback: Callback<Job>, level: OrganisationLevel) : ApiResponseCallback(level) {
        override fun onSuccess(result: String) {
            callback.onSuccess(Job(JsonHelper.parseObject(result)))
        }

        override fun onError(code: Int, message: String) {
            callback.onError(null)
        }
    }

    class JobNoteCallback(private val callback: Callback<Job>, level: OrganisationLevel) : ApiResponseCallback(level) {
        override fun onSuccess(result: String) {
            callback.onSuccess(Job(JsonHelper.parseObject(result)))
        }

        override fun onError(code: Int, message: String) {
            callback.onError(null)
        }
    }

    class StoreLookupCallback(private val callback: Callback<FormField>, level: OrganisationLevel) : ApiResponseCallback(level) {
        override fun onSuccess(result: String) {
            callback.onSuccess(FormField(JsonHelper.parseObject(result)))
        }

        override fun onError(code: Int, message: String) {
            callback.onError(null)
        }
    }

    class StoreValidateCallback(private val callback: Callback<JSONObject>, level: OrganisationLevel) : ApiResponseCallback(level) {
        override fun onSuccess(result: String) {
            callback.onSuccess(JsonHelper.parseObject(result))
        }

        override fun onError(code: Int, message: String) {
            callback.onError(null)
        }
    }
}
