/*
 * Shows a poll's options as cards and lets a user vote by tapping one. The init block creates
 * tinted check icons and a colour palette sized to the option count, and, if the user is logged
 * in, it looks up the user's earlier vote. onBindViewHolder chooses for each row between a results
 * view (percentage, top-choice and your-choice labels) and a voting view (a checked or unchecked
 * icon). A tap on an open poll with no known vote posts a PollVote. On success, the poll's options
 * are replaced with the server's returned array, the vote is recorded, all rows are rebound and
 * the updated poll is posted on EventBus. poll and userAnswer are mutable state that the click
 * callbacks write and binding reads.
 */
package app.polls2
import app.ui.ids.ViewIds

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import app.feature.ItemCallback
import app.feature.PollAnswerEndpoints
import app.json.JsonHelper
import app.json.JsonObjectBuilder
import app.likes.ItemTypePair
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.AuthGuard
import app.util.ToastUtils
import app.util.UiUtils
import io.aida.plato.models.Poll
import io.aida.plato.models.PollOption
import io.aida.plato.models.PollVote
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.text.DecimalFormat

class PollOptionAdapter(private val context: Context,
                        private val level: OrganisationLevel,
                        featureId: String,
                        private var poll: Poll,
                        private val fragment: PollFragment) : RecyclerView.Adapter<PollOptionAdapter.PollOptionViewHolder>() {
    /**
     * One colour per option, created once in init from the option count at that time and indexed
     * by row position when binding.
     */
    private val optionColors: IntArray
    private val checkedIcon: Bitmap
    private val uncheckedIcon: Bitmap
    private val inflater: LayoutInflater
    private val themer: ThemeHelper
    private val pollRepository: PollAnswerEndpoints
    /**
     * A null value means no vote is known. The field is filled in init from the repository for
     * logged-in users, and again after a successful vote.
     */
    private var userAnswer: PollVote? = null
    /**
     * Resolves the message keys for the success and error toasts.
     */
    private val colorHelper: StringResolver
    override fun onBindViewHolder(holder: PollOptionViewHolder, position: Int) {
        val option = poll.pollOptions[position]
        val displayText = option.getOption()
        holder.itemView.findViewById<TextView>(ViewIds.title).text = displayText
        holder.option = option
        // Rows are recycled, so every visibility is set again on each bind instead of relying on
        // the layout defaults.
        holder.itemView.findViewById<TextView>(ViewIds.percentage).visibility = View.GONE
        // The first row has no divider above it.
        if (position == 0) {
            holder.itemView.findViewById<View>(ViewIds.divider).visibility = View.GONE
        } else {
            holder.itemView.findViewById<View>(ViewIds.divider).visibility = View.VISIBLE
        }
        // && binds tighter than ||, so results show when the poll is closed, when the user has
        // voted and the poll shows results after voting, or when the poll always shows results.
        // For example, an open always-show poll with no vote takes this branch.
        if (poll.isClosed || userAnswer != null && poll.showsResultsAfterVoting() || poll.showsResultsAlways()) {
            // In that always-show case the check icon is left alone, so the user can still tap to
            // vote while the percentages are visible.
            if (poll.isClosed || userAnswer != null) {
                holder.itemView.findViewById<ImageView>(ViewIds.check_icon).visibility = View.GONE
            }
            holder.itemView.findViewById<TextView>(ViewIds.percentage).visibility = View.VISIBLE
            if (poll.isLeading(option)) {
                holder.itemView.findViewById<TextView>(ViewIds.top_choice).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<TextView>(ViewIds.top_choice).visibility = View.GONE
            }
            // Example: 33.333 is shown as "33.3%", and 100.0 is shown as "100%".
            val percentage = poll.getPercentage(option.id)
            holder.itemView.findViewById<TextView>(ViewIds.percentage).text = formatPercent(percentage) + "%"
            if (isUserChoice(option)) {
                holder.itemView.findViewById<TextView>(ViewIds.your_choice).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<TextView>(ViewIds.your_choice).visibility = View.GONE
            }
            // The label row is collapsed only when neither the top-choice label nor the
            // your-choice label applies.
            if (!poll.isLeading(option) && !isUserChoice(option)) {
                holder.itemView.findViewById<LinearLayout>(ViewIds.label_container).visibility = View.GONE
            } else {
                holder.itemView.findViewById<LinearLayout>(ViewIds.label_container).visibility = View.VISIBLE
            }
        } else {
            holder.itemView.findViewById<TextView>(ViewIds.top_choice).visibility = View.GONE
            holder.itemView.findViewById<TextView>(ViewIds.your_choice).visibility = View.GONE
            holder.itemView.findViewById<TextView>(ViewIds.percentage).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(ViewIds.check_icon).visibility = View.VISIBLE
            // Each row starts unchecked, and only the user's own choice is switched to the checked
            // icon.
            holder.itemView.findViewById<ImageView>(ViewIds.check_icon).setImageBitmap(uncheckedIcon)
            if (isUserChoice(option)) {
                holder.itemView.findViewById<ImageView>(ViewIds.check_icon).setImageBitmap(checkedIcon)
            } else {
                holder.itemView.findViewById<ImageView>(ViewIds.check_icon).setImageBitmap(uncheckedIcon)
            }
        }
        // The percentage background must be a GradientDrawable, or the cast throws. The fill
        // colour comes from the palette entry for this row.
        val drawable = holder.itemView.findViewById<TextView>(ViewIds.percentage).background
        val gradientDrawable = drawable as GradientDrawable
        gradientDrawable.setColor(optionColors[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PollOptionViewHolder {
        val view = inflater.inflate(R.layout.poll_option_card, parent, false)
        return PollOptionViewHolder(view)
    }

    override fun getItemCount(): Int {
        return poll.pollOptions.size
    }

    /**
     * An inner class, so the click handler can read and update the adapter's poll, userAnswer and
     * repository.
     */
    inner class PollOptionViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * Set on every bind, so a click always votes for the option the row currently shows.
         */
        var option: PollOption? = null

        fun initViews() {
            // Resets the icon to full opacity, because a pending vote dims it to 0.5.
            itemView.findViewById<ImageView>(ViewIds.check_icon).alpha = 1f
            themer.styleCardWithAccentText(
                    itemView.findViewById<RelativeLayout>(ViewIds.card),
                    listOf(itemView.findViewById<TextView>(ViewIds.title),
                            itemView.findViewById<TextView>(ViewIds.your_choice),
                            itemView.findViewById<TextView>(ViewIds.top_choice)),
                    ArrayList()
            )
            itemView.findViewById<View>(R.id.divider).setBackgroundColor(themer.accentTextColor)
            // The divider takes the accent text colour but is faded to 10% opacity.
            itemView.findViewById<View>(ViewIds.divider).alpha = 0.1f
            itemView.findViewById<TextView>(ViewIds.percentage).setTextColor(themer.whiteColor)
            themer.styleSurfaceLabel(itemView.findViewById<TextView>(ViewIds.top_choice))
            themer.styleSurfaceLabel(itemView.findViewById<TextView>(ViewIds.your_choice))
        }

        init {
            itemView.setOnClickListener { view ->
                AuthGuard.requireLogin(context, level) {
                    // Votes are sent only while the poll is open and no vote is recorded, so
                    // repeated taps after a success do nothing.
                    if (!poll.isClosed && userAnswer == null) {
                        val answer = PollVote(JsonObjectBuilder()
                                .putString("poll_identity", poll.identity)
                                .putString("poll_option_id", option!!.id)
                                .build())
                        // Dims the tapped row's icon while the request is pending.
                        itemView.findViewById<ImageView>(ViewIds.check_icon).alpha = 0.5f
                        pollRepository.saveItemAsync(answer, object : ItemCallback<String>() {
                            override fun onSuccess(code: Int, data: String) {
                                // The callback can arrive after the screen is gone. Nothing is
                                // updated unless the fragment still reports itself ready.
                                if (view != null && fragment.isReady()) {
                                    itemView.findViewById<ImageView>(ViewIds.check_icon).alpha = 1f
                                    if (fragment.isReady()) {
                                        // The poll is rebuilt by turning the current poll into
                                        // JSON and replacing its "poll_options" with the array
                                        // parsed from the response body. All other poll fields are
                                        // kept, while the options, with their new counts, come
                                        // from the server.
                                        poll = Poll(JsonObjectBuilder(JsonHelper.parseObject(poll.toString()))
                                                .putArray("poll_options", JsonHelper.parseArray(data))
                                                .build()
                                        )
                                        userAnswer = answer
                                        // A full rebind is used because a vote can move every row
                                        // from the voting view to the results view and change the
                                        // leading option.
                                        notifyDataSetChanged()
                                        ToastUtils.showInfoToast(context, colorHelper.getString("poll_answer.message.success"))
                                        // Broadcasts the updated poll JSON with its type name so
                                        // that other screens can refresh.
                                        de.greenrobot.event.EventBus.getDefault().post(ItemTypePair(poll.toString(), Poll.COMPANION.typeName))
                                    }
                                }
                            }

                            // userAnswer stays null on failure, so the user can tap again.
                            override fun onFailure(statusCode: Int, messages: List<String>?) {
                                ToastUtils.showToast(context, colorHelper.getString("poll_answer.message.error"))
                            }
                        })
                    }
                }
            }
            initViews()
        }
    }

    /**
     * An exact 100.0 is shown with no decimals. Every other value keeps one decimal, so 0.0 gives
     * "0.0" and 66.66 gives "66.7".
     */
    private fun formatPercent(d: Double): String {
        val oneDForm: DecimalFormat = DecimalFormat("#0.0")
        val DForm: DecimalFormat = DecimalFormat("#0")
        return if (d == 100.0) DForm.format(d) else oneDForm.format(d)
    }

    /**
     * Returns false when the user is logged out or no vote is known. Otherwise it compares this
     * option's id with the vote's poll option id.
     */
    private fun isUserChoice(option: PollOption): Boolean {
        return if (AuthGuard.isLoggedIn(context, level) && userAnswer != null) {
            option.id == userAnswer!!.pollOptionId
        } else false
    }

    /**
     * This block runs after the property initializers declared above it, so the null initializer
     * of userAnswer does not overwrite the stored vote. themer is created before the icons and the
     * palette because both use its colours.
     */
    init {
        inflater = LayoutInflater.from(context)
        themer = ThemeHelper(context, level)
        pollRepository = PollAnswerEndpoints(context, featureId, level)
        checkedIcon = UiUtils.getTintedBitmap(context, R.drawable.poll_checked, themer.accentTextColor)
        uncheckedIcon = UiUtils.getTintedBitmap(context, R.drawable.poll_unchecked, themer.accentTextColor)
        colorHelper = StringResolver(context, level)
        optionColors = themer.generateColorPalette(themer.backgroundColor, itemCount)
        AuthGuard.ifLoggedIn(context, level, {
            userAnswer = pollRepository.findItem(poll.identity)
        })
    }
}
