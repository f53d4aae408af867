/*
 * Manages the signed-in user of one organisation level. Most public methods build a request
 * through ApiRequestBuilder against a URL from level, wait for an ApiResponseCallback and turn the
 * JSON reply into a User2, a list or a plain flag for the caller's ItemCallback or ResultCallback.
 * Calls that complete a login, signup, confirmation or reset route the reply into
 * handleLoginResponse. That method stores the user through saveSession, imports poll answers,
 * counts a significant action, reports the user to Sentry and analytics, and only then calls back.
 * The stored session is the state these methods share: the user JSON sits in UsersRepository, and
 * the identity and token sit in PreferenceStore. currentUser reads that state back for
 * authenticated calls, and clearSessionData undoes it and then restarts social login, push
 * registration and feature syncing.
 */
package app.feature

import android.content.Context
import android.content.Intent
import app.config.AppConfig
import app.config.OrganisationLevel
import app.config.PreferenceStore
import app.config.toStringList
import app.forms.FormItemList
import app.json.JsonArrayBuilder
import app.json.JsonHelper
import app.json.JsonObjectBuilder
import app.repository.UsersRepository
import app.util.ApiRequestBuilder
import app.util.ApiResponseCallback
import app.util.DateFormatter
import app.util.SafeRunner
import com.koushikdutta.ion.builder.Builders
import com.github.windsekirun.rxsociallogin.intenal.model.PlatformType
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.aida.plato.components.fcm.RegistrationIntentService
import io.aida.plato.models.IdentifiedName
import io.aida.plato.models.IdentityToken
import io.aida.plato.models.Network
import io.aida.plato.models.OrganizationList
import io.aida.plato.models.SlotList
import io.aida.plato.models.StatusItem
import io.aida.plato.models.User2
import io.aida.plato.models.UserList
import io.sentry.Scope
import io.sentry.Sentry
import io.sentry.protocol.User
import org.json.JSONArray
import org.json.JSONObject
import d4.SocialLoginSettings
import java.io.File
import java.util.Date
import java.util.concurrent.ExecutionException
import com.koushikdutta.ion.Response

/**
 * Keeps no session fields of its own. Each method reads the identity, token and stored user at
 * call time through PreferenceStore and userStore, passing this instance's level wherever
 * PreferenceStore asks for one.
 */
