/*
 * Creates, updates and lists an organisation's tickets, working against both the server and a
 * local ticket repository. Server calls build URLs from AppConfig.baseUrl, the default level's
 * platform id and the organisation's domain and id, and they send the stored author's identity.
 * Each successful response is saved through the repository in a background AsyncJob, and the saved
 * result is what reaches the caller. listTickets reads only local data, while listPublished also
 * records a marker from the first ticket it fetches.
 */
package app.feature

import android.content.Context
import app.config.AppConfig
import app.config.OrganisationLevel
import app.config.PreferenceStore
import app.json.JsonHelper
import app.repository.OrganisationTicketsRepository
import app.util.ApiRequestBuilder
import app.util.ApiResponseCallback
import com.arasthel.asyncjob.AsyncJob
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.aida.plato.models.Attendee2
import io.aida.plato.models.LocationList7
import io.aida.plato.models.Organisation
import org.json.JSONObject

class TicketService(private val organisation: Organisation, private val context: Context, private val level: OrganisationLevel) {

    /**
     * Saves raw ticket JSON and loads the stored tickets for this organisation.
     */
    private val converter: OrganisationTicketsRepository
    /**
     * Supplies the stored author whose identity goes on every request.
     */
    private val factory: AuthorRepository

    init {
        this.converter = OrganisationTicketsRepository(organisation, context)
        this.factory = AuthorRepository(context, level)
    }

    fun create(toCreate: JSONObject, callback: ResultCallback<Attendee2>) {
        val user = factory.getStoredAuthor()
        val path = String.format(AppConfig.baseUrl + "/platforms/%s/domains/%s/organisations/%s/tickets", AppConfig.defaultLevel.platformId, organisation.domainId, organisation.id)
        // The org.json body is re-parsed as Gson for setJsonObjectBody; the cast throws unless the
        // body is a JSON object.
        val job = JsonParser().parse(toCreate.toString())
        val request = ApiRequestBuilder.create(context.applicationContext, level, user).post(path).setJsonObjectBody(job as JsonObject)

        request.asString().withResponse().setCallback(object : ApiResponseCallback(level) {
            override fun onSuccess(json: String) {
                // The response is saved off the calling thread, and the Attendee2 returned by
                // saveTicket, not the raw JSON, goes to onSuccess.
                AsyncJob.AsyncJobBuilder<Attendee2>().doInBackground({ converter.saveTicket(json) }).doWhenFinished(object : AsyncJob.AsyncResultAction<Attendee2> {
                    override fun onResult(value: Attendee2) {
                        callback.onSuccess(value)
                    }
                }).create().start()
            }

            override fun onError(code: Int, message: String) {
                callback.onError(null)
            }
        })
    }

    /**
     * Makes no network call and only loads tickets the repository already holds.
     */
    fun listTickets(callback: ResultCallback<LocationList7>) {
        AsyncJob.AsyncJobBuilder<LocationList7>().doInBackground({ converter.loadTickets() }).doWhenFinished(object : AsyncJob.AsyncResultAction<LocationList7> {
            override fun onResult(value: LocationList7) {
                callback.onSuccess(value)
            }
        }).create().start()
    }

    fun listPublished(after: String, callback: ResultCallback<LocationList7>) {
        val user = factory.getStoredAuthor()
        // after is inserted into the query string as given, so after "x" gives
        // ".../tickets/published.json?after=x".
        val path = String.format(AppConfig.baseUrl + "/platforms/%s/domains/%s/organisations/%s/tickets/published.json?after=%s", AppConfig.defaultLevel.platformId, organisation.domainId, organisation.id, after)
        val request = ApiRequestBuilder.create(context.applicationContext, level, user).download(path)

        request.asString().withResponse().setCallback(object : ApiResponseCallback(level) {
            override fun onSuccess(json: String) {
                AsyncJob.AsyncJobBuilder<LocationList7>().doInBackground {
                    val list = LocationList7()
                    val array = JsonHelper.parseArray(json)
                    for (i in 0 until array.length()) {
                        val ticketJson = JsonHelper.getStringAt(array, i)
                        // Each array element is saved one at a time, so the list keeps the
                        // server's order and holds the stored tickets.
                        val item = converter.saveTicket(ticketJson!!)
                        list.add(item)
                    }
                    // Store the first ticket's time for this organisation
                    if (list.size > 0) {
                        // The marker is stored under a level built from the default platform and
                        // this organisation, not under the level passed in, and it is set only
                        // when at least one ticket came back.
                        PreferenceStore.setTicketMarker(context, OrganisationLevel.forOrganisation(AppConfig.defaultLevel.platformId, organisation.domainId, organisation.id), list[0].time.toString())
                    }
                    list
                }.doWhenFinished(object : AsyncJob.AsyncResultAction<LocationList7> {
                    override fun onResult(value: LocationList7) {
                        callback.onSuccess(value)
                    }
                }).create().start()
            }

            override fun onError(code: Int, message: String) {
                callback.onError(null)
            }
        })
    }

    fun update(ticketId: String, toUpdate: JSONObject, callback: ResultCallback<Attendee2>) {
        val user = factory.getStoredAuthor()
        // This is the same collection URL as create with ticketId appended, sent with put; the
        // reply is saved just like a newly created ticket.
        val path = String.format(AppConfig.baseUrl + "/platforms/%s/domains/%s/organisations/%s/tickets/$ticketId", AppConfig.defaultLevel.platformId, organisation.domainId, organisation.id)
        val job = JsonParser().parse(toUpdate.toString())
        val request = ApiRequestBuilder.create(context.applicationContext, level, user).put(path).setJsonObjectBody(job as JsonObject)

        request.asString().withResponse().setCallback(object : ApiResponseCallback(level) {
            override fun onSuccess(json: String) {
                AsyncJob.AsyncJobBuilder<Attendee2>().doInBackground { converter.saveTicket(json) }.doWhenFinished(object : AsyncJob.AsyncResultAction<Attendee2> {
                    override fun onResult(value: Attendee2) {
                        callback.onSuccess(value)
                    }
                }).create().start()
            }

            override fun onError(code: Int, message: String) {
                callback.onError(null)
            }
        })
    }
}
