/*
 * Shows challenges as cards in a RecyclerView and opens the tapped one in ChallengeModalActivity.
 * onCreateViewHolder inflates each card, and the holder's init attaches the click listener and
 * applies the theme colours once per view. onBindViewHolder then fills in the title, stores the
 * challenge on the holder, and shows or hides the cover. A tap passes through
 * AuthGuard.requireLogin, then builds an intent that carries the level, the feature id, two hide
 * flags and the bound challenge as a string.
 */
package app.challenge

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.AuthGuard
import app.util.IntentExtrasBuilder
import io.aida.plato.activities.challenges.ChallengeModalActivity
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.models.Challenge
import io.aida.plato.models.ChallengeList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class ChallengeAdapter(private val context: Context, private val challenges: ChallengeList,
                        private val level: OrganisationLevel,
                        private val featureId: String) : RecyclerView.Adapter<ChallengeAdapter.ChallengeViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val themer = ThemeHelper(context, level)
    private val translator = StringResolver(context, level)

    override fun getItemCount(): Int {
        return this.challenges.size
    }

    override fun onBindViewHolder(holder: ChallengeViewHolder, position: Int) {

        val challenge = this.challenges[position]

        val title = challenge.title
        holder.titleView.text = title

        // The click handler reads the challenge from the holder, so storing it on each bind keeps
        // a recycled holder pointing at its current item.
        holder.challenge = challenge

        //if the entry does not have a cover remove the cover view otherwise apply the image
        if (!challenge.hasCover()) {
            holder.coverView.visibility = View.GONE
        } else {
            // VISIBLE must be set again here because a recycled holder may have been hidden by an
            // earlier item that had no cover.
            holder.coverView.visibility = View.VISIBLE
            holder.coverView.setCover(challenge.cover)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChallengeViewHolder {
        val view = inflater.inflate(R.layout.challenges_card, parent, false)
        return ChallengeViewHolder(view)
    }

    inner class ChallengeViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(com.facebook.R.id.title)
        private val titleCardView: View = itemView.findViewById(R.id.title_card)
        private val cardView: View = itemView.findViewById(R.id.card)
        val coverView: CoverImageView = itemView.findViewById(R.id.cover)
        var challenge: Challenge? = null

        /**
         * Runs once per created view, not on each bind, so the listener and styling are not
         * reapplied when the holder is recycled.
         */
        init {
            itemView.setOnClickListener { v -> onCardClick(this@ChallengeAdapter, this, v) }
            applyStyle()
        }

        private fun onCardClick(
            adapter: ChallengeAdapter,
            holder: ChallengeViewHolder,
            v: View?
        ) {
            // The modal is launched only inside the callback handed to requireLogin, so it opens
            // only when that guard invokes the callback.
            AuthGuard.requireLogin(adapter.context, adapter.level) {
                openChallengeModal(adapter,holder)
            }
        }

        private fun openChallengeModal(
            adapter: ChallengeAdapter,
            holder: ChallengeViewHolder
        ) {
            val intent = Intent(adapter.context, ChallengeModalActivity::class.java)
            // The challenge travels as its toString() form, so the receiving activity has to
            // rebuild it from that string; the !! throws if the card is tapped before it has been
            // bound.
            IntentExtrasBuilder(intent)
                .putLevel(adapter.level)
                .putBoolean("hide_toolbar", true)
                .putBoolean("hide_status_bar", true)
                .putString("feature_id", adapter.featureId)
                .putString("challenge", holder.challenge!!.toString())
                .applyExtras()
            adapter.context.startActivity(intent)
        }


        fun applyStyle() {
            // Card surface colour

            themer.setCardSurface(cardView)

            titleView.setTextColor(themer.getWhiteColor())

           // The gradient runs from the overlay colour at the bottom to transparent at the top,
           // which darkens the area behind the white title text.
           val gradient = GradientDrawable(
               GradientDrawable.Orientation.BOTTOM_TOP,
                intArrayOf(themer.getOverlayColor(), themer.getTransparentColor()) // bottom -> top
           )
          // A zero radius keeps the title strip's corners square.
          gradient.cornerRadius = 0f
          titleCardView.background = gradient

        }
    }

}
