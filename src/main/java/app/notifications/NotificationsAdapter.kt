/*
 * Binds a filtered list of activity summaries to notification cards and opens the linked content
 * when a card is tapped. Theme colours, tinted icons, a seen-item store and a locale-aware
 * relative time formatter are set up once in the constructor and shared by every row.
 * onBindViewHolder picks the icon, avatar, summary sentence and badge colour by the summary's
 * kind, and dims a card when the seen store holds that same summary. onItemClick writes the tapped
 * summary to that store, asks for the row to be rebound so it dims, then starts a post or feature
 * screen from the link.
 */
package app.notifications

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.avatar.AvatarLoader
import app.feature.ItemFeature
import app.feed.BaseFilterAdapter
import app.feed.EndlessScrollListener
import app.json.JsonObjectBuilder
import app.feed2.PostConfig
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import app.util.UiUtils
import app.config.AppConfig as Config
import app.config.OrganisationLevel
import io.aida.plato.activities.posts.PostModalActivity
import io.aida.plato.models.ActivitySummary
import io.aida.plato.models.ItemNotification
import io.aida.plato.models.Network
import io.aida.plato.models.Notification2
import io.aida.plato.models.NotificationList
import io.aida.plato.models.User2
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import org.json.JSONException
import org.json.JSONObject
import org.ocpsoft.prettytime.PrettyTime

