package app.request

import app.async.Call
import com.google.gson.JsonObject
import com.koushikdutta.ion.Response
import com.koushikdutta.ion.builder.Builders

/**
 * The request chain the pictionary service (DranenexService) builds on Ion's builders (ApiRequestBuilder):
 * withBody sets the JSON body, build leaves the request as it is, and toCall makes it the call (app.async.Call:
 * the response future's setCallback).
 */
typealias PostRequest = Builders.Any.F

fun Builders.Any.B.withBody(body: JsonObject): PostRequest = setJsonObjectBody(body)

fun PostRequest.build(): PostRequest = this

fun PostRequest.toCall(): Call<Response<String>> = Call { callback -> asString().withResponse().setCallback(callback) }
