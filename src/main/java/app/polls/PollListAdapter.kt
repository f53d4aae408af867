/*
 * Binds each poll in a PollList to an inflated poll card showing the question, the first two
 * options, their percentages, the relative creation time, an optional image, a "more" marker and a
 * closed or answered status label. Each holder is styled once when it is created. resetViews runs
 * at the start of every bind so a recycled card loses what an earlier poll made visible. For a
 * logged-in user, an answer lookup through PollAnswerEndpoints decides whether the answered label
 * and the percentage badges appear. Tapping a card hands its bound poll to the listener.
 */
package app.polls

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.AppConfig as Config
import app.config.OrganisationLevel
import app.feature.PollAnswerEndpoints
import app.feature.UserService
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.AuthGuard
import app.util.StringUtils
import app.util.UiUtils
import org.ocpsoft.prettytime.PrettyTime
import com.squareup.picasso.Picasso
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.models.Poll
import io.aida.plato.models.PollList
import io.aida.plato.app.R
import views.ViewIds
import java.text.DecimalFormat

class PollListAdapter(
        private val context: Context,
        private val polls: PollList,
        private val level: OrganisationLevel,
        private val featureId: String,
        val userService: UserService,
        private val pollSelectedListener: PollListener
) : RecyclerView.Adapter<PollListAdapter.PollViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val styler = ThemeHelper(context, level)
    /**
     * Relative times such as the card's creation time are worded in the locale configured for this
     * organisation level.
     */
    private val prettyTime = PrettyTime().setLocale(Config.getLocale(context, level))
    /**
     * Two colours derived from the background; colors[0] fills the first percentage badge and
     * colors[1] the second.
     */
    private val colors = styler.generateColorPalette(styler.backgroundColor, 2)
    private val translator = StringResolver(context, level)

    override fun getItemCount(): Int {
        return polls.size
    }

    /**
     * Order matters: every branch below only ever sets views to VISIBLE, so without resetViews
     * first a recycled card would keep the image, "more" or status label of the poll it showed
     * before.
     */
    override fun onBindViewHolder(holder: PollViewHolder, position: Int) {
        holder.resetViews()
        val poll = polls.get(position)
        val pollOptions = poll.pollOptions

        holder.poll = poll

        holder.itemView.findViewById<TextView>(ViewIds.question).text = poll.questionText
        // Only the first two options are shown, so a poll needs at least two options or the
        // indexing throws; any further options are signalled by the "more" label below.
        holder.itemView.findViewById<TextView>(ViewIds.option_text1).text = pollOptions[0].option
        holder.itemView.findViewById<TextView>(ViewIds.option_text2).text = pollOptions[1].option

        // Percentages are written on every bind but stay hidden until showVotedState reveals the
        // badges.
        val percent0 = poll.getPercentage(pollOptions[0].id)
        val percent1 = poll.getPercentage(pollOptions[1].id)

        holder.itemView.findViewById<TextView>(ViewIds.option_percent1).text = "${formatPercent(percent0)}%"
        holder.itemView.findViewById<TextView>(ViewIds.option_percent2).text = "${formatPercent(percent1)}%"

        holder.itemView.findViewById<TextView>(ViewIds.time).text = prettyTime.format(poll.createdAt2)

        // With an empty URL the image view keeps the GONE state that resetViews gave it; otherwise
        // Picasso shows the placeholder until the image arrives.
        if (StringUtils.isNotEmpty(poll.imageUrl)) {
            holder.itemView.findViewById<AspectImageView>(ViewIds.image).visibility = View.VISIBLE
            Picasso.get().load(poll.imageUrl)
                    .placeholder(R.drawable.image_loading_placeholder)
                    .into(holder.itemView.findViewById<AspectImageView>(ViewIds.image))
        }

        if (pollOptions.size > 2) {
            holder.itemView.findViewById<TextView>(ViewIds.more).visibility = View.VISIBLE
        }

        // The closed label shares the status view with the answered label, so for an answered
        // closed poll showAnsweredState replaces the text with "answered".
        if (poll.isClosed) {
            holder.itemView.findViewById<TextView>(ViewIds.status).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(ViewIds.status).text = translator.getString("polls.labels.closed")
        }

        // Logged-out users never see the answered label or the percentages.
        AuthGuard.ifLoggedIn(context, level) {
            showAnsweredState(poll, holder)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): PollViewHolder {
        val view = inflater.inflate(R.layout.poll_card, parent, false)
        return PollViewHolder(view)
    }

    /**
     * Outcomes: a user with a stored answer gets the answered label and, if the poll shows results
     * after voting, the percentages; an admin without an answer gets only the percentages under
     * the same rule; any other user without an answer gets neither.
     */
    private fun showAnsweredState(poll: Poll, holder: PollViewHolder) {
        val answer = PollAnswerEndpoints(context, featureId, level).findItem(poll.identity)

        if (answer == null) {
            // A missing current user or a missing admin flag counts as not admin.
            val isAdmin = userService.currentUser()?.admin ?: false
            if (!isAdmin) return
        }

        if (answer != null) {
            holder.itemView.findViewById<TextView>(ViewIds.status).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(ViewIds.status).text = translator.getString("polls.labels.answered")
        }

        if (poll.showsResultsAfterVoting()) {
            holder.showVotedState()
        }
    }

    // A full 100 is shown without a decimal place
    private fun formatPercent(d: Double): String {
        // Examples: 33.333 gives "33.3", 0.0 gives "0.0", 100.0 gives "100"; a value such as 99.96
        // is not exactly 100.0 and so gives "100.0".
        val oneDForm = DecimalFormat("#0.0")
        val DForm = DecimalFormat("#0")
        return if (d == 100.0) DForm.format(d) else oneDForm.format(d)
    }

    /**
     * poll is replaced on each bind, and the click listener reads it at click time, so a tap
     * reports the poll currently shown.
     */
    inner class PollViewHolder(private val view: View) : BaseViewHolder(view) {
        var poll: Poll? = null

        init {
            // poll must be set by onBindViewHolder before any tap, otherwise the non-null
            // assertion throws.
            view.setOnClickListener { pollSelectedListener.onPollChanged(poll!!) }
            // Styling does not depend on the poll, so it runs once per holder instead of on every
            // bind.
            styleCard()
        }

        /**
         * Restores every per-poll view to its default: status empty and hidden, image and "more"
         * hidden, check icons shown, percentage badges hidden, container back to the theme
         * background.
         */
        fun resetViews() {
            itemView.findViewById<TextView>(ViewIds.status).text = ""
            itemView.findViewById<TextView>(ViewIds.poll_label).text = translator.getString("polls.action")
            itemView.findViewById<TextView>(ViewIds.more).text = translator.getString("poll.labels.more")
            itemView.findViewById<AspectImageView>(ViewIds.image).visibility = View.GONE
            itemView.findViewById<TextView>(ViewIds.more).visibility = View.GONE
            itemView.findViewById<TextView>(ViewIds.status).visibility = View.GONE
            itemView.findViewById<ImageView>(ViewIds.option_check1).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(ViewIds.option_check2).visibility = View.VISIBLE
            itemView.findViewById<TextView>(ViewIds.option_percent1).visibility = View.GONE
            itemView.findViewById<TextView>(ViewIds.option_percent2).visibility = View.GONE
            itemView.findViewById<LinearLayout>(ViewIds.container).setBackgroundColor(styler.backgroundColor)
        }

        /**
         * Applies accent text colour to the labels, tints the icons with it, and leaves the
         * unchecked option icons half transparent.
         */
        fun styleCard() {
            val container = itemView.findViewById<LinearLayout>(ViewIds.container)
            val textViews = listOf<TextView>(
                    itemView.findViewById(ViewIds.poll_label),
                    itemView.findViewById(ViewIds.time),
                    itemView.findViewById(ViewIds.question),
                    itemView.findViewById(ViewIds.option_text1),
                    itemView.findViewById(ViewIds.option_text2),
                    itemView.findViewById(ViewIds.more),
                    itemView.findViewById(ViewIds.status)
            )

            styler.styleCardWithAccentText(container, textViews, arrayListOf())

            itemView.findViewById<AspectImageView>(ViewIds.poll_icon).setImageBitmap(UiUtils.getTintedBitmap(context, R.drawable.polls, styler.accentTextColor))
            itemView.findViewById<ImageView>(ViewIds.option_check1).setImageBitmap(UiUtils.getTintedBitmap(context, R.drawable.poll_unchecked, styler.accentTextColor))
            itemView.findViewById<ImageView>(ViewIds.option_check1).alpha = 0.5f
            itemView.findViewById<ImageView>(ViewIds.option_check2).setImageBitmap(UiUtils.getTintedBitmap(context, R.drawable.poll_unchecked, styler.accentTextColor))
            itemView.findViewById<ImageView>(ViewIds.option_check2).alpha = 0.5f

            (itemView.findViewById<TextView>(ViewIds.option_percent1).background as GradientDrawable).setColor(colors[0])
            // The casts just above need the poll_card layout to give both percentage views a
            // GradientDrawable background, otherwise they throw ClassCastException.
            itemView.findViewById<TextView>(ViewIds.option_percent1).setTextColor(styler.whiteColor)

            (itemView.findViewById<TextView>(ViewIds.option_percent2).background as GradientDrawable).setColor(colors[1])
            itemView.findViewById<TextView>(ViewIds.option_percent2).setTextColor(styler.whiteColor)

            val status = itemView.findViewById<TextView>(ViewIds.status)
            styler.styleOutlinedLabel(status)
        }

        /**
         * Swaps the check icons for the percentage badges; the next resetViews swaps them back.
         */
        fun showVotedState() {
            itemView.findViewById<ImageView>(ViewIds.option_check1).visibility = View.GONE
            itemView.findViewById<ImageView>(ViewIds.option_check2).visibility = View.GONE
            itemView.findViewById<TextView>(ViewIds.option_percent1).visibility = View.VISIBLE
            itemView.findViewById<TextView>(ViewIds.option_percent2).visibility = View.VISIBLE
        }
    }
}