class UserService(private val context: Context,
                  private val level: OrganisationLevel)
{
    /**
     * Local store of user JSON. saveSession writes the serialized user here, and findStoredUser
     * reads it back by id.
     */
    private val userStore = UsersRepository(context)

    /**
     * Loads the stored user for an id without checking registration. currentUser adds the
     * getHasReg check on top of this; storedUser does not.
     */
    private fun findStoredUser(userId: String): User2
    {
        return userStore.loadUser(userId)
    }

    /**
     * Turns on the three social platform types in SocialLoginSettings. clearSessionData calls it
     * after signing out, so these login options are enabled again for the next login.
     */
    private fun enableSocialLogins()
    {
        SocialLoginSettings.enable(PlatformType.FACEBOOK, true)
        SocialLoginSettings.enable(PlatformType.TWITTER, true)
        SocialLoginSettings.enable(PlatformType.GOOGLE, true)
    }

    /**
     * Posts the sign-out to users/<id>/logout, authenticated as that same user. The user is passed
     * in rather than read here because clearSessionData must capture it before the identity is
     * wiped. Success reports 200 with the unchanged user; failure forwards the code with no error
     * list.
     */
    private fun logout(user: User2, callback: ItemCallback<User2>)
    {
        val url = level.jsonUrl("users/${user.id}/logout")

        ApiRequestBuilder.create(context.applicationContext, level, user)
                .post(url)
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        callback.onSuccess(200, user)
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onFailure(code, null)
                    }
                })
    }

    /**
     * Shared finish for every call that returns a full signed-in user. The reply text is parsed
     * once into a JSONObject, the user is built from it, and the steps below run in a fixed order.
     * The callback comes last, so by the time the caller hears of success the session is already
     * stored, and currentUser can return the new user as long as it passes getHasReg. The code
     * argument is passed straight through; every caller in this class passes 200.
     */
    private fun handleLoginResponse(json: String, code: Int, callback: ItemCallback<User2>)
    {
        val body = JsonHelper.parseObject(json)
        val user = User2(body)

        // Must come before notifyUserLoggedIn and the callback, because it writes the identity and
        // token that later authenticated requests read back.
        saveSession(user)

        // Takes the raw reply body rather than the User2, since poll_answers is read straight from
        // the reply JSON.
        syncPolls(body)

        // Counted under AppConfig.defaultLevel, not this service's level, so a login made on any
        // level is recorded under the default level.
        PreferenceStore.incrementSignificantActions(context, AppConfig.defaultLevel)

        SafeRunner.runSafely {
            notifyUserLoggedIn(user)
        }

        callback.onSuccess(code, user)
    }

    private fun notifyUserLoggedIn(user: User2)
    {
        // configureScope supplies the current Sentry scope to configureSentryUser, so events sent
        // from then on carry this user.
        Sentry.configureScope { scope -> configureSentryUser(user, scope)}

        Analytics(context, level).identifyUser(user)
    }

    /**
     * Copies only id and fullName into a Sentry protocol User and sets it on the given scope,
     * replacing any user set there before.
     */
    private fun configureSentryUser(user: User2, scope: Scope)
    {
        val sentryUser = User()
        sentryUser.id = user.id
        sentryUser.username = user.fullName

        scope.user = sentryUser
    }

    /**
     * Imports the poll answers that come with a login reply into the Polls feature of this level's
     * cached organisation. Nothing happens when that organisation has no feature of type "Polls".
     * When it has one, the feature id is force-unwrapped, and the answers array is read with
     * getArrayOrEmpty before being handed to importItems.
     */
    private fun syncPolls(body: JSONObject)
    {
        val pollsFeature = level.openCache(context).getCachedOrganisation().getFeatureByType("Polls")

        if (pollsFeature != null)
        {
            val featureId = pollsFeature.id!!
            val endPoint = PollAnswerEndpoints(context, featureId, level)

            val pollAnswers = JsonHelper.getArrayOrEmpty(body, "poll_answers")
            endPoint.importItems(pollAnswers)
        }
    }

    /**
     * Persists a signed-in user in two places. The user is serialized and parsed again so that
     * authentication_token can be read from its JSON. The token value is then built from the id
     * and that secret; for example, id 42 and secret abc give Token token="U:42:abc". The user
     * JSON is stored with authentication_token set to an empty string, so the secret sits in the
     * token preference rather than in userStore.
     */
    private fun saveSession(user: User2)
    {
        val body = JsonHelper.parseObject(user.toString())

        val secret = JsonHelper.getStringOrNull(body, "authentication_token")

        val token = String.format("Token token=\"U:%s:%s\"", user.id, secret)

        // JSONObject.put returns the same object, so this one line both blanks the field and
        // serializes the modified user for storage.
        val userJson = body.put("authentication_token", "").toString()

        // The stored text is what findStoredUser later turns back into a User2 by id.
        userStore.saveUser(userJson)

        PreferenceStore.setAttendeeIdentity(context, level, user.id)

        PreferenceStore.setAttendeeToken(context, level, token)
    }

    /**
     * Starts push registration through RegistrationIntentService only when PreferenceStore reports
     * that the push token has not been sent yet. Once that flag is set, calls here do nothing.
     */
    private fun startFcmRegistration()
    {
        val pushTokenSent = PreferenceStore.isPushTokenSent(context)

        if (!pushTokenSent)
        {
            val intent = Intent(context, RegistrationIntentService::class.java)

            RegistrationIntentService.enqueueWork(context, intent)
        }
    }

    /**
     * Asks every visible feature of the network to create its widget repository and calls syncAll
     * on each one. Features whose createWidget returns null are skipped by the continue.
     */
    private fun processEventItems(network: Network)
    {
        val visibleFeatures = network.getVisibleFeatures()

        for (feature in visibleFeatures)
        {
            val repository = feature.createWidget(context, level) ?: continue

            repository.syncAll()
        }
    }

    /**
     * Reloads the user from users/<id>/user and finishes the login through handleLoginResponse.
     * The URL is built from this service's level, but the request is authenticated as baseUser at
     * baseLevel. The resulting session is therefore saved under this level using the base level's
     * credentials.
     */
    fun fetchBaseUser(baseLevel: OrganisationLevel, baseUser: User2, callback: ItemCallback<User2>)
    {
        val url = level.jsonUrl("users/${baseUser.id}/user")

        ApiRequestBuilder.create(context.applicationContext, baseLevel, baseUser)
                .get(url).apply {
            // Only when the default level's organisation id equals this one fixed value is the
            // query b=true added to the request.
            if (AppConfig.defaultLevel.organisationId
                            == "367473d9-d7d0-44fe-aa75-ef9ed364f4ab")
            {
                addQuery("b", "true")
            }
        }
        .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {

                    override fun onSuccess(result: String)
                    {
                        handleLoginResponse(result, 200, callback)
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onFailure(code, null)
                    }
                })
    }

    /**
     * Invites a person by name, email and phone on behalf of the current user. With no signed-in
     * user it fails at once with code 500 and sends no request. On success it reports true; any
     * error forwards the code with no error list.
     */
    fun inviteUser(name: String,
                   email: String,
                   phone: String,
                   callback: ItemCallback<Boolean>)
    {
        val user = currentUser()

        if (user == null)
        {
            callback.onFailure(500, null)

            return
        }

        val url = level.jsonUrl("users/invite_user")

        ApiRequestBuilder.create(context.applicationContext, level, user)
                .download(url)
                .setBodyParameter("phone", phone)
                .setBodyParameter("email", email)
                .setBodyParameter("first_name", name)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        callback.onSuccess(200, true)
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onFailure(code, null)
                    }
                })
    }

    /**
     * Signs the current user out of this level and resets local state. It returns at once when no
     * identity is stored for this level.
     */
    fun clearSessionData()
    {
        if (PreferenceStore.getAttendeeIdentity(context, level) == null) return

        // The user is read before any preference is cleared. Once the identity is set to null,
        // currentUser would return null and logout could not be sent.
        val user = currentUser()

        if (user != null)
        {
            // The server logout is fire-and-forget: both callbacks are empty, and the local
            // clearing below neither waits for the request nor depends on whether it succeeds.
            logout(user, object: ItemCallback<User2>() {
                override fun onSuccess(code: Int, data: User2) {}
                override fun onFailure(code: Int, errors: List<String>?) {}
            })
        }

        // What gets wiped is decided by the default level's cached organisation, not by this
        // service's level.
        val organisation = OrganisationRepository(context, AppConfig.defaultLevel)
                .getCachedOrganisation()

        // For a primary app type, clearUserData handles the stored user data. Otherwise only this
        // level's identity, policy acceptance and language are reset.
        if (organisation.isPrimaryAppType)
        {
            PreferenceStore.clearUserData(context)
        }
        else
        {
            PreferenceStore.setAttendeeIdentity(context, level, null)
            PreferenceStore.setAcceptPolicy(context, level, false)
            PreferenceStore.setLanguage(context, level, null)
        }

        // Read from this level's cache so that processEventItems can resync each visible feature
        // after sign-out.
        val network = level.openCache(context).getCachedOrganisation()

        SafeRunner.runSafely {
            enableSocialLogins()
        }

        startFcmRegistration()

        processEventItems(network)
    }

    /**
     * Sends the id, access and refresh tokens plus their expiry to users/oidc_signup and finishes
     * the login through handleLoginResponse. No user is passed to ApiRequestBuilder.create,
     * because nobody is signed in at this point.
     */
    fun loginWithOidc(idToken: String,
                      accessToken: String,
                      refreshToken: String,
                      expiryTime: Date,
                      callback: ItemCallback<User2>)
    {
        val json = JsonObjectBuilder()
                .putString("id_token", idToken)
                .putString("access_token", accessToken)
                .putString("refresh_token", refreshToken)
                .putString("access_token_expires_at",
                    DateFormatter.formatDateTime(expiryTime))
                .build()

        val url = level.jsonUrl("users/oidc_signup")

        // The builder's output is converted to text and parsed again with Gson's JsonParser,
        // because setJsonObjectBody takes Gson's JsonObject. The cast assumes the parsed top level
        // is an object.
        val body = JsonParser()
                .parse(json.toString()) as JsonObject

        ApiRequestBuilder.create(context.applicationContext, level, null)
                .download(url)
                .setJsonObjectBody(body)
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        handleLoginResponse(result, 200, callback)
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onFailure(code, null)
                    }
                })
    }

    /**
     * Signs in with phone and pin, parsing the reply once here to check confirmed. A confirmed
     * user goes through handleLoginResponse and gets a stored session. An unconfirmed user is
     * handed back with code 200 but nothing saved, so currentUser does not return it; confirmPhone
     * is the call here that later stores that session.
     */
    fun loginWithPhonePin(phone: String,
                          pin: String,
                          callback: ItemCallback<User2>)
    {
        val url = level.jsonUrl("users/phone_auth")

        ApiRequestBuilder.create(
                context.applicationContext,
                level,
                null)
                .download(url)
                .setBodyParameter("phone", phone)
                .setBodyParameter("pin", pin)
                .setBodyParameter("device_id",
                        PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        val body = JsonHelper.parseObject(result)

                        val user = User2(body)

                        if (user.confirmed)
                        {
                            handleLoginResponse(result, 200, callback)
                        }
                        else
                        {
                            callback.onSuccess(200, user)
                        }
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onFailure(code, null)
                    }
                })
    }

    /**
     * Finishes a pin reset with the code, phone and new pin, then logs the user in through
     * handleLoginResponse. It posts to the same users/reset_pin endpoint as resetEmailPin; the
     * only difference is that it sends phone instead of email.
     */
    fun resetPhonePin(code: String,
                      phone: String,
                      pin: String,
                      callback: ItemCallback<User2>)
    {
        val url = level.jsonUrl("users/reset_pin")

        ApiRequestBuilder.create(context.applicationContext, level, null)
                .download(url)
                .setBodyParameter("code", code)
                .setBodyParameter("phone", phone)
                .setBodyParameter("pin", pin)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        handleLoginResponse(result, 200, callback)
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onFailure(code, null)
                    }
                })
    }

    /**
     * Asks the server for a phone confirmation and stores nothing locally. Success reports true;
     * failure forwards the code without parsing the message.
     */
    fun requestPhoneConfirmation(phone: String,
                                 callback: ItemCallback<Boolean>)
    {
        val url = level.jsonUrl("users/request_phone_confirmation")

        ApiRequestBuilder.create(context.applicationContext, level, null)
                .download(url)
                .setBodyParameter("phone", phone)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        callback.onSuccess(200, true)
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onFailure(code, null)
                    }
                })
    }

    /**
     * Starts a phone_otp_signup for the number. Like requestPhoneConfirmation, it only reports
     * true or the failure code and stores no session.
     */
    fun phoneOtpSignup(phone: String,
                       callback: ItemCallback<Boolean>)
    {
        val url = level.jsonUrl("users/phone_otp_signup")

        ApiRequestBuilder.create(context.applicationContext, level, null)
                .download(url)
                .setBodyParameter("phone", phone)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        callback.onSuccess(200, true)
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onFailure(code, null)
                    }
                })
    }

    /**
     * Same request shape as requestPhoneConfirmation, but it reports through a ResultCallback, so
     * neither outcome carries a status code. Errors always arrive as null.
     */
    fun requestPhoneReset(phone: String, callback: ResultCallback<Boolean>)
    {
        val url = level.jsonUrl("users/phone_request_reset")

        ApiRequestBuilder.create(context.applicationContext, level, null)
                .download(url)
                .setBodyParameter("phone", phone)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        callback.onSuccess(true)
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onError(null)
                    }
                })
    }

    // The post contest timeline's name: refreshes the stored user from the server.
    fun update() {
        // Runs fetchCurrentUser only for its side effect: on success, saveSession rewrites the
        // stored user and token. Both callback results are discarded.
        fetchCurrentUser(object : ResultCallback<User2>() {
            override fun onSuccess(result: User2) {}
            override fun onError(errors: List<String>?) {}
        })
    }

    /**
     * Fetches users/<id> for the signed-in user and stores the reply through saveSession. Unlike
     * handleLoginResponse, it skips the poll import, the significant-action count, Sentry and
     * analytics. With no signed-in user it fails at once with a null error list, and the stored
     * copy is replaced only after a successful reply.
     */
    fun fetchCurrentUser(callback: ResultCallback<User2>)
    {
        val user = currentUser()
        if (user == null) { callback.onError(null); return }

        val url = level.jsonUrl(String.format("users/%s", user.id))

        ApiRequestBuilder.create(context, level, user)
                .get(url)
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        // Named user1 because user above is the copy from before the refresh; the
                        // callback receives this fresh one.
                        val user1 = User2(JsonHelper.parseObject(result))

                        saveSession(user1)

                        callback.onSuccess(user1)
                    }
                    override fun onError(code: Int, message: String)
                    {
                        callback.onError(null)
                    }
                })
    }

    /**
     * Searches users with the text passed as the search query. The URL comes from buildUrl with a
     * null first argument. currentUser may be null here and is passed to create as it is. The
     * reply is read as a JSON array and wrapped in UserList, and any error reaches the callback as
     * null.
     */
    fun searchUsers(search: String, callback: ResultCallback<UserList>)
    {
        val user = currentUser()

        val url = level.buildUrl(null, "users/user_search")

        ApiRequestBuilder.create(context.applicationContext, level, user)
                .download(url)
                .addQuery("search", search)
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {

                    override fun onSuccess(result: String)
                    {
                        callback.onSuccess(UserList(JsonHelper.parseArray(result)))
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onError(null)
                    }
                })
    }

    /**
     * Same search as searchUsers, but the URL comes from featureJsonUrl, the request uses get, and
     * the callback is an ItemCallback, so failures keep their status code.
     */
    fun searchUsersByQuery(query: String, callback: ItemCallback<UserList>)
    {
        val user = currentUser()

        val url = level.featureJsonUrl(null, "users/user_search")

        ApiRequestBuilder.create(context, level, user)
                .get(url)
                .addQuery("search", query)
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        callback.onSuccess(200, UserList(JsonHelper.parseArray(result)))
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onFailure(code, null)
                    }
                })
    }

    /**
     * Creates an account from profile and social identity fields and finishes through
     * handleLoginResponse. Only first name and email are non-null; every other value, null or not,
     * goes to setBodyParameter as it is. Each social id travels with its own token field.
     */
    fun startSignUp(firstName: String,
                    lastName: String?,
                    email: String,
                    gender: String?,
                    fbId: String?,
                    fbToken: String?,
                    twitterId: String?,
                    twitterToken: String?,
                    googleId: String?,
                    googleToken: String?,
                    profilePic: String?,
                    callback: ItemCallback<User2>)
    {
        val url = level.jsonUrl("users")

        ApiRequestBuilder.create(context.applicationContext, level, null)
                .download(url)
                .setBodyParameter("first_name", firstName)
                .setBodyParameter("last_name", lastName)
                .setBodyParameter("email", email)
                .setBodyParameter("gender", gender)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .setBodyParameter("fb_id", fbId)
                .setBodyParameter("fb_token", fbToken)
                .setBodyParameter("twitter_id", twitterId)
                .setBodyParameter("twitter_token", twitterToken)
                .setBodyParameter("google_id", googleId)
                .setBodyParameter("google_token", googleToken)
                .setBodyParameter("profile_pic", profilePic)
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        handleLoginResponse(result, 200, callback)
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onFailure(code, null)
                    }
                })
    }

    /**
     * Sends a multipart profile update for the given user and stores the returned user through
     * saveSession. Every text field is sent even when null, and extraField goes out under the name
     * city. The date is formatted by DateFormatter.toYearMonthDay, and the JSON arguments are sent
     * as their string form, or null when absent.
     */
    fun updateProfile(user: User2,
                      firstName: String,
                      lastName: String?,
                      phone: String?,
                      status: String?,
                      company: String?,
                      designation: String?,
                      dateOfBirth: Date?,
                      locationIds: JSONArray?,
                      homeLocation: JSONObject?,
                      about: String?,
                      additionalFields: JSONObject?,
                      photo: File?,
                      extraField: String?,
                      linkedInUrl: String?,
                      twitterUrl: String?,
                      websiteUrl: String?,
                      callback: ResultCallback<User2>)
    {
        val url = level.jsonUrl(String.format("users/%s/profile", user.id))

        var request = ApiRequestBuilder.create(
                context.applicationContext,
                level,
                user)
                .put(url)
                .setMultipartParameter("first_name", firstName)
                .setMultipartParameter("last_name", lastName)
                .setMultipartParameter("phone", phone)
                .setMultipartParameter("status", status)
                .setMultipartParameter("about", about)
                .setMultipartParameter("designation", designation)
                .setMultipartParameter("company", company)
                .setMultipartParameter("city", extraField)
                .setMultipartParameter("linked_in_url", linkedInUrl)
                .setMultipartParameter("twitter_url", twitterUrl)
                .setMultipartParameter("website_url", websiteUrl)
                .setMultipartParameter("id", user.id)
                .setMultipartParameter("date_of_birth", DateFormatter.toYearMonthDay(dateOfBirth))
                .setMultipartParameter("location_ids", locationIds?.toString())
                .setMultipartParameter("home_location", homeLocation?.toString())
                .setMultipartParameter("additional_fields", additionalFields?.toString())

        // The photo is attached only when it is non-null and exists on disk. request is reassigned
        // because the builder returned by setMultipartFile is cast back to Builders.Any.M, and the
        // file is labelled image/png whatever its real format.
        if (photo != null && photo.exists())
        {
            request = request.setMultipartFile("photo",
                    "image/png", photo) as Builders.Any.M
        }

        request.asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        // The reply is the updated user. saveSession replaces the stored copy and
                        // rebuilds the token from the authentication_token in the reply.
                        val user = User2(JsonHelper.parseObject(result))

                        saveSession(user)

                        callback.onSuccess(user)
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onError(null)
                    }
                })
    }

    /**
     * Gives the user a badge by id, sent as a multipart parameter. The user returned by the server
     * is stored with saveSession, so the local copy matches the server's reply.
     */
    fun assignBadge(user: User2, badgeId: String, callback: ResultCallback<User2>)
    {
        val url = level.jsonUrl(String.format("users/%s/badge", user.id))

        // The cast to Builders.Any.M is what makes setMultipartParameter available on the post
        // builder.
        val request = ApiRequestBuilder.create(context.applicationContext, level, user)
                .post(url) as Builders.Any.M

        request.setMultipartParameter("badge_id", badgeId)
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        val user = User2(JsonHelper.parseObject(result))

                        saveSession(user)

                        callback.onSuccess(user)
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onError(null)
                    }
                })
    }

    /**
     * Confirms an email with the received code and, on success, logs the user in through
     * handleLoginResponse. This is the call here that stores a session for a user that
     * loginWithEmail or signUpWithEmail returned unconfirmed.
     */
    fun confirmEmail(code: String,
                     email: String,
                     callback: ItemCallback<User2>)
    {
        val url = level.jsonUrl("users/confirm_email")

        ApiRequestBuilder.create(context.applicationContext, level, null)
                .download(url)
                .setBodyParameter("code", code)
                .setBodyParameter("email", email)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        handleLoginResponse(result, 200, callback)
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onFailure(code, null)
                    }
                })
    }

    /**
     * Captures an existing ticket order at ticket_orders/<order id>/capture, authenticated as
     * baseUser at baseLevel. The body repeats the ticket built as in createTicketOrder, without
     * ticket_type_id, and adds the token. A reply whose order has status 1 logs in the user taken
     * from the reply's user field; any other status fails with code 200 and no errors.
     */
    fun captureTicketOrder(baseUser: User2,
                           baseLevel: OrganisationLevel,
                           order: StatusItem,
                           token: String,
                           additionalFields: FormItemList,
                           callback: ItemCallback<User2>)
    {
        val url = level.jsonUrl("ticket_orders/${order.id}/capture")

        val tickets = JsonArrayBuilder()

        // This builder goes through additionalFields.fillJson, and the result becomes the single
        // element of tickets.
        val ticket = JsonObjectBuilder()
                .putString("email", baseUser.email)

        var orderBuilder = JsonObjectBuilder()
                .putArray("tickets", tickets.addObject(
                        additionalFields.fillJson(ticket)).build())
                .putObject("billing_info", JsonObjectBuilder().build())

        // The resulting body has the shape {"order": {"tickets": [ticket], "billing_info": {}},
        // "token": token}.
        val j = JsonObjectBuilder()
                .putObject("order", orderBuilder.build())
                .putString("token", token).build()

        val body = JsonParser().parse(j.toString()) as JsonObject

        ApiRequestBuilder.create(context.applicationContext, baseLevel, baseUser)
                .post(url)
                .setJsonObjectBody(body)
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        val body = JsonHelper.parseObject(result)
                        val orderBody = JsonHelper.getObjectOrNull(body, "order")!!
                        val o = StatusItem(orderBody)
                        // user is read as a string that holds user JSON, not as a nested object,
                        // so it is parsed a second time here.
                        val userBody = JsonHelper.getStringOrNull(body, "user")
                        val user = userBody?.let { User2(JsonHelper.parseObject(it)) }

                        // Status 1 is the only case that creates a session. The user is serialized
                        // again and passed through handleLoginResponse like any login reply.
                        if (o.status == 1)
                        {
                            handleLoginResponse(user!!.toString(), 200, callback)
                        }
                        else
                        {
                            // Any other status counts as a failure even though the HTTP call
                            // succeeded, which is why the code reported is 200.
                            callback.onFailure(200, null)
                        }
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onFailure(code, null)
                    }
                })
    }

    /**
     * Confirms a phone with the received code and logs the user in through handleLoginResponse. It
     * is the follow-up for an unconfirmed result from loginWithPhonePin.
     */
    fun confirmPhone(code: String,
                     phone: String,
                     callback: ItemCallback<User2>)
    {
        val url = level.jsonUrl("users/confirm_phone")

        ApiRequestBuilder.create(context.applicationContext, level, null)
                .download(url)
                .setBodyParameter("code", code)
                .setBodyParameter("phone", phone)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        handleLoginResponse(result, 200, callback)
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onFailure(code, null)
                    }
                })
    }

    /**
     * Creates a ticket order with one ticket for baseUser's email and the chosen ticket type,
     * authenticated as baseUser at baseLevel. The returned pair holds what captureTicketOrder
     * later needs: the StatusItem, whose id goes into its URL, and the token, which goes into its
     * body.
     */
    fun createTicketOrder(baseUser: User2,
                          baseLevel: OrganisationLevel,
                          additionalFields: FormItemList,
                          ticketType: IdentifiedName,
                          callback: ItemCallback<Pair<StatusItem, String>>)
    {
        val url = level.jsonUrl("ticket_orders")

        val tickets = JsonArrayBuilder()

        val ticket = JsonObjectBuilder()
                .putString("email", baseUser.email)
                .putString("ticket_type_id", ticketType.id)

        var orderBuilder = JsonObjectBuilder()
                .putArray("tickets", tickets.addObject(
                        additionalFields.fillJson(ticket)).build())
                .putObject("billing_info", JsonObjectBuilder().build())

        // The resulting body has the shape {"order": {"tickets": [ticket], "billing_info": {}}},
        // with no token yet.
        val j = JsonObjectBuilder()
                .putObject("order", orderBuilder.build())
                .build()

        val body = JsonParser().parse(j.toString()) as JsonObject

        ApiRequestBuilder.create(context.applicationContext, baseLevel, baseUser)
                .post(url)
                .setJsonObjectBody(body)
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        val body = JsonHelper.parseObject(result)

                        val orderBody = JsonHelper.getObjectOrNull(body, "order")!!

                        val order = StatusItem(orderBody)

                        // The reply must contain both an order object and a token string; the
                        // force unwraps throw if either is missing.
                        val token = JsonHelper.getStringOrNull(body, "token")!!

                        callback.onSuccess(200, Pair(order, token))
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onFailure(code, null)
                    }
                })
    }

    /**
     * Signs in with email and password. As in loginWithPhonePin, only a confirmed user gets a
     * stored session; an unconfirmed one is returned unsaved for the confirmEmail step.
     */
    fun loginWithEmail(email: String,
                       password: String,
                       callback: ItemCallback<User2>)
    {
        val url = level.jsonUrl("users/email_password_auth")

        ApiRequestBuilder.create(context.applicationContext, level, null)
                .download(url)
                .setBodyParameter("email", email)
                .setBodyParameter("password", password)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        // Parsed here only to read confirmed. handleLoginResponse parses the same
                        // text again when the user is confirmed.
                        val user = User2(JsonHelper.parseObject(result))

                        if (user.confirmed)
                        {
                            handleLoginResponse(result, 200, callback)
                        }
                        else
                        {
                            callback.onSuccess(200, user)
                        }
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onFailure(code, null)
                    }
                })
    }

    /**
     * Finishes a password reset with the code, email and new password, then signs the user in
     * through handleLoginResponse.
     */
    fun resetPassword(code: String,
                      email: String,
                      password: String,
                      callback: ItemCallback<User2>)
    {
        val url = level.jsonUrl("users/reset_password")

        ApiRequestBuilder.create(context.applicationContext, level, null)
                .download(url)
                .setBodyParameter("code", code)
                .setBodyParameter("email", email)
                .setBodyParameter("password", password)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        handleLoginResponse(result, 200, callback)
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onFailure(code, null)
                    }
                })
    }

    /**
     * Registers with name, email and password, sending the name as first_name only. A confirmed
     * reply is stored as a session; an unconfirmed one comes back unsaved with code 200.
     */
    fun signUpWithEmail(name: String,
                        email: String,
                        password: String,
                        callback: ItemCallback<User2>)
    {
        val url = level.jsonUrl("users/email_password_signup")

        ApiRequestBuilder.create(context.applicationContext, level, null)
                .download(url)
                .setBodyParameter("first_name", name)
                .setBodyParameter("email", email)
                .setBodyParameter("password", password)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        val user = User2(JsonHelper.parseObject(result))

                        if (user.confirmed)
                        {
                            handleLoginResponse(result, 200, callback)
                        }
                        else
                        {
                            callback.onSuccess(200, user)
                        }
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onFailure(code, null)
                    }
                })
    }

    /**
     * Signs in with email and pin. On success it always stores the session through
     * handleLoginResponse, with no confirmed check, unlike loginWithEmail.
     */
    fun loginWithEmailPin(email: String,
                          pin: String,
                          callback: ItemCallback<User2>)
    {
        val url = level.jsonUrl("users/email_auth")

        ApiRequestBuilder.create(context.applicationContext, level, null)
                .download(url)
                .setBodyParameter("email", email)
                .setBodyParameter("pin", pin)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        handleLoginResponse(result, 200, callback)
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onFailure(code, null)
                    }
                })
    }

    /**
     * Email counterpart of resetPhonePin against the same users/reset_pin endpoint; it sends email
     * where resetPhonePin sends phone.
     */
    fun resetEmailPin(code: String,
                      email:  String,
                      pin: String,
                      callback: ItemCallback<User2>)
    {
        val url = level.jsonUrl("users/reset_pin")

        ApiRequestBuilder.create(context.applicationContext, level, null)
                .download(url)
                .setBodyParameter("code", code)
                .setBodyParameter("email", email)
                .setBodyParameter("pin", pin)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        handleLoginResponse(result, 200, callback)
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onFailure(code, null)
                    }
                })
    }

    /**
     * Asks for an email confirmation to be sent. On failure, this is the one call in the class
     * that tries to turn the error message into a list of strings for the callback.
     */
    fun requestEmailConfirmation(email: String,
                                 callback: ItemCallback<Boolean>)
    {
        val url = level.jsonUrl("users/request_email_confirmation")

        ApiRequestBuilder.create(context.applicationContext, level, null)
                .download(url)
                .setBodyParameter("email", email)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        callback.onSuccess(200, true)
                    }

                    override fun onError(code: Int, message: String)
                    {
                        // If message is a JSON array such as ["taken"], errorList becomes a
                        // one-item list holding "taken". Plain text, or anything that parseArray
                        // or toStringList throws on, leaves it null, and the callback receives
                        // that null.
                        var errorList: List<String>? = null

                        try
                        {
                            errorList = JsonHelper.parseArray(message).toStringList()
                        }
                        catch(e: Exception)
                        {
                            // Ignored
                        }

                        callback.onFailure(code, errorList)
                    }
                })
    }

    /**
     * Requests a password reset for the email. Success reports true, and nothing local changes.
     */
    fun requestPasswordReset(email: String,
                             callback: ItemCallback<Boolean>)
    {
        val url = level.jsonUrl("users/request_reset_password")

        ApiRequestBuilder.create(context.applicationContext, level, null)
                .download(url)
                .setBodyParameter("email", email)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        callback.onSuccess(200, true)
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onFailure(code, null)
                    }
                })
    }

    /**
     * Signs in with only an external id and stores the session through handleLoginResponse.
     */
    fun loginExternal(id: String,
                      callback: ItemCallback<User2>)
    {
        val url = level.jsonUrl("users/external_auth")

        ApiRequestBuilder.create(context.applicationContext, level, null)
                .download(url)
                .setBodyParameter("external_id", id)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        handleLoginResponse(result, 200, callback)
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onFailure(code, null)
                    }
                })
    }

    /**
     * Same as loginExternal with a pin added, posted to users/external_pin_auth.
     */
    fun loginExternalPin(externalId: String,
                         pin: String,
                         callback: ItemCallback<User2>)
    {
        val url = level.jsonUrl("users/external_pin_auth")

        ApiRequestBuilder.create(context.applicationContext, level, null)
                .download(url)
                .setBodyParameter("external_id", externalId)
                .setBodyParameter("pin", pin)
                .setBodyParameter("device_id", PreferenceStore.getDeviceId(context))
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        handleLoginResponse(result, 200, callback)
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onFailure(code, null)
                    }
                })
    }

    /**
     * Fetches the identity token synchronously: get() on the response future blocks the calling
     * thread until the request finishes, and its failures surface as the declared exceptions. It
     * returns null when no user is signed in, when the response holds an exception, or when the
     * status is anything but 200.
     */
    @Throws(ExecutionException::class, InterruptedException::class)
    fun fetchCognitoIdentity(): IdentityToken?
    {
        val user = currentUser() ?: return null

        val url = level.jsonUrl(String.format("users/%s/cognito_identity", user.id))

        val response = ApiRequestBuilder.create(context, level, user)
                .get(url)
                .asString()
                .withResponse()
                .get() as Response<String>

        var token: IdentityToken? = null

        // Both checks are needed. exception covers a request that failed outright, and the status
        // check rejects a completed request that returned, for example, 401.
        if (response.exception == null && response.headers.code() == 200)
        {
            val json = JsonHelper.parseObject(response.result as String)

            token = IdentityToken(json)
        }

        return token
    }

    /** currentUser under the names the user profile, the forum and the pictionary's lobby call. */
    fun getCurrentUser(): User2? = currentUser()

    /**
     * Another alias of currentUser with no extra logic.
     */
    fun getUser(): User2? = currentUser()

    /**
     * Returns the stored user for this level's identity only when getHasReg is true. No identity,
     * or a stored user failing that check, both give null, which most methods above treat as not
     * signed in.
     */
    fun currentUser(): User2?
    {
        // hasAttendeeIdentity holds the stored id itself, not a flag; the initial null is
        // overwritten on the next line.
        var hasAttendeeIdentity: String? = null

        hasAttendeeIdentity = PreferenceStore.getAttendeeIdentity(context, level)

        if (hasAttendeeIdentity != null) {
            val attendeeIdentity = findStoredUser(hasAttendeeIdentity)

            if (attendeeIdentity.getHasReg()) {
                return attendeeIdentity
            }
        }

        return null
    }

    /**
     * Like currentUser, but without the getHasReg check, so it can return a user that currentUser
     * would reject. It gives null only when no identity is stored.
     */
    fun storedUser(): User2?
    {
        val hasIdentity = PreferenceStore.getAttendeeIdentity(context, level)

        return hasIdentity?.let { findStoredUser(it) }
    }

    /** fetchFbToken under the name the pictionary's start screen calls it by. */
    fun getFirebaseToken(callback: ResultCallback<String>) = fetchFbToken(callback)

    /**
     * Fetches a token for the signed-in user from users/<id>/fb_token and passes on the token
     * string. Unlike most methods here, failures, including having no user, report an empty list
     * rather than null.
     */
    fun fetchFbToken(callback: ResultCallback<String>)
    {
        val user = currentUser()

        if (user == null)
        {
            callback.onError(emptyList())
            return
        }

        val url = level.jsonUrl("users/${user.id}/fb_token")

        ApiRequestBuilder.create(context.applicationContext, level, user)
                .get(url)
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        val tokenObj = JsonHelper.parseObject(result)

                        // The org.json getString requires the key; a reply without token makes it
                        // throw a JSONException.
                        val token = tokenObj.getString("token")

                        callback.onSuccess(token)
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onError(emptyList())
                    }
                })
    }

    /**
     * Lists the live sessions of the given user as an OrganizationList parsed from a JSON array.
     * The user passed in authenticates the request, and the URL carries no user id.
     */
    fun fetchLiveSessions(user: User2,
                          callback: ResultCallback<OrganizationList>)
    {
        val url = level.jsonUrl("users/my_live_sessions")

        ApiRequestBuilder.create(context.applicationContext, level, user)
                .get(url)
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        callback.onSuccess(OrganizationList(JsonHelper.parseArray(result)))
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onError(emptyList())
                    }
                })
    }

    /**
     * Loads any user by id while authenticated as the signed-in user. Unlike fetchCurrentUser, it
     * stores nothing, so the result leaves the session untouched.
     */
    fun fetchUserById(userId: String, callback: ResultCallback<User2>)
    {
        val user = currentUser()

        if (user == null)
        {
            callback.onError(null)

            return
        }

        val url = level.jsonUrl(String.format("users/%s", userId))

        ApiRequestBuilder.create(context, level, user)
                .get(url)
                .asString()
                .withResponse()
                .setCallback(object: ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        callback.onSuccess(User2(JsonHelper.parseObject(result)))
                    }

                    override fun onError(code: Int, message: String) {
                        callback.onError(null)
                    }
                })
    }

    /**
     * Loads the slots of another user while authenticated as the signed-in one: the URL takes
     * user's id, and the request uses loggedInUser. If either is null it fails at once with a null
     * error list, and can_book=true is always sent as a query.
     */
    fun fetchSlots(user: User2?, callback: ResultCallback<SlotList>)
    {
        val loggedInUser = currentUser()

        if (loggedInUser == null)
        {
            callback.onError(null)
            return
        }

        if (user == null)
        {
            callback.onError(null)
            return
        }

        val url = level.jsonUrl("users/${user.id}/slots")

        ApiRequestBuilder.create(context, level, loggedInUser)
                .download(url)
                .addQuery("can_book", "true")
                .asString()
                .withResponse()
                .setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String)
                    {
                        // The reply is read as a JSON array and wrapped in a SlotList, and any
                        // error reaches the callback as null.
                        callback.onSuccess(SlotList(JsonHelper.parseArray(result)))
                    }

                    override fun onError(code: Int, message: String)
                    {
                        callback.onError(null)
                    }
                })
    }
}
