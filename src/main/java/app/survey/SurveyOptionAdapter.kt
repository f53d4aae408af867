/*
 * Shows the options of one survey question in a RecyclerView list and records the user's taps as
 * answers. When the survey allows anonymous answers, choices live in an in-memory map keyed by
 * question id and are announced over EventBus. Otherwise a login check runs first, then the choice
 * is written into the stored SurveyAnswers JSON through SurveyRepository. Binding reads the
 * selection back through isSelected and selectedIds to draw a checkbox, a radio or an image card.
 * Every change ends in notifyDataSetChanged, which redraws all rows.
 */
package app.survey

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import de.greenrobot.event.EventBus
import app.feature.SurveyRepository
import app.likes.ItemTypePair
import app.json.JsonArrayBuilder
import app.json.JsonObjectBuilder
import app.ui.base.BaseViewHolder
import app.ui.base.ThemeHelper
import app.util.AuthGuard
import app.util.UiUtils
import com.squareup.picasso.Picasso
import io.aida.plato.models.Survey
import io.aida.plato.models.SurveyAnswers
import io.aida.plato.models.SurveyOption
import io.aida.plato.models.SurveyQuestion
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.util.Arrays
import org.json.JSONException
import org.json.JSONObject

@SuppressLint("NotifyDataSetChanged")
class SurveyOptionAdapter(
    private val context: Context,
    private val level: OrganisationLevel,
    private val featureId: String,
    private val survey: Survey,
    private val question: SurveyQuestion
) : RecyclerView.Adapter<SurveyOptionAdapter.OptionViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * In-memory selections, question id to chosen option ids. They are read and written only on
     * the anonymous path and last as long as this adapter instance.
     */
    private val selections = HashMap<String, ArrayList<String>>()
    private val themeHelper: ThemeHelper = ThemeHelper(context, level)
    private val responseLoader = SurveyRepository(context, featureId, level)
    /**
     * The four indicator bitmaps are tinted with the accent colour once, at construction, and
     * reused on every bind.
     */
    private val checkedBox = UiUtils.getTintedBitmap(context, R.drawable.poll_checked, themeHelper.accentTextColor)
    private val uncheckedBox = UiUtils.getTintedBitmap(context, R.drawable.poll_unchecked, themeHelper.accentTextColor)
    private val checkedRadio = UiUtils.getTintedBitmap(context, R.drawable.checked_radio, themeHelper.accentTextColor)
    private val uncheckedRadio = UiUtils.getTintedBitmap(context, R.drawable.unchecked_radio, themeHelper.accentTextColor)

    /**
     * Anonymous surveys read the local map, giving an empty list when nothing is picked; other
     * surveys read the option ids of this question's stored answer.
     */
    private fun selectedIds(answers: SurveyAnswers): List<String> =
        if (survey.isAnonymousAllowed) {
            selections[question.id] ?: mutableListOf()
        } else {
            answers.findAnswer(question.id).getOptions()
        }

    /**
     * For surveys that are not anonymous, AuthGuard runs applyAnswer and the method returns at
     * once, so the closed check below applies only to the anonymous path.
     */
    private fun onOptionClick(holder: OptionViewHolder, view: View?) {
        if (!survey.isAnonymousAllowed) {
            AuthGuard.requireLogin(context, level) { applyAnswer(holder) }
            return
        }
        if (survey.isClosed) {
            return
        }

        // Handle anonymous response
        EventBus.getDefault().post(QuestionAnswer(question.id, holder.option!!.id))
        EventBus.getDefault().post(Flag(holder.option!!.isEndOfSurvey))
        // Single-choice taps toggle, so ids can build up. Tapping A then B gives [A, B]; tapping A
        // again gives [B].
        if (question.isSingleChoiceType) {
            var options = selections[question.id]
            if (options == null) {
                options = ArrayList()
            }
            if (options.contains(holder.option!!.id)) {
                options.remove(holder.option!!.id)
            } else {
                options.add(holder.option!!.id)
            }
            selections[question.id] = options
        } else {
            // Any other type replaces the list with a one-element list holding only the tapped id.
            selections[question.id] = object : ArrayList<String>() {
                init {
                    add(holder.option!!.id)
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Anonymous surveys get a fresh, unstored SurveyAnswers on each call. Others load the stored
     * answers for the survey identity, or create them.
     */
    private fun resolveResponse(): SurveyAnswers? =
        if (survey.isAnonymousAllowed) {
            SurveyAnswers.create(survey.identity)
        } else {
            SurveyRepository(context, featureId, level).findOrCreateSurvey(survey.identity)
        }

    /**
     * Builds the updated answers JSON for this question, wraps it with survey_id and is_complete,
     * stores it, then posts an ItemTypePair.
     */
    private fun applyAnswer(holder: OptionViewHolder) {
        val answers = resolveResponse()
        if (survey.canAnswer(answers)) {
            return
        }
        val answerJson: JSONObject = answers!!.surveyAnswers
        // Open-ended and slider answers are overwritten with an empty answer_text and an options
        // array holding only the tapped id; a JSONException here is rethrown unchecked.
        if (question.isOpenEndedType || question.isSliderType) {
            // Replace the answer with the single chosen option
            try {
                val answer = JsonObjectBuilder().putString("answer_text", "").putArray(
                    "options",
                    JsonArrayBuilder().addString(holder.option!!.id).build()
                ).build()
                answerJson.put(question.id, answer)
            } catch (e: JSONException) {
                throw RuntimeException(e)
            }
            EventBus.getDefault().post(Flag(holder.option!!.isEndOfSurvey))
        } else if (question.isSingleChoiceType) {
            // Single-choice answers toggle the tapped id inside the stored list.
            val currentSelections = selectedIds(answers)
            val optionSelected = currentSelections.contains(holder.option!!.id)
            if (optionSelected) {
                val options = JsonArrayBuilder()
                for (id in currentSelections) {
                    if (id != holder.option!!.id) {
                        options.addString(id)
                    }
                }
                val array = options.build()
                // If removing the id leaves no options, the question key is deleted rather than
                // stored with an empty array. For example, [A] and a tap on A drops the key.
                if (array.length() == 0) {
                    answerJson.remove(question.id)
                } else {
                    val answer = JsonObjectBuilder().putString("answer_text", "")
                        .putArray("options", array).build()
                    try {
                        answerJson.put(question.id, answer)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            } else {
                // Get current options and add the new one
                val options = JsonArrayBuilder()
                // Existing ids are copied in order and the tapped one is appended, so [A] and a
                // tap on B give [A, B].
                for (id in currentSelections) {
                    options.addString(id)
                }
                options.addString(holder.option!!.id)
                val array = options.build()
                val answer = JsonObjectBuilder().putString("answer_text", "")
                    .putArray("options", array).build()
                try {
                    answerJson.put(question.id, answer)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        // The stored record is always marked incomplete.
        val item = JsonObjectBuilder().putString("survey_id", survey.identity)
            .putObject("survey_answers", answerJson).putBoolean("is_complete", false).build()
        responseLoader.storeItem(SurveyAnswers(item))
        EventBus.getDefault().post(ItemTypePair(survey.toString(), Survey.getSurveyType()))
        notifyDataSetChanged()
    }

    /**
     * False when the user is logged out and the survey is not anonymous. Otherwise the answers are
     * resolved again on every call, which on the non-anonymous path calls findOrCreateSurvey once
     * per bound row.
     */
    private fun isSelected(option: SurveyOption): Boolean = (AuthGuard.isLoggedIn(context, level) || survey.isAnonymousAllowed) &&
            resolveResponse()?.let { answers ->
                selectedIds(answers).any { it == option.id }
            } == true

    override fun getItemCount(): Int = question.options.size

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        holder.card.visibility = View.VISIBLE
        holder.imageOption.visibility = View.GONE
        val option = question.options[position]
        // Only the first row hides its divider.
        if (position == 0) {
            holder.divider.visibility = View.GONE
        } else {
            holder.divider.visibility = View.VISIBLE
        }
        holder.title.text = option.option
        holder.option = option
        // The question type picks the indicator. Other types leave the status image as it was last
        // bound on this recycled holder.
        when {
            question.isSingleChoiceType -> {
                holder.status.setImageBitmap(uncheckedBox)
                if (isSelected(option)) {
                    holder.status.setImageBitmap(checkedBox)
                } else {
                    holder.status.setImageBitmap(uncheckedBox)
                }
            }
            question.isOpenEndedType -> {
                holder.status.setImageBitmap(uncheckedRadio)
                if (isSelected(option)) {
                    holder.status.setImageBitmap(checkedRadio)
                } else {
                    holder.status.setImageBitmap(uncheckedRadio)
                }
            }
            // Slider rows hide the text card and divider and show an image loaded by Picasso.
            // Selection shows as the card background, versus the plain surface.
            question.isSliderType -> {
                holder.divider.visibility = View.GONE
                holder.card.visibility = View.GONE
                holder.imageOption.visibility = View.VISIBLE
                Picasso.get().load(option.imageUrl).into(holder.image)
                if (isSelected(option)) {
                    themeHelper.setCardBackground(holder.imageOption)
                } else {
                    themeHelper.setCardSurface(holder.imageOption)
                }
            }
        }
    }

    /**
     * Every row uses the same layout, so the view type i is ignored.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): OptionViewHolder =
        OptionViewHolder(inflater.inflate(R.layout.survey_option_card, viewGroup, false))
    inner class OptionViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val title: TextView
        val status: ImageView
        val divider: View
        val card: RelativeLayout
        val imageOption: View

        val image: ImageView

        // Set on each bind; the click handler reads it with !!, so it must be bound before a tap.
        var option: SurveyOption? = null

        init {
            title = itemView.findViewById(com.facebook.R.id.title)
            status = itemView.findViewById(R.id.status)
            divider = itemView.findViewById(R.id.divider)
            card = itemView.findViewById(R.id.card)
            imageOption = itemView.findViewById(R.id.image_option)
            image = itemView.findViewById(com.facebook.R.id.image)
            // The listener is attached once per holder and acts on whichever option was bound most
            // recently.
            itemView.setOnClickListener { view -> onOptionClick(this, view) }
            styleViews()
        }

        // Runs once, when the holder is created; the divider takes the accent colour at 10%
        // opacity.
        fun styleViews() {
            status.alpha = 1.0f
            themeHelper.styleCardWithAccentText(card, Arrays.asList(title), mutableListOf())
            themeHelper.styleCardWithAccentText(imageOption, mutableListOf(), mutableListOf())
            divider.setBackgroundColor(themeHelper.accentTextColor)
            divider.alpha = 0.1f
        }
    }
}