class NotificationsAdapter(private val context: Context, private val level: OrganisationLevel, private val featureId: String, myNotifications: NotificationList, listener: EndlessScrollListener, private val localiser: StringResolver, layout: View) : BaseFilterAdapter<ActivitySummary, NotificationsAdapter.NotificationViewHolder>(context, level, myNotifications, listener, layout) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val cardStyles = ThemeHelper(context, level)

    /**
     * Cached organisation read in init; the feature named by featureId must exist in it, or the !!
     * lookup throws while the adapter is being built.
     */
    private val appData: Network

    /**
     * Holds the records written by onItemClick; onBindViewHolder compares the stored notification
     * with the bound summary to decide dimming.
     */
    private val seenTracker: ItemFeature
    private val timeFormatter: PrettyTime

    private val avatarLoader = AvatarLoader()

    /**
     * Tinted once here rather than per bind, so every row of a kind shares the same bitmap.
     */
    private val likeIcon: Bitmap
    private val commentIcon: Bitmap
    private val boltIcon: Bitmap

    init {

        appData = level.openCache(context).cachedOrganisation
        PostConfig(appData.getFeatureById(featureId)!!.config)
        likeIcon = UiUtils.getTintedBitmap(context, R.drawable.like_filled, cardStyles.getPrimaryTextColor())
        commentIcon = UiUtils.getTintedBitmap(context, R.drawable.comments_filled, cardStyles.getSubtleTextColor())
        boltIcon = UiUtils.getTintedBitmap(context, R.drawable.lightningbolt_selected, cardStyles.getBackgroundColor())

        seenTracker = ItemFeature(context, featureId, level)
        val locale = Config.getLocale(context, level)
        timeFormatter = PrettyTime().setLocale(locale)
    }

    /**
     * Position indexes the filtered list, not the full list; position and summary are kept on the
     * holder because the click listener reads them later.
     */
    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val myNotification: ActivitySummary = filtered()[position]
        holder.boundPosition = position
        holder.notification = myNotification

        // A stored record dims the card only if its notification equals this summary, so a changed
        // summary under the same key shows at full alpha again; undim is needed because recycled
        // holders keep the alpha of their last row.
        val notification = seenTracker.findItem(myNotification.kindKey)
        if (notification == null || notification.notification != myNotification) {
            holder.undim()
        } else {
            holder.dim()
        }


        holder.time.text = timeFormatter.format(myNotification.time)

        if (myNotification.isKindOne) {
            holder.iconView.setImageBitmap(likeIcon)
            holder.name.text = likeSummary(myNotification)
            // Assumes at least one liker for this kind; an empty list makes the index throw after
            // likeSummary has already returned an empty name.
            val user: User2 = myNotification.topLikers[0]!!
            avatarLoader.load(holder.avatarView, user.photoUrl, user.firstName)
            (holder.badgeView.background as GradientDrawable).setColor(UiUtils.withAlpha(cardStyles.getSecondaryColor(), 1.0f))
        } else if (myNotification.isKindTwo) {
            holder.iconView.setImageBitmap(commentIcon)
            val user: User2 = myNotification.topCommenters[0]
            avatarLoader.load(holder.avatarView, user.photoUrl, user.firstName)
            holder.name.text = commentSummary(myNotification)
            (holder.badgeView.background as GradientDrawable).setColor(UiUtils.withAlpha(cardStyles.getSurfaceColor(), 1.0f))
        } else if (myNotification.isKindThree) {
            holder.iconView.setImageBitmap(boltIcon)
            val user: User2 = myNotification.topPosters[0]
            avatarLoader.load(holder.avatarView, user.photoUrl, user.firstName)
            holder.name.text = postSummary(myNotification)
            (holder.badgeView.background as GradientDrawable).setColor(UiUtils.withAlpha(cardStyles.getAccentTextColor(), 1.0f))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        // attachToRoot is false so the row gets the parent's layout params while the RecyclerView
        // stays in charge of adding it.
        val view = inflater.inflate(R.layout.my_notificaion_card, parent, false)
        return NotificationViewHolder(view)

    }

    /**
     * Text is appended only when present, as : "text". With three listed commenters and
     * mentionersCount 5 the result is "A, B & 3 others commented"; two listed and a count of 2
     * gives "A & B commented".
     */
    private fun commentSummary(s: ActivitySummary): String {
        if (s.topCommenters.size == 0) return ""
        val m: String = if (StringUtils.isPresent(s.text)) " : \"${s.text}\"." else ""

        if (s.topCommenters.size == 1) {
            return s.topCommenters[0].fullName + " " + localiser.getString("my_notifications.labels.commented") + m
        }

        // Both the listed size and the total count must be 2; two listed out of a larger total
        // falls through to the "& N others" form.
        if (s.topCommenters.size == 2 && s.mentionersCount == 2) {
            return s.topCommenters[0].fullName + " & " + s.topCommenters[1].fullName + " " + localiser.getString("my_notifications.labels.commented") + m
        }

        val rest = s.mentionersCount - 2
        return s.topCommenters[0].fullName + ", " + s.topCommenters[1].fullName + " & " + rest + " " + localiser.getString("my_notifications.labels.others") + " " + localiser.getString("my_notifications.labels.commented") + m

    }

    /**
     * Same shape as commentSummary but counted by likersCount and using the single or plural likes
     * label; likersCount 4 with two listed gives rest = 2.
     */
    private fun likeSummary(s: ActivitySummary): String {

        if (s.topLikers.size == 0) return ""
        val m: String = if (StringUtils.isPresent(s.text)) " : \"${s.text}\"." else ""

        if (s.topLikers.size == 1) {
            return s.topLikers[0].fullName + " " + localiser.getString("my_notifications.labels.likes_one") + m
        }

        if (s.topLikers.size == 2 && s.likersCount == 2) {
            return s.topLikers[0].fullName + " & " + s.topLikers[1].fullName + " " + localiser.getString("my_notifications.labels.likes_many") + m
        }

        val rest = s.likersCount - 2
        return s.topLikers[0].fullName + ", " + s.topLikers[1].fullName + " & " + rest + " " + localiser.getString("my_notifications.labels.others") + " " + localiser.getString("like_likers.labels.more") + m
    }

    /**
     * Unlike the other summaries, the text is always appended, and two or more posters give "A, B
     * & others" with no count.
     */
    private fun postSummary(u: ActivitySummary): String = when {
        u.topPosters.size == 0 -> ""
        u.topPosters.size == 1 -> u.topPosters[0].fullName + " " + localiser.getString("my_notifications.labels.new_post") + " " + u.text + "."
        else -> u.topPosters[0].fullName + ", " + u.topPosters[1].fullName + " & " + localiser.getString("my_notifications.labels.others") + " " + localiser.getString("my_notifications.labels.new_post") + " " + u.text + "."
    }

    /**
     * Does nothing when the summary has no link; otherwise the summary is marked seen before any
     * navigation, so links of neither type are still marked but open nothing.
     */
    private fun onItemClick(view: NotificationViewHolder, adapter: NotificationsAdapter, v: View) {
        val n = view.notification
        val link = n!!.link


        if (link != null) {
            try {
                // The stored record copies the summary by parsing its toString output as JSON,
                // keyed by feature id and the summary's kindKey.
                val itemId = JsonObjectBuilder().putString("feature_id", adapter.featureId)
                        .putString("item_id", n.kindKey.toString())
                        .putObject("my_notification", JSONObject(view.notification!!.toString()))
                        .build()

                adapter.seenTracker.storeItemWithFlag(ItemNotification(itemId), true)
                // Rebinding the row makes onBindViewHolder find the new record and dim the card.
                adapter.notifyItemChanged(view.boundPosition)
            } catch (e: JSONException) {
                // A summary whose toString is not valid JSON ends up here and crashes the click as
                // an unchecked exception.
                throw RuntimeException(e)
            }

            if (link.isTypeP) {
                val intent = Intent(adapter.context, PostModalActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                // For post links the link's host is passed as the feature id and its path as the
                // item id.
                IntentExtrasBuilder(intent)
                        .putLevel(adapter.level)
                        .putString("feature_id", link.host)
                        .putString("item_id", link.path)
                        .applyExtras()
                adapter.context.startActivity(intent)
            } else if (link.isTypeF) {
                val intent = Notification2.createTargetIntent(adapter.context, link, adapter.level, null, false)
                adapter.context.startActivity(intent)
            }
        }
    }

    /**
     * Inner so it can reach cardStyles and onItemClick; the listener is set once per holder and
     * reads whatever summary was bound last, so recycled holders act on their current row.
     */
    inner class NotificationViewHolder(private val view: View) : BaseViewHolder(view) {

        val avatarView: AvatarView = view.findViewById(R.id.image)
        val time: TextView = view.findViewById(R.id.time)
        val name: TextView = view.findViewById(R.id.name)
        val iconView: ImageView = view.findViewById(R.id.icon)
        private val separatorView: View = view.findViewById(R.id.card_separator)
        val badgeView: View = view.findViewById(R.id.badge)

        var boundPosition: Int = 0
        var notification: ActivitySummary? = null

        init {

            view.setOnClickListener { clicked -> onItemClick(this, this@NotificationsAdapter, clicked) }
            applyStyle()
        }

        fun dim() {
            view.alpha = 0.8f
        }

        fun undim() {
            view.alpha = 1f
        }

        /**
         * Runs once when the holder is created; the badge gets a 20% alpha secondary colour here,
         * which onBindViewHolder replaces with a full-alpha colour for each of the three kinds.
         */
        fun applyStyle() {
            cardStyles.styleCardWithAccentText(view, listOf(name, time), ArrayList())
            separatorView.setBackgroundColor(cardStyles.getAccentTextColor())
            (badgeView.background as GradientDrawable).setColor(UiUtils.withAlpha(cardStyles.getSecondaryColor(), 0.2f))
        }
    }

}
