/*
 * Wraps the server's pictionary-style game endpoints for one feature and organisation level, and
 * passes each parsed reply to the caller's callback. Each public method first asks
 * userServiceHelper for the current user. If there is no user, it reports an error with an empty
 * list and sends nothing. Otherwise it builds a URL from level and endpoint, creates a request for
 * that user through ApiRequestBuilder, and enqueues it with one of the private callback classes.
 * Those classes turn a success body into a Game, or into DranenexWordSets for word sets, and turn
 * every failure into an empty error list.
 */
package app.feature

import android.content.Context
import app.config.OrganisationLevel
import app.json.JsonHelper
import app.json.JsonObjectBuilder
import app.repository.DranenexRepository
import app.request.PostRequest
import app.request.build
import app.request.toCall
import app.request.withBody
import app.feature.ResultCallback as Callback
import app.sync.SyncRepository
import app.util.ApiRequestBuilder
import app.util.ApiResponseCallback
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.aida.plato.models.Game
import io.aida.plato.models.DranenexList
import io.aida.plato.models.DranenexList2 as DranenexWordSets
import org.json.JSONObject

/**
 * The constructor parameters are not properties, so the context, level, endpoint and
 * userServiceHelper used in the methods come from SyncRepository, which also receives a
 * DranenexRepository built from the same context, featureId and level.
 */
