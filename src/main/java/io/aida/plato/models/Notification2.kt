/*
 * Turns a notification JSON object into a feed item, and its companion posts system notifications
 * whose tap opens the matching screen. Fields are read once, at construction, with defaults;
 * ordering and equality use the updated time, newest first. showNotification parses the action
 * link, handles conversation links first, then asks createTargetIntent for a screen. A null answer
 * falls back to the level's home launch intent; otherwise buildPendingIntent puts the screen on a
 * back stack from buildTaskStack. It then builds the notification with an optional big picture,
 * creates the channel and a per-organisation group summary, and posts them.
 */
package io.aida.plato.models

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import app.config.AppConfig
import app.config.OrganisationLevel
import app.config.PreferenceStore
import app.feature.ConversationRepository
import app.feature.OrganisationRepository
import app.feed.FeedItem
import json.JsonHelper
import app.json.Json
import app.json.JsonObjectBuilder
import app.ui.base.ThemeHelper
import app.util.IntentExtrasBuilder
import app.util.SafeRunner
import app.util.StringUtils
import io.aida.plato.Plato
import io.aida.plato.activities.agenda.SessionQuestionsModalActivity
import io.aida.plato.activities.chats.ConversationIdHolder
import io.aida.plato.activities.chats.ConversationModalActivity
import io.aida.plato.activities.my_calendar.ConfirmMeetingModalActivity
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.activities.navigation.FeatureModalActivity
import io.aida.plato.activities.posts.CommentsModalActivity
import io.aida.plato.activities.posts.PostModalActivity
import io.aida.plato.activities.posts.TimelineItemModalActivity
import io.aida.plato.activities.splash.FirstTimeDownloadActivity
import io.aida.plato.activities.workforce.reports.excel.JobReportModalActivity
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import io.sentry.Sentry
import io.sentry.SentryEvent
import org.json.JSONObject
import java.util.Date
import de.greenrobot.event.EventBus
import com.squareup.picasso.Picasso

/**
 * The feed getters below map onto the parsed fields under other names: getName returns the video
 * URL, getKind the comment count, getSettings the top likers and getCountValue the like count.
 */
