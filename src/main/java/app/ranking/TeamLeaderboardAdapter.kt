/*
 * Shows a themed, filterable list of team cards for one ranking feature, and reads that feature's
 * settings from the cached organisation once, at construction. filter swaps the displayed list and
 * redraws every row. onCreateViewHolder inflates a card whose holder applies fixed colours once
 * and, when clickable, a click handler. onBindViewHolder fills in each team's name, rank, avatar
 * and points. The holder keeps the bound team, so its click handler opens the leaderboard modal
 * for whichever team the recycled card last showed.
 */
package app.ranking
import app.ids.ViewIds

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import agency.tango.android.avatarview.loader.PicassoLoader
import app.ui.base.BaseViewHolder
import app.ui.base.ThemeHelper
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import app.util.UiUtils
import io.aida.plato.activities.leaderboards.LeaderboardModalActivity
import io.aida.plato.models.Member
import io.aida.plato.models.Network
import io.aida.plato.models.PostList11
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class TeamLeaderboardAdapter(
    private val context: Context,
    private val teams: PostList11,
    private val level: OrganisationLevel,
    val featureId: String,
    val clickable: Boolean
) : RecyclerView.Adapter<TeamLeaderboardAdapter.TeamViewHolder>() {

    /**
     * Working list read by getItemCount and onBindViewHolder; it starts as a copy of all teams and
     * is replaced, not mutated, by filter.
     */
    private var filteredTeams: PostList11? = teams.copy()
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val styler: ThemeHelper = ThemeHelper(context, level)
    private val appConfig: Network = level.openCache(context).cachedOrganisation
    /**
     * The feature must exist in the cached organisation; if getFeatureById returns null, the !!
     * makes construction throw.
     */
    private val featureSettings: RankingSettings =
        RankingSettings(appConfig.getFeatureById(featureId)!!.config)
    private val showPoints = featureSettings.isShowPoints
    private val avatarLoader = PicassoLoader()
    /**
     * Tinted once per adapter and shared by every card's avatar image view in applyColors.
     */
    private val placeholderBitmap: Bitmap = UiUtils.getTintedBitmap(
        context,
        R.drawable.faqs_more,
        styler.accentTextColor
    )

    override fun getItemCount(): Int {
        return filteredTeams!!.size
    }

    fun filter(text: String) {

        // Blank text restores a full copy; other text keeps only teams matching by name, and ranks
        // renumber because onBindViewHolder derives them from position.
        filteredTeams =
            if (StringUtils.isEmpty(text)) teams.copy() else teams.searchByName(text)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: TeamViewHolder, position: Int) {

        val team = filteredTeams!![position]
        holder.team = team

        holder.itemView.findViewById<TextView>(ViewIds.name).text = team.name
        // Rank is the one-based position in the filtered list, not a stored value: if filtering
        // leaves only the third team, it shows 1.
        holder.itemView.findViewById<TextView>(ViewIds.rank).text = (position + 1).toString()
        avatarLoader.loadImage(
            holder.itemView.findViewById<AvatarView>(ViewIds.avatar),
            team.imageUrl,
            team.name
        )
        val badge = holder.itemView.findViewById<RelativeLayout>(ViewIds.badge)
        val background = badge.background as GradientDrawable
        // Replaces the accent colour applyColors gave the badge, so bound cards show the surface
        // colour.
        background.setColor(styler.surfaceColor)

        // Both branches set visibility explicitly because a recycled card keeps whatever the
        // previous bind left.
        if (showPoints) {
            holder.itemView.findViewById<RelativeLayout>(ViewIds.badge).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(ViewIds.points).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(ViewIds.points).text = team.points.toString()
            // Spoken label for accessibility; for example, 120 points reads as "With 120 points".
            holder.itemView.findViewById<TextView>(ViewIds.points).contentDescription =
                "With " + team.points + " points"
        } else {
            holder.itemView.findViewById<RelativeLayout>(ViewIds.badge).visibility = View.GONE
            holder.itemView.findViewById<TextView>(ViewIds.points).visibility = View.GONE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamViewHolder {
        val itemView = inflater.inflate(R.layout.team_leaderboard_card, parent, false)
        return TeamViewHolder(itemView)
    }

    inner class TeamViewHolder(private val view: View) : BaseViewHolder(view) {

        var team: Member? = null

        init {
            // clickable is fixed per adapter, so the listener and the indicator's visibility are
            // decided once, when each holder is created.
            if (clickable) {
                itemView.findViewById<ImageView>(ViewIds.avatarImage).visibility = View.VISIBLE
                itemView.setOnClickListener {
                    val intent = Intent(context, LeaderboardModalActivity::class.java)
                    // The team extra comes from the holder's team at click time, which is the last
                    // team bound into this card.
                    val builder = IntentExtrasBuilder(intent)
                        .putLevel(level)
                        .putString("feature_id", featureId)
                        .putBoolean("monthly", featureSettings.isShowMonthlyRankings)
                        .putBoolean("use_teams", false)
                        .putBoolean("filter_by_teams", false)
                        .putString("team", team.toString())
                    builder.applyExtras()

                    context.startActivity(intent)
                }

            } else {
                // INVISIBLE keeps the indicator's space in the layout, unlike GONE.
                itemView.findViewById<ImageView>(ViewIds.avatarImage).visibility = View.INVISIBLE
            }

            applyColors()
        }

        /**
         * Sets colours that do not depend on the bound team and runs once from init; the badge
         * colour set here is replaced at each bind.
         */
        fun applyColors() {

            styler.styleCardWithAccentText(
                view,
                listOf(
                    itemView.findViewById<TextView>(ViewIds.name),
                    itemView.findViewById<TextView>(ViewIds.rank)
                ),
                ArrayList()
            )

            itemView.findViewById<View>(ViewIds.cardBackground)
                .setBackgroundColor(styler.accentTextColor)

            itemView.findViewById<ImageView>(ViewIds.avatarImage)
                .setImageBitmap(placeholderBitmap)

            val badge = itemView.findViewById<RelativeLayout>(ViewIds.badge)
            val background = badge.background as GradientDrawable
            background.setColor(styler.accentTextColor)

            itemView.findViewById<TextView>(ViewIds.points)
                .setTextColor(styler.backgroundColor)
        }
    }
}