class DranenexService(
        context: Context,
        level: OrganisationLevel,
        featureId: String
) : SyncRepository<DranenexList>(
        context,
        featureId,
        level,
        DranenexRepository(context, featureId, level)
) {
    /**
     * Returns the fixed segment "pictionaries", which the methods below also write directly into
     * their URLs.
     */
    override val resourcePath: String get() {
        return "pictionaries"
    }

    /**
     * The org.json object is turned into text and parsed again with Gson's JsonParser because
     * withBody takes a Gson JsonObject; the result of withBody is then cast back to PostRequest
     * before build.
     */
    fun createDranenex(jsonObject: JSONObject, callback: Callback<Game>) {
        // The run block returns from the method, so with no current user no request is made and
        // the caller only gets onError with an empty list; every method below does the same.
        val currentUser = userServiceHelper.currentUser() ?: run {
            callback.onError(emptyList())
            return
        }
        val url = level.featureJsonUrl(endpoint, "pictionaries")
        val request = ApiRequestBuilder.createRequest(context.applicationContext, level, currentUser).post(url)
        (request.withBody(JsonParser().parse(jsonObject.toString()) as JsonObject) as PostRequest)
                .build()
                .toCall()
                .enqueue(CreateCallback(callback, level))
    }

    /**
     * Posts with no body; the id goes into the path unchanged, so "12" gives
     * pictionaries/12/start, and the reply is read as a Game.
     */
    fun startDranenex(dranenexId: String, callback: Callback<Game>) {
        val currentUser = userServiceHelper.currentUser() ?: run {
            callback.onError(emptyList())
            return
        }
        val url = level.featureJsonUrl(endpoint, "pictionaries/$dranenexId/start")
        val request = ApiRequestBuilder.createRequest(context.applicationContext, level, currentUser).post(url)

        request.build().toCall().enqueue(StartCallback(callback, level))
    }

    fun startClue(dranenexId: String, dranenexClueId: String, callback: Callback<Game>) {
        val currentUser = userServiceHelper.currentUser() ?: run {
            callback.onError(emptyList())
            return
        }
        // Both ids are put into the path as given. For example, ids "7" and "3" give
        // pictionaries/7/dranenex_clues/3/start.
        val url = level.featureJsonUrl(endpoint, "pictionaries/$dranenexId/dranenex_clues/$dranenexClueId/start")
        val request = ApiRequestBuilder.createRequest(context.applicationContext, level, currentUser).post(url)
        request.build().toCall().enqueue(ClueStartCallback(callback, level))
    }

    /**
     * Uses a POST, not a GET, to read the players, and the reply is parsed as a whole Game object
     * rather than a list of players.
     */
    fun getPlayers(dranenexId: String, callback: Callback<Game>) {
        val currentUser = userServiceHelper.currentUser() ?: run {
            callback.onError(emptyList())
            return
        }
        val url = level.featureJsonUrl(endpoint, "pictionaries/$dranenexId/dranenex_players")
        val request = ApiRequestBuilder.createRequest(context.applicationContext, level, currentUser).post(url)
        request.build().toCall().enqueue(PlayersCallback(callback, level))
    }

    /**
     * The guess is sent as a one-field object, so "cat" becomes {"text":"cat"}, and it takes the
     * same text-to-Gson conversion as createDranenex.
     */
    fun submitGuess(dranenexId: String, guess: String, callback: Callback<Game>) {
        val currentUser = userServiceHelper.currentUser() ?: run {
            callback.onError(emptyList())
            return
        }
        val url = level.featureJsonUrl(endpoint, "pictionaries/$dranenexId/dranenex_guesses")
        val request = ApiRequestBuilder.createRequest(context.applicationContext, level, currentUser).post(url)
        val jsonObject = JsonObjectBuilder()
                .putString("text", guess)
                .build()
        (request.withBody(JsonParser().parse(jsonObject.toString()) as JsonObject) as PostRequest)
                .build()
                .toCall()
                .enqueue(GuessCallback(callback, level))
    }

    /**
     * Only GET here and the only call that needs no game id; the whole body must be a JSON array.
     */
    fun getWordSets(callback: Callback<DranenexWordSets>) {
        val currentUser = userServiceHelper.currentUser() ?: run {
            callback.onError(emptyList())
            return
        }
        val url = level.featureJsonUrl(endpoint, "dranenex_word_sets")
        val request = ApiRequestBuilder.createRequest(context.applicationContext, level, currentUser).get(url)
        request.build().toCall().enqueue(WordSetsCallback(callback, level))
    }

    /**
     * Wraps the parsed array in DranenexWordSets for the caller.
     */
    private class WordSetsCallback constructor(
            private val callback: Callback<DranenexWordSets>,
            level: OrganisationLevel
    ) : ApiResponseCallback(level) {

        override fun onSuccess(result: String) {
            callback.onSuccess(DranenexWordSets(JsonHelper.parseArray(result)))
        }

        /**
         * The HTTP code and message are discarded, so the caller cannot tell a server failure from
         * a missing user.
         */
        override fun onError(code: Int, message: String) {
            callback.onError(emptyList())
        }
    }

    /**
     * This class and the four Game callbacks below have the same bodies: a success body is parsed
     * as one JSON object into a Game.
     */
    private class GuessCallback constructor(
            private val callback: Callback<Game>,
            level: OrganisationLevel
    ) : ApiResponseCallback(level) {

        override fun onSuccess(result: String) {
            callback.onSuccess(Game(JsonHelper.parseObject(result)))
        }

        override fun onError(code: Int, message: String) {
            callback.onError(emptyList())
        }
    }

    /**
     * Reads the dranenex_players reply as a Game, like the other callbacks.
     */
    private class PlayersCallback constructor(
            private val callback: Callback<Game>,
            level: OrganisationLevel
    ) : ApiResponseCallback(level) {

        override fun onSuccess(result: String) {
            callback.onSuccess(Game(JsonHelper.parseObject(result)))
        }

        override fun onError(code: Int, message: String) {
            callback.onError(emptyList())
        }
    }

    /**
     * Handles the clue start reply in the same way as StartCallback.
     */
    private class ClueStartCallback constructor(
            private val callback: Callback<Game>,
            level: OrganisationLevel
    ) : ApiResponseCallback(level) {

        override fun onSuccess(result: String) {
            callback.onSuccess(Game(JsonHelper.parseObject(result)))
        }

        override fun onError(code: Int, message: String) {
            callback.onError(emptyList())
        }
    }

    /**
     * Used by startDranenex; its error path also drops the code and message.
     */
    private class StartCallback constructor(
            private val callback: Callback<Game>,
            level: OrganisationLevel
    ) : ApiResponseCallback(level) {

        override fun onSuccess(result: String) {
            callback.onSuccess(Game(JsonHelper.parseObject(result)))
        }

        override fun onError(code: Int, message: String) {
            callback.onError(emptyList())
        }
    }

    /**
     * Used by createDranenex, which is the only caller whose body comes from outside this class.
     */
    private class CreateCallback constructor(
            private val callback: Callback<Game>,
            level: OrganisationLevel
    ) : ApiResponseCallback(level) {

        override fun onSuccess(result: String) {
            callback.onSuccess(Game(JsonHelper.parseObject(result)))
        }

        /**
         * As in every callback here, only an empty list reaches the caller on failure.
         */
        override fun onError(code: Int, message: String) {
            callback.onError(emptyList())
        }
    }
}
