/*
 * Renders one poll engagement item as a card with the question, its first two options and the
 * percentage for each. The theme is applied once, when the holder is built. Each later bind first
 * resets the widgets to the open-poll state and then fills in the item's content. It switches to
 * the results view when the poll is closed or always shows results. For logged-in users it also
 * checks for a stored answer, which can add the answered label and reveal the results. Clicking
 * the card opens the full item screen.
 */
package app.polls2
import app.resources.ViewIds

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.config.OrganisationLevel
import app.engagement.EngagementViewHolder
import app.feature.PollAnswerEndpoints
import app.feature2.FeatureItemFactory
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.AuthGuard
import app.util.StringUtils
import app.util.UiUtils

import com.squareup.picasso.Picasso

import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.models.EngagementItem
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Arrays

class PollItemViewHolder(context: Context, level: OrganisationLevel, featureId: String, view: View, themer: ThemeHelper, localiser: StringResolver
) : EngagementViewHolder(context, level, featureId, view, themer, localiser) {

    /**
     * One colour is made for each percentage badge, based on the background colour. This property
     * is declared before the init block, so it is already set when applyTheme reads it there.
     */
    private val colors: IntArray = themer.generateColorPalette(themer.getBackgroundColor(), 2)

    init {
        applyTheme()
        // The listener reads getContent() only when the card is clicked, so it always opens the
        // item that was bound most recently.
        itemView.setOnClickListener { startPollActivity(context, level, featureId, this, it) }
    }

    private fun startPollActivity(context: Context, level: OrganisationLevel, featureId: String, holder: PollItemViewHolder, view: View) {
        // The intent is built from the content identity with the fixed type "Polls", so the same
        // screen opens whether or not the poll is closed.
        val intent = FeatureItemFactory.instance.createForcedItemIntent(context,
                level,
                featureId,
                holder.getContent().getIdentity(), "Polls")
        context.startActivity(intent)
    }

    private fun showAnsweredLabel(holder: PollItemViewHolder) {
        // A null result means no answer is stored for this content identity, and the card is left
        // unchanged. The results are revealed only when the item allows showing them after voting.
        val pollAnsEp = PollAnswerEndpoints(holder.getContext(),holder.getFeatureId(), holder.getLevel())
        val answer = pollAnsEp.findItem(holder.getContent().getIdentity())
        answer?.let {
            holder.itemView.findViewById<TextView>(ViewIds.status).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(ViewIds.status).text =  holder.getLocaliser().getString("polls.labels.answered")
            if (holder.getContent().showsResultsAfterVoting()) {
                holder.showResults()
            }
        }
    }

    override fun bind(engagementItem: EngagementItem) {
        // The reset must come first, because a reused holder still shows the previous item's
        // state. For example, the percentages of a closed poll would stay visible on an open one.
        resetViews()
        this.setEngagementItem(engagementItem)
        // Only the first two options are shown. With fewer than two options, indexing options[1]
        // throws.
        val options = this.getContent().getPollOptions()
        itemView.findViewById<TextView>(R.id.question).text = this.getContent().getQuestionText()
        itemView.findViewById<TextView>(R.id.option_text1).text = options[0].getOption()
        itemView.findViewById<TextView>(R.id.option_text2).text = options[1].getOption()
        val votes1 = this.getContent().getPercentage(options[0].getId())
        val votes2 = this.getContent().getPercentage(options[1].getId())
        // For example, 33.333 is shown as "33.3%" and exactly 100.0 as "100%".
        itemView.findViewById<TextView>(ViewIds.option_percent1).text = formatPercent(votes1) + "%"
        itemView.findViewById<TextView>(ViewIds.option_percent2).text = formatPercent(votes2) + "%"
        itemView.findViewById<TextView>(R.id.time).text = this.getPrettyTime().format(this.getContent().getCreatedAt2())
        if (StringUtils.isNotEmpty(this.getContent().getImageUrl())) {
            itemView.findViewById<AspectImageView>(ViewIds.image).visibility =View.VISIBLE
            Picasso.get().load(this.getContent().getImageUrl())
                    .placeholder(R.drawable.image_loading_placeholder)
                    .into(itemView.findViewById<AspectImageView>(ViewIds.image));
        }
        // The "more" label tells the user that options beyond the two shown exist.
        if (options.size > 2) {
            itemView.findViewById<TextView>(ViewIds.more).visibility = View.VISIBLE
        }
        // Both cases dim the card background to 80 percent alpha and show the percentages. Only a
        // closed poll also replaces the "open" status text.
        if (this.getContent().isClosed() || this.getContent().showsResultsAlways()) {
            if (this.getContent().isClosed()) {
                itemView.findViewById<TextView>(ViewIds.status).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIds.status).text = this.getLocaliser().getString("polls.labels.closed")
            }
            itemView.findViewById<LinearLayout>(ViewIds.container).setBackgroundColor(UiUtils.withAlpha(this.getThemer().getBackgroundColor(), 0.8f))
            this.showResults()
        }
        // This runs last, so the answered label overrides the "closed" or "open" status text.
        AuthGuard.ifLoggedIn(getContext(), getLevel()) {
            showAnsweredLabel(this)
        }
    }

    /**
     * Restores everything that bind can change, including the status text, the hidden image and
     * "more" label, the visible check icons, the hidden percentages and the full background
     * colour.
     */
    fun resetViews() {
        itemView.findViewById<TextView>(ViewIds.status).text = this.getLocaliser().getString("polls.labels.open")
        itemView.findViewById<TextView>(ViewIds.poll_label).text = this.getLocaliser().getString("polls.action")

        itemView.findViewById<TextView>(ViewIds.more).text = this.getLocaliser().getString("poll.labels.more")

        itemView.findViewById<AspectImageView>(ViewIds.image).visibility =View.GONE
        itemView.findViewById<TextView>(ViewIds.more).visibility = View.GONE
        itemView.findViewById<ImageView>(ViewIds.option_check1).visibility = View.VISIBLE
        itemView.findViewById<ImageView>(ViewIds.option_check2).visibility = View.VISIBLE

        itemView.findViewById<TextView>(ViewIds.option_percent1).visibility = View.GONE
        itemView.findViewById<TextView>(ViewIds.option_percent2).visibility = View.GONE

        itemView.findViewById<LinearLayout>(ViewIds.container).setBackgroundColor(this.getThemer().getBackgroundColor())
    }

    // A full 100 percent is shown without a decimal place
    fun formatPercent(d: Double): String {
        // Any value other than exactly 100.0 keeps one decimal place. For example, 99.96 is
        // formatted as "100.0", not "100".
        val mdf = DecimalFormat("#0.0")
        val dForm = DecimalFormat("#0")
        return if (d == 100.0) dForm.format(d) else mdf.format(d)
    }

    /**
     * Runs once, from init, because styling does not depend on the bound item.
     */
    fun applyTheme() {
        val themer = this.getThemer()
        themer.styleCardWithAccentText(itemView.findViewById(ViewIds.container),
                Arrays.asList<TextView>(itemView.findViewById(R.id.poll_label),itemView.findViewById(R.id.time),itemView.findViewById(R.id.question),itemView.findViewById(R.id.option_text1),itemView.findViewById(R.id.option_text2),itemView.findViewById(R.id.more),itemView.findViewById(R.id.status)), ArrayList())

        itemView.findViewById<AspectImageView>(ViewIds.poll_icon).setImageBitmap(UiUtils.getTintedBitmap(this.getContext(), R.drawable.polls, getThemer().getAccentTextColor()))
        // The check icons are tinted with the accent colour and drawn half-transparent.
        itemView.findViewById<ImageView>(ViewIds.option_check1).setImageBitmap(UiUtils.getTintedBitmap(this.getContext(), R.drawable.poll_unchecked, getThemer().getAccentTextColor()))
        itemView.findViewById<ImageView>(ViewIds.option_check1).alpha =0.5f
        itemView.findViewById<ImageView>(ViewIds.option_check2).setImageBitmap(UiUtils.getTintedBitmap(this.getContext(), R.drawable.poll_unchecked, getThemer().getAccentTextColor()))
        itemView.findViewById<ImageView>(ViewIds.option_check2).alpha =0.5f
        (itemView.findViewById<TextView>(ViewIds.option_percent1).background as GradientDrawable).setColor(colors[0])
        itemView.findViewById<TextView>(ViewIds.option_percent1).setTextColor(getThemer().getWhiteColor())
        (itemView.findViewById<TextView>(ViewIds.option_percent2).background as GradientDrawable).setColor(colors[1])
        itemView.findViewById<TextView>(ViewIds.option_percent2).setTextColor(getThemer().getWhiteColor())
        this.getThemer().styleOutlinedLabel(itemView.findViewById<TextView>(ViewIds.status))

    }

    /**
     * Swaps the check icons for the percentage badges. resetViews reverses this swap on the next
     * bind.
     */
    fun showResults() {
        itemView.findViewById<ImageView>(ViewIds.option_check1).visibility = View.GONE
        itemView.findViewById<ImageView>(ViewIds.option_check2).visibility = View.GONE
        itemView.findViewById<TextView>(ViewIds.option_percent1).visibility = View.VISIBLE
        itemView.findViewById<TextView>(ViewIds.option_percent2).visibility = View.VISIBLE
    }
}
