/*
 * Lists the options of a single poll and lets a logged-in user vote by tapping an option. Admins,
 * and users who have already voted, see each option's percentage along with "your choice" and "top
 * choice" labels. The adapter holds the poll and the user's own vote, which it looks up at
 * construction when the user is logged in; every bind reads both values to decide what to show. A
 * tap goes through the login guard and saves a PollVote asynchronously. On success, the adapter
 * swaps in a poll whose poll_options come from the response, records the vote, redraws every row,
 * and posts the poll on EventBus, but only while the fragment still has an activity and a view.
 */
package app.polls

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import app.feature.ItemCallback
import app.feature.PollAnswerEndpoints
import app.feature.UserService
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
import de.greenrobot.event.EventBus
import app.ui.ViewIds
import java.text.DecimalFormat

class PollOptionAdapter(
    private val context: Context,
    private val level: OrganisationLevel,
    private val featureId: String,
    private val userService : UserService,
    private var poll : Poll,private val fragment: Fragment
) : RecyclerView.Adapter<PollOptionAdapter.PollOptionViewHolder>() {

    private val inflater : LayoutInflater = LayoutInflater.from(context)
    private val themer = ThemeHelper(context, level)

    /**
     * A non-null value switches every row into result mode and hides the check icons; it is set
     * either by the lookup in init or by a successful vote.
     */
    private var myAnswer : PollVote? = null  //answer of the user otherwise null

    private val pollService = PollAnswerEndpoints(context, featureId, level)
    private val translator = StringResolver(context, level)

    init{
        UiUtils.setIconColor(context, R.drawable.poll_checked, themer.textOnCardColor)
        UiUtils.setIconColor(context, R.drawable.poll_unchecked, themer.textOnCardColor)

        // The existing vote is looked up only for a logged-in user, and the findItem call runs
        // inside the constructor.
        AuthGuard.ifLoggedIn(context, level) {
            myAnswer = pollService.findItem(poll.identity)
        }

    }
    /**
     * One colour per option, generated from the background colour; the count is taken from the
     * poll's options when the adapter is built.
     */
    private val optionColors =themer.generateColorPalette(themer.getBackgroundColor(), itemCount)


    /**
     * Returns one decimal place except at exactly 100, so 33.333 gives "33.3" and 0.0 gives "0.0",
     * while 100.0 gives "100" rather than "100.0".
     */
    private fun Double.formatPercent(): String {
        val df = DecimalFormat("#0.0")
        val ff = DecimalFormat("#0")
        return if (this == 100.0) ff.format(this) else df.format(this)
    }


    /**
     * True only when the user is logged in, a vote is known, and that vote's option id equals this
     * option's id.
     */
    private fun isSelectedOption(pollOption: PollOption): Boolean{
        val isSelected =   if(AuthGuard.isLoggedIn(context, level) && myAnswer != null){
            (pollOption.id == myAnswer?.pollOptionId)
        }else{
            false
        }
        return isSelected
    }

    override fun getItemCount(): Int {
        return poll.pollOptions.size
    }

    override fun onBindViewHolder(holder: PollOptionViewHolder, position: Int) {
        val pollOption = poll.pollOptions[position]
        var optionTitle : String = pollOption.option
        holder.itemView.findViewById<TextView>(ViewIds.title).text = optionTitle
        holder.option = pollOption

        // Every label is hidden first because holders are recycled; the result branch below shows
        // again only those that apply.
        holder.itemView.findViewById<TextView>(ViewIds.percentage).visibility = View.GONE
        holder.itemView.findViewById<TextView>(ViewIds.top_choice).visibility = View.GONE
        holder.itemView.findViewById<TextView>(ViewIds.your_choice).visibility = View.GONE

        // The first row has no divider above it.
        if(position == 0){
            holder.itemView.findViewById<View>(ViewIds.divider).visibility = View.GONE
        }else{
            holder.itemView.findViewById<View>(ViewIds.divider).visibility = View.VISIBLE
        }

        if(poll.isClosed || myAnswer != null){
            holder.itemView.findViewById<ImageView>(ViewIds.check_icon).visibility = View.GONE
        }

        val user = userService.currentUser()
        // Result mode applies to admins and to anyone with a recorded vote; other users see only
        // the titles.
        if(user?.admin == true || myAnswer != null){
            holder.itemView.findViewById<TextView>(ViewIds.percentage).visibility = View.VISIBLE
            val percentage = poll.getPercentage(pollOption.id)
            holder.itemView.findViewById<TextView>(ViewIds.percentage).text = percentage.formatPercent() + "%"
            if(isSelectedOption(pollOption)){
                holder.itemView.findViewById<TextView>(ViewIds.your_choice).visibility = View.VISIBLE
            }else{
                holder.itemView.findViewById<TextView>(ViewIds.your_choice).visibility = View.GONE
            }
            if(poll.isLeading(pollOption)){
                holder.itemView.findViewById<TextView>(ViewIds.top_choice).visibility = View.VISIBLE
            }
            // The label row is collapsed when the option is neither leading nor the user's pick,
            // so no empty strip takes up space.
            if(!poll.isLeading(pollOption) &&  !isSelectedOption(pollOption)){
                holder.itemView.findViewById<LinearLayout>(ViewIds.label_container).visibility = View.GONE
            }else{
                holder.itemView.findViewById<LinearLayout>(ViewIds.label_container).visibility = View.VISIBLE
            }
            // This cast requires the percentage view's background to be a GradientDrawable;
            // indexing by position gives each option its own palette colour.
            val background = holder.itemView.findViewById<TextView>(ViewIds.percentage).background as android.graphics.drawable.GradientDrawable
            background.setColor(optionColors[position])
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PollOptionViewHolder {
        val view = inflater.inflate(R.layout.poll_option_card, parent, false)
        return PollOptionViewHolder(view)
    }

    inner class PollOptionViewHolder(itemView: View) : BaseViewHolder(itemView) {


        var option: PollOption? = null

        init{
            itemView.setOnClickListener{ view ->
                onOptionClick(this@PollOptionAdapter, this, itemView, view) }
            applyStyle()
        }

        /**
         * Both the activity and the fragment's view must still exist before a late network
         * callback touches any views.
         */
        private fun isFragmentAttached(): Boolean {
            return fragment.activity != null && fragment.view != null
        }

        private fun onOptionClick(
            adapter: PollOptionAdapter,
            holder: PollOptionViewHolder,
            itemView: View,
            view: View?
        ) {
            AuthGuard.requireLogin(adapter.context, adapter.level) {
                submitVote(adapter,holder, itemView, view)
            }
        }

        private fun submitVote(
            adapter: PollOptionAdapter,
            holder: PollOptionViewHolder,
            itemView: View,
            view: View?
        ) {

            // Taps on a closed poll do nothing.
            if (!adapter.poll.isClosed) {
                // The vote is built as JSON holding the poll identity and the tapped option's id.
                val answer = PollVote(
                    JsonObjectBuilder()
                        .putString("poll_identity", adapter.poll.identity)
                        .putString("poll_option_id", holder.option!!.id)
                        .build()
                )
                // The icon is dimmed to half opacity while the save is pending and brought back to
                // full opacity in onSuccess.
                itemView.findViewById<ImageView>(ViewIds.check_icon).alpha = 0.5f
                adapter.pollService.saveItemAsync(answer, object : ItemCallback<String>() {
                    override fun onSuccess(code: Int, data: String) {

                        if(view != null && holder.isFragmentAttached()){
                            holder.itemView.findViewById<ImageView>(ViewIds.check_icon).alpha = 1f
                            if(holder.isFragmentAttached()){
                                // The poll is rebuilt from its own JSON with poll_options replaced
                                // by the array returned in data, so the new percentages come from
                                // the server's response.
                                adapter.poll = Poll(JsonObjectBuilder(JsonHelper.parseObject(adapter.poll.toString()))
                                    .putArray("poll_options", JsonHelper.parseArray(data))
                                    .build())
                                adapter.myAnswer = answer
                                // A single vote changes every option's percentage and puts every
                                // row into result mode, so all rows are redrawn.
                                adapter.notifyDataSetChanged()
                                ToastUtils.showInfoToast(adapter.context, adapter.translator.getString("poll_answer.message.success"))

                                // Other EventBus subscribers receive the updated poll as a string
                                // paired with the poll item type.
                                val pollPair = ItemTypePair(adapter.poll.toString(), Poll.itemType())
                                EventBus.getDefault().post(pollPair)
                            }
                        }
                    }
                    // On failure only an error toast is shown; the poll and myAnswer stay
                    // unchanged.
                    override fun onFailure(code: Int, errors: List<String>) {
                        ToastUtils.showToast(adapter.context,adapter.translator.getString("poll_answer.message.error"))
                    }
                })
            }
        }

        /**
         * Called once per holder from init, and sets up colours that binding does not change.
         */
        fun applyStyle() {
            itemView.findViewById<ImageView>(ViewIds.check_icon).alpha = 1f

            val textViews = listOf(
                itemView.findViewById<TextView>(ViewIds.title),
                itemView.findViewById<TextView>(ViewIds.your_choice),
                itemView.findViewById<TextView>(ViewIds.top_choice))

            val layout = itemView.findViewById<RelativeLayout>(ViewIds.card)
            themer.styleCardWithAccentText(layout, textViews, mutableListOf())


            itemView.findViewById<View>(ViewIds.divider).setBackgroundColor(themer.textOnCardColor)
            // The divider uses the card text colour at 10% opacity.
            itemView.findViewById<View>(ViewIds.divider).alpha = 0.1f


            itemView.findViewById<TextView>(ViewIds.percentage).setTextColor(themer.getWhiteColor())


            val topChoiceLabel =  itemView.findViewById<TextView>(ViewIds.top_choice)
            themer.styleSurfaceLabel(topChoiceLabel)

            val tv =  itemView.findViewById<TextView>(ViewIds.your_choice)
            themer.styleSurfaceLabel(tv)

        }

    }
}
