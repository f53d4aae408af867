/*
 * Shows a themed, filterable list of user cards for one ranking feature, highlights the signed-in
 * user, and varies each card's layout by whether the user has a standing and whether the feature
 * shows points. onBindViewHolder first resets every optional section to a default. It then applies
 * one of four standing/clickable branches through the small show and hide helpers, and bindPoints
 * and bindLevel fill in the text and badge. Each holder applies fixed colours once when created
 * and remembers its bound user. The highlight reset and the click handler opening the user modal
 * both rely on that user.
 */
package app.ranking
import app.ids.ViewIds

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import app.feature.UserService
import agency.tango.android.avatarview.loader.PicassoLoader
import app.ui.base.BaseViewHolder
import app.ui.base.ThemeHelper
import app.util.AuthGuard
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import io.aida.plato.activities.connects.UserModalActivity
import io.aida.plato.models.Network
import io.aida.plato.models.LevelItem
import io.aida.plato.models.User2
import io.aida.plato.models.UserList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class UserLeaderboardAdapter(
    private val context: Context,
    private val users: UserList,
    private val level: OrganisationLevel,
    featureId: String,
    private val showPoints: Boolean
) : RecyclerView.Adapter<UserLeaderboardAdapter.UserViewHolder>() {

    /**
     * Set in init when signed in at that moment, or on the first bind after a later sign-in.
     */
    private var currentUser: User2? = null
    /**
     * Working list; filter replaces it with a copy or a name-search result, and
     * notifyDataSetChanged redraws every row.
     */
    private var filteredUsers: UserList? = users.copy()
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val styler: ThemeHelper = ThemeHelper(context, level)
    private val appConfig: Network = level.openCache(context).cachedOrganisation
    /**
     * The !! makes construction throw when the feature id is missing from the cached organisation.
     */
    private val featureSettings: RankingSettings =
        RankingSettings(appConfig.getFeatureById(featureId)!!.config)
    /**
     * This value only picks the layout branch in onBindViewHolder and is taken from the feature's
     * points setting. The showPoints constructor argument separately decides monthly versus total
     * points in bindPoints. Card clicks are wired in UserViewHolder regardless of this value.
     */
    private val clickable: Boolean = featureSettings.isShowPoints

    init {
        // Looked up only when signed in; otherwise it stays null until a bind finds a signed-in
        // session.
        AuthGuard.ifLoggedIn(context, level) {
            currentUser = UserService(context, level).currentUser()
        }
    }

    private val avatarLoader = PicassoLoader()

    override fun getItemCount(): Int {
        return filteredUsers!!.size
    }

    fun filter(text: String) {

        // Empty text restores a full copy; any other text keeps only users matching by name.
        filteredUsers =
            if (StringUtils.isEmpty(text)) users.copy() else users.searchByName(text)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {

        val user = filteredUsers!!.get(position)

        // Highlight the signed-in user's card; a recycled card that showed them gets its default styling back
        if (AuthGuard.isLoggedIn(context, level)) {
            // currentUser is loaded here when sign-in happened after the adapter was constructed.
            if (currentUser == null) {
                currentUser = UserService(context, level).currentUser()
            }
            // Compared by id, so a different User2 instance for the same person still gets the
            // highlight.
            if (user.id == currentUser!!.id) {
                holder.cardView.setBackgroundColor(styler.accentTextColor)
                holder.itemView.findViewById<TextView>(ViewIds.name)
                    .setTextColor(styler.backgroundColor)
                holder.itemView.findViewById<TextView>(ViewIds.rank)
                    .setTextColor(styler.backgroundColor)
            } else if (holder.user != null && holder.user!!.id == currentUser!!.id) {
                styler.styleCardWithAccentText(
                    holder.cardView,
                    listOf(
                        holder.itemView.findViewById<TextView>(ViewIds.name),
                        holder.itemView.findViewById<TextView>(ViewIds.rank)
                    ),
                    ArrayList()
                )
            }
        }


        // Assigned after the highlight check so that check can still see the previous occupant;
        // the click handler reads this value.
        holder.user = user

        val standing = user.standing

        holder.itemView.findViewById<TextView>(ViewIds.name).text = user.firstName
        val rankLabel = holder.itemView.findViewById<TextView>(ViewIds.rank)
        // Uses the stored rank when present, else the one-based position: a null rank at position
        // 4 shows 5.
        rankLabel.text = user.rank?.toString() ?: (position + 1).toString()

        avatarLoader.loadImage(
            holder.itemView.findViewById<AvatarView>(ViewIds.avatar),
            user.photoUrl,
            user.firstName
        )

        // Resets to the full layout before branching: stats row, points, bar, avatar and title
        // shown, card layout hidden. Recycled cards otherwise keep the last bind's visibility.
        holder.itemView.findViewById<View>(ViewIds.statsRow).visibility = View.VISIBLE
        hideCardLayout(holder)
        showStats(holder)
        showAvatarAndTitle(holder)

        // No standing and clickable: only the card layout with points stays visible, so a user
        // with no level and 40 points shows just that points block beside name, rank and avatar.
        if (standing == null && clickable) {
            hideAvatarAndTitle(holder)
            hideStats(holder)
            showCardLayout(holder)
            bindPoints(holder, user)
        }

        // No standing and not clickable: the level avatar, title and all stats are hidden, leaving
        // name, rank and avatar.
        if (standing == null && !clickable) {
            hideAvatarAndTitle(holder)
            hideStats(holder)
        }

        // Standing and clickable: the full default layout stays, with the level badge, title and
        // points filled in.
        if (standing != null && clickable) {
            bindLevel(holder, standing)
            bindPoints(holder, user)
        }

        // Standing and not clickable: stats are hidden and the level is shown; points are neither
        // bound nor visible.
        if (standing != null && !clickable) {
            hideStats(holder)
            bindLevel(holder, standing)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val itemView = inflater.inflate(R.layout.user_leaderboard_card, parent, false)
        return UserViewHolder(itemView)
    }

    inner class UserViewHolder(val cardView: View) : BaseViewHolder(cardView) {

        var user: User2? = null

        init {

            // Reads holder.user at click time, so the modal gets whichever user was last bound
            // into this card.
            cardView.setOnClickListener {

                val intent = Intent(context, UserModalActivity::class.java)
                val builder = IntentExtrasBuilder(intent)
                    .putLevel(level)
                builder.putString("user", user!!.toString()).applyExtras()
                context.startActivity(intent)
            }

            applyColors()
        }

        /**
         * Fixed colours applied once per holder. onBindViewHolder changes only the name, rank and
         * card background for the highlight, and restores them with styleCardWithAccentText.
         */
        fun applyColors() {
            styler.styleCardWithAccentText(
                cardView,
                listOf(
                    itemView.findViewById<TextView>(ViewIds.name),
                    itemView.findViewById<TextView>(ViewIds.rank)
                ),
                ArrayList()
            )

            itemView.findViewById<View>(ViewIds.statsRow).setBackgroundColor(styler.whiteColor)
            itemView.findViewById<View>(ViewIds.cardBackground)
                .setBackgroundColor(styler.accentTextColor)
            itemView.findViewById<TextView>(ViewIds.points)
                .setTextColor(styler.whiteColor)
            val statsBar = itemView.findViewById<View>(ViewIds.statsBar)
            (statsBar.background as GradientDrawable)
                .setColor(styler.darkScrimColor)
            // Alpha applies to the view as a whole, so the scrim fill of the stats bar, and below
            // the white fill of the avatar background, show as faint overlays at 0.2.
            statsBar.alpha = 0.2f

            val avatarBackground = itemView.findViewById<View>(ViewIds.avatarBackground)
            (avatarBackground.background as GradientDrawable)
                .setColor(styler.whiteColor)
            avatarBackground.alpha = 0.2f

            itemView.findViewById<TextView>(ViewIds.title)
                .setTextColor(styler.whiteColor)

            itemView.findViewById<TextView>(ViewIds.points).alpha = 1f
            val backgroundColor = styler.accentTextColor
            val cardLayout = itemView.findViewById<RelativeLayout>(ViewIds.cardLayout)
            (cardLayout.background as GradientDrawable)
                .setColor(backgroundColor)
            itemView.findViewById<TextView>(ViewIds.pointsSecondary)
                .setTextColor(styler.backgroundColor)
        }
    }

    private fun hideCardLayout(holder: UserViewHolder) {
        holder.itemView.findViewById<RelativeLayout>(ViewIds.cardLayout).visibility = View.GONE
    }

    private fun hideStats(holder: UserViewHolder) {
        holder.itemView.findViewById<View>(ViewIds.statsRow).visibility = View.GONE
        holder.itemView.findViewById<TextView>(ViewIds.points).visibility = View.GONE
        holder.itemView.findViewById<View>(ViewIds.statsBar).visibility = View.GONE
    }


    /**
     * Also hides statsRow, which showAvatarAndTitle does not restore; the explicit reset at the
     * start of onBindViewHolder brings it back.
     */
    private fun hideAvatarAndTitle(holder: UserViewHolder) {
        holder.itemView.findViewById<View>(ViewIds.avatarBackground).visibility = View.GONE
        holder.itemView.findViewById<CircleImageView>(ViewIds.titleAvatar).visibility = View.GONE
        holder.itemView.findViewById<TextView>(ViewIds.title).visibility = View.GONE
        holder.itemView.findViewById<View>(ViewIds.statsRow).visibility = View.GONE
    }

    private fun showCardLayout(holder: UserViewHolder) {
        holder.itemView.findViewById<RelativeLayout>(ViewIds.cardLayout).visibility = View.VISIBLE
    }

    private fun showStats(holder: UserViewHolder) {
        holder.itemView.findViewById<TextView>(ViewIds.points).visibility = View.VISIBLE
        holder.itemView.findViewById<View>(ViewIds.statsBar).visibility = View.VISIBLE
    }

    private fun showAvatarAndTitle(holder: UserViewHolder) {
        holder.itemView.findViewById<View>(ViewIds.avatarBackground).visibility = View.VISIBLE
        holder.itemView.findViewById<CircleImageView>(ViewIds.titleAvatar).visibility = View.VISIBLE
        holder.itemView.findViewById<TextView>(ViewIds.title).visibility = View.VISIBLE
    }

    /**
     * showPoints picks monthlyPoints or points. The main and secondary views both get the same
     * text and a spoken label such as "With 40 points", because which one is visible depends on
     * the branch taken.
     */
    private fun bindPoints(holder: UserViewHolder, user: User2) {
        if (showPoints) {
            holder.itemView.findViewById<TextView>(ViewIds.pointsSecondary).text =
                user.monthlyPoints.toString()
            holder.itemView.findViewById<TextView>(ViewIds.points).text =
                user.monthlyPoints.toString()
            holder.itemView.findViewById<TextView>(ViewIds.points).contentDescription =
                "With " + user.monthlyPoints + " points"
            holder.itemView.findViewById<TextView>(ViewIds.pointsSecondary).contentDescription =
                "With " + user.monthlyPoints + " points"
        } else {
            holder.itemView.findViewById<TextView>(ViewIds.pointsSecondary).text =
                user.points.toString()
            holder.itemView.findViewById<TextView>(ViewIds.points).text = user.points.toString()
            holder.itemView.findViewById<TextView>(ViewIds.points).contentDescription =
                "With " + user.points + " points"
            holder.itemView.findViewById<TextView>(ViewIds.pointsSecondary).contentDescription =
                "With " + user.points + " points"
        }
    }

    /**
     * Tints the badge background with the standing's colour string as parsed by the styler, and
     * loads the level image into titleAvatar asynchronously through Picasso. It also sets the
     * title text with a spoken "At Level" label.
     */
    private fun bindLevel(holder: UserViewHolder, standing: LevelItem) {
        val badge = holder.itemView.findViewById<RelativeLayout>(ViewIds.badge)
        val background = badge.background as GradientDrawable

        background.setColor(styler.parseColor(standing.color))
        Picasso.get().load(standing.imageUrl)
            .into(holder.itemView.findViewById<CircleImageView>(ViewIds.titleAvatar))
        holder.itemView.findViewById<TextView>(ViewIds.title).text = standing.title
        holder.itemView.findViewById<TextView>(ViewIds.title).contentDescription =
            "At Level " + standing.title
    }
}