class Notification2(jsonObject: JSONObject) : JsonModel(jsonObject.toString()), Rankable2,
    IdentityHolder, Comparable<Rankable2>, FeedItem,
    StringPredicate {

    /**
     * The !! makes construction throw NullPointerException when the id lookup yields null; most
     * other fields fall back to "", false or null.
     */
    private val identifier = Json.INSTANCE.getStringOrNull(jsonObject, "id")!!
    val text = Json.INSTANCE.getStringOr(jsonObject, "text", "")
    val title = Json.INSTANCE.getStringOr(jsonObject, "title", "")
    private val image = Json.INSTANCE.getStringOrNull(jsonObject, "image_url")
    override fun getImageUrl(): String? = image
    private val videoUrl = Json.INSTANCE.getStringOrNull(jsonObject, "video_url")
    val actionUrl = Json.INSTANCE.getStringOrNull(jsonObject, "action_url")
    val linkUrl = Json.INSTANCE.getStringOr(jsonObject, "link_url", "")
    val logoUrl = Json.INSTANCE.getStringOrNull(jsonObject, "logo_url")
    val actionText = Json.INSTANCE.getStringOrNull(jsonObject, "action_text")
    val badgeColor = Json.INSTANCE.getStringOrNull(jsonObject, "badge_color")
    val badgeText = Json.INSTANCE.getStringOr(jsonObject, "badge_text", "")
    /**
     * getUpdatedAt exposes time, while getCreatedAt2, which compareTo and equals use, exposes
     * updatedTime.
     */
    private val time = Json.INSTANCE.getEpochDate(jsonObject, "time")
    private val updatedTime = Json.INSTANCE.getEpochDate(jsonObject, "updated_time")
    val pinned = Json.INSTANCE.getBooleanOr(jsonObject, "is_pinned", false)

    private val topLikers = UserList(JsonHelper.getArrayOrEmpty(jsonObject, "top_likers"))

    /**
     * A missing likes object is replaced by one with count 0, so Tally gets that object instead of
     * a missing value.
     */
    private val likes =
        Tally(JsonHelper.getObjectOr(
            jsonObject,
            "likes",
            JsonObjectBuilder().putInt("count", 0).build()
        )
        )

    /**
     * Defaults apply at two levels: no comments object, or one without count, both give 0.
     */
    private val commentCount = JsonHelper.getIntOr(
        JsonHelper.getObjectOr(
            jsonObject,
            "comments",
            JsonObjectBuilder().putInt("count", 0).build()
        ), "count", 0)

    override fun getCreatedAt2(): Date {
        return updatedTime
    }

    override fun getSettings(): UserList? {
        return topLikers
    }

    /**
     * Returns the launcher icon's resource id, not a tally.
     */
    override fun getCount(): Int? {
        return R.mipmap.ic_launcher
    }

    override fun getCountValue(): Int {
        return likes.count
    }

    override fun getTitle2(): String {
        // An empty title is shown as the fixed text "Notification".
        return if (StringUtils.isEmpty(title)) "Notification" else title
    }

    override fun getSubtitle(): String {
        // Every notification has the same subtitle, the TypeName constant.
        return TypeName
    }

    override fun getUpdatedAt(): Date? {
        return time
    }

    override fun getKind(): Int {
        return commentCount
    }

    override fun getDescription(): String? {
        // Leading and trailing whitespace is trimmed on each call, while the text field itself
        // keeps it.
        return text.trim()
    }

    override fun getName(): String? {
        return videoUrl
    }

    /**
     * Both ids come from the required "id" field, so they are not null despite the nullable return
     * type.
     */
    override fun getId(): String? {
        return getIdentity()
    }

    override fun getIdentity(): String? {
        return identifier
    }

    /**
     * A new DeepLink is parsed from linkUrl on every read; an empty linkUrl gives null.
     */
    val link: DeepLink?
        get() {
            if (StringUtils.isNotEmpty(linkUrl)) {
                return DeepLink(linkUrl)
            }
            return null
        }

    /**
     * Sorts newest first. If this updated time is 10:00 and the other's is 11:00, before() is true
     * and the 1 places this after the other. Equal dates give 0.
     */
    override fun compareTo(anotherObj: Rankable2): Int {
        if (getCreatedAt2() == anotherObj.getCreatedAt2()) {
            return 0
        }
        return if (getCreatedAt2().before(anotherObj.getCreatedAt2())) 1 else -1
    }

    //items are equal when their dates compare as equal
    override fun equals(other: Any?): Boolean {
        // Any Rankable2 with the same date counts as equal, whatever its id or type.
        return if (other !is Rankable2) false else compareTo(other) == 0
    }

    override fun matches(filter: String): Boolean {
        // No filter, even an empty one, matches a notification, unlike the exhibitor and person
        // models.
        return false
    }

    /**
     * Holds the shared type name and the item limit of 100, plus the code that builds and posts
     * system notifications.
     */
    companion object NotificationHelper {
        private val TypeName = "Notification"
        private val MaxItems = 100

        fun getItemLimit(): Int {
            return MaxItems
        }

        fun getTypeName(): String {
            return TypeName
        }

        /**
         * Must run off the main thread when imageUrl is set, because the picture is loaded
         * synchronously. The hash of notificationId is the posted notification id, so a repeated
         * id replaces the earlier notification.
         */
        fun showNotification(
            context: Context, level: OrganisationLevel, title: String, message: String,
            imageUrl: String?, actionLink: String, extra: String?,
            notificationId: String
        ) {
            var deepLink: DeepLink? = null
            // An empty action link leaves deepLink null, which createTargetIntent turns into
            // either a first-time-download intent or null.
            if (StringUtils.isNotEmpty(actionLink)) {
                val link = DeepLink(actionLink)
                if (link.isTypeC) {
                    // For a conversation link whose host equals Plato.versionName while the app is
                    // resumed, nothing is counted, posted or shown.
                    if (link.host == Plato.versionName && Plato.isAppResumed) {
                        return
                    }
                    // Runs for every other conversation link, before the EventBus post and before
                    // any notification is built.
                    SafeRunner.runSafely {
                        ConversationRepository(context, level).incrementUnreadCount(link.host)
                    }
                    EventBus.getDefault().post(ConversationIdHolder(link.host))
                }
                deepLink = link
            }
            var pendingIntent: PendingIntent?
            val intent =
                createTargetIntent(context, deepLink, level, notificationId, track_push = true)
            //track push notification when the user clicked it
            if (intent == null) {
                // Fallback used when no screen matched: the level's home activity, told to forward
                // to "Lounge" on the event-home platform.
                val launchIntent = createLaunchIntent(
                    context,
                    level,
                    notificationId,
                    if (AppConfig.isEventHomePlatform) "Lounge" else null
                )
                // Every fallback shares request code 0, but each launch intent carries its
                // notification id as the action, so the PendingIntents of different notifications
                // stay distinct. FLAG_ONE_SHOT lets each one fire only once.
                pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    launchIntent,
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE,
                    Bundle()
                )
            } else {
                // A matched screen opens on top of the home activities; see buildTaskStack.
                pendingIntent = buildPendingIntent(context, level, intent, notificationId)
            }
            // Inside apply, this is the PendingIntent, which is used below as the content intent.
            pendingIntent?.apply {
                // The builder and the channel created below must use this same id for the
                // notification to land in that channel on API 26 and up.
                val channelId = context.packageName + "_default"

                val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                // BigTextStyle shows the whole message when expanded, and auto-cancel removes the
                // notification after a tap.
                val notificationBuilder: NotificationCompat.Builder =
                    NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.ic_stat_ic_notification)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                        .setStyle(
                            NotificationCompat.BigTextStyle()
                                .bigText(message)
                        )
                        .setAutoCancel(true)
                        .setColor(ThemeHelper(context, level).getSurfaceColor())
                        .setSound(soundUri)
                        .setGroup(level.organisationId)
                        .setContentIntent(this)
                // Picasso's get() loads the bitmap synchronously and refuses the main thread. Any
                // failure is reported to Sentry, and the text style stays.
                if (StringUtils.isNotEmpty(imageUrl)) {
                    try {
                        notificationBuilder.setStyle(
                            NotificationCompat.BigPictureStyle()
                                .bigPicture(Picasso.get().load(imageUrl).get())
                                .setSummaryText(message)
                        )
                    } catch (e: Exception) {
                        Sentry.captureEvent(SentryEvent(e))
                    }

                }
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Below API 23 only the notification itself is posted, without a group summary.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The channel is created on every call, before notify, so it exists on API
                        // 26 and up.
                        val chan1 = NotificationChannel(
                            channelId,
                            "All Notifications",
                            NotificationManager.IMPORTANCE_HIGH
                        )
                        notificationManager.createNotificationChannel(chan1)
                    }

                    // A summary with empty texts that shares the organisation's group key, so one
                    // organisation's notifications bundle together.
                    val groupSummary = NotificationCompat.Builder(context, channelId)
                        .setContentTitle("")
                        .setContentText("")
                        .setSubText("")
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setSmallIcon(R.drawable.ic_stat_ic_notification)
                        .setGroup(level.organisationId)
                        .setGroupSummary(true)
                        .build()

                    notificationManager.notify(
                        notificationId.hashCode(),
                        notificationBuilder.build()
                    )
                    // Posted under the hash of the organisation id, so each organisation keeps one
                    // summary, replaced with every new notification.
                    notificationManager.notify(
                        level.organisationId.hashCode(),
                        groupSummary
                    )
                } else
                    notificationManager.notify(
                        notificationId.hashCode(),
                        notificationBuilder.build()
                    )
            }
        }

        /**
         * Taking the request code from the hash of the notification id keeps the PendingIntents of
         * different notifications apart; FLAG_ONE_SHOT makes each usable once.
         */
        private fun buildPendingIntent(
            context: Context,
            level: OrganisationLevel,
            intent: Intent,
            notificationId: String
        ): PendingIntent {
            val stackBuilder = buildTaskStack(context, level, notificationId, intent)
            return stackBuilder.getPendingIntent(
                notificationId.hashCode(),
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        /**
         * Targets the level's home activity from AppConfig.homeActivityFor and adds tracking
         * extras; forwardTo is added as "forward_to" only when it is non-null.
         */
        private fun createLaunchIntent(
            context: Context,
            level: OrganisationLevel,
            notificationId: String,
            forwardTo: String?
        ): Intent {
            val config = AppConfig
            val intent = Intent(
                context, config.homeActivityFor(
                    context,
                    level
                )
            )
            // PendingIntent matching ignores extras but compares the action, so this keeps the
            // launch intents of different notifications distinct.
            intent.action =
                notificationId//the notification id doubles as the intent action
            IntentExtrasBuilder(intent)
                .putLevel(level)
                //important!! for tracking push notification
                .putString("notification_id", notificationId)
                .putBoolean("track_push", true)
                .apply {
                    if (config.isEventHomePlatform) {
                        putBoolean("hide_toolbar", true)
                        putBoolean("hide_status_bar", true)
                    }
                }
                .apply { if (forwardTo != null) putString("forward_to", forwardTo) }
                .applyExtras()
            return intent
        }

        /**
         * The stack runs from bottom to top: the default level's home when level differs, then
         * this level's home launch intent, then intent if given. Back from the target therefore
         * returns to this level's home, and then to the default one.
         */
        fun buildTaskStack(
            context: Context,
            level: OrganisationLevel,
            notificationId: String,
            intent: Intent?
        ): TaskStackBuilder {
            val stackBuilder = TaskStackBuilder.create(context)
            val config = AppConfig
            //Add the default level's home intent when opening another level
            if (level != config.defaultLevel) {
                // Carries only the default level, with no notification tracking extras.
                val homeIntent = Intent(
                    context, config.homeActivityFor(
                        context,
                        config.defaultLevel
                    )
                )
                IntentExtrasBuilder(homeIntent)
                    .putLevel(config.defaultLevel)
                    .applyExtras()
                stackBuilder.addNextIntent(homeIntent)
            }
            //Add home activity to task stack
            val launchIntent = createLaunchIntent(
                context,
                level,
                notificationId,
                null
            )
            // When level is the default one, this launch intent is index 0 and gets
            // FLAG_ACTIVITY_CLEAR_TOP below; otherwise the default home intent gets it.
            stackBuilder.addNextIntent(launchIntent)

            if (intent != null)
                stackBuilder.addNextIntent(intent)

            //make sure only one instance of homeactivity
            stackBuilder.editIntentAt(
                0
            ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            return stackBuilder
        }

        /**
         * Returns the screen for a deep link, or null. Outside the event-home platform, an
         * attendee with no stored identity is sent to first-time download whatever the link.
         * Otherwise the branches run in the order written, and the first matching type wins; a
         * null link, or one that matches no type, gives null. track_push is used only in the
         * first-time-download intent, while the other tracked branches put true.
         */
        fun createTargetIntent(
            context: Context,
            deepLink: DeepLink?,
            level: OrganisationLevel,
            notificationId: String?,
            track_push: Boolean
        ): Intent? {

            var destination: Intent? = null
            // The level's organisation cache backs the feature lookup for isTypeP links.
            val repository: OrganisationRepository = level.openCache(context)
            val organisation = repository.cachedOrganisation

            if (PreferenceStore.getAttendeeIdentity(
                    context,
                    level
                ) == null && !AppConfig.isEventHomePlatform
            ) {
                //user not setup yet. he will be redirected to first time download page
                destination = Intent(context, FirstTimeDownloadActivity::class.java)
                // CLEAR_TASK together with NEW_TASK starts first-time download in a fresh task.
                destination.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                IntentExtrasBuilder(destination)
                    .putLevel(level)
                    .putString("notification_id", notificationId)
                    .putBoolean("track_push", track_push)
                    .applyExtras()
            } else {
                if (deepLink != null) {

                    if (deepLink.isTypeP) {
                        // An unknown feature id in the link's host makes the whole call return
                        // null, so showNotification falls back to the home launch intent.
                        val feature = repository.cachedOrganisation.getFeatureById(deepLink.host) ?: run {
                            return null
                        }
                        // Timeline features open the post directly, without notification_id or
                        // track_push extras.
                        if (feature.isType("Timeline")) {
                            destination = Intent(context, PostModalActivity::class.java)
                            destination!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            IntentExtrasBuilder(destination)
                                .putLevel(level)
                                .putString("feature_id", feature.id)
                                .putString("item_id", deepLink.path)
                                .applyExtras()
                        } else {
                            // Other features open the item by host and path, with tracking extras,
                            // and on the event-home platform they also hide the toolbar, the
                            // status bar and the close control.
                            destination = Intent(context, FeatureItemModalActivity::class.java)
                            destination!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            IntentExtrasBuilder(destination)
                                .putLevel(level)
                                .putString("notification_id", notificationId)
                                .putBoolean("track_push", true)
                                .putString("feature_id", deepLink.host)
                                .putString("item_id", deepLink.path)
                                .apply {
                                    if (AppConfig.isEventHomePlatform) {
                                        putBoolean("hide_toolbar", true)
                                        putBoolean("hide_status_bar", true)
                                        putBoolean("no_close", true)
                                    }
                                }
                                .applyExtras()
                        }
                    } else if (deepLink.isTypeL) {
                        // Session questions take the link's host as the feature and its path as
                        // the item.
                        destination =
                            Intent(context, SessionQuestionsModalActivity::class.java)
                        destination!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        IntentExtrasBuilder(destination)
                            .putLevel(level)
                            .putString("notification_id", notificationId)
                            .putBoolean("track_push", true)
                            .putString("feature_id", deepLink.host)
                            .putString("item_id", deepLink.path)
                            .applyExtras()
                    } else if (deepLink.isTypeB || deepLink.isTypeE) {
                        // Meeting links of both types carry the host as slot_request_id, with no
                        // tracking extras or flags.
                        destination =
                            Intent(context, ConfirmMeetingModalActivity::class.java)
                        val sloId = deepLink.host
                        IntentExtrasBuilder(destination)
                            .putLevel(level).putString("slot_request_id", sloId)
                            .applyExtras()
                    } else if (deepLink.isTypeJ) {
                        // The path carries the job report id.
                        destination = Intent(context, JobReportModalActivity::class.java)
                        IntentExtrasBuilder(destination)
                            .putLevel(level)
                            .putString("notification_id", notificationId)
                            .putBoolean("track_push", true)
                            .putString("feature_id", deepLink.host)
                            .putString("job_report_id", deepLink.path)
                            .applyExtras()
                    } else if (deepLink.isTypeC) {
                        // The host is the conversation id, the same value that showNotification
                        // counted as unread.
                        destination = Intent(context, ConversationModalActivity::class.java)
                        IntentExtrasBuilder(destination)
                            .putLevel(level)
                            .putString("notification_id", notificationId)
                            .putBoolean("track_push", true)
                            .putString("conversation_id", deepLink.host)
                            .applyExtras()
                    } else if (deepLink.isComments) {
                        // Comments links read the identity from path segment 0 and the feature
                        // from segment 3, typed as a Post.
                        destination = Intent(context, CommentsModalActivity::class.java)
                        IntentExtrasBuilder(destination)
                            .putLevel(level)
                            .putString("notification_id", notificationId)
                            .putBoolean("track_push", true)
                            .putString("identity", deepLink.pathSegment0)
                            .putString("feature_id", deepLink.pathSegment3)
                            .putString("type", Post.companion.typeName)
                            .applyExtras()
                    } else if (deepLink.isLike) {
                        // Like links read the item from path segment 0 and the feature from
                        // segment 2.
                        destination = Intent(context, TimelineItemModalActivity::class.java)
                        IntentExtrasBuilder(destination)
                            .putLevel(level)
                            .putString("notification_id", notificationId)
                            .putBoolean("track_push", true)
                            .putString("item_id", deepLink.pathSegment0)
                            .putString("feature_id", deepLink.pathSegment2)
                            .putString("type", Post.companion.typeName)
                            .applyExtras()
                    } else if (deepLink.isTypeF) {
                        // Opens a whole feature by the link's host.
                        destination = Intent(context, FeatureModalActivity::class.java)
                        IntentExtrasBuilder(destination)
                            .putLevel(level)
                            .putString("notification_id", notificationId)
                            .putBoolean("track_push", true)
                            .putString("feature_id", deepLink.host)
                            .applyExtras()
                    }
                }
            }
            // Null here means no target, which showNotification replaces with the home launch
            // intent.
            return destination
        }
    }
}
