/*
 * Lists one survey question's options as tappable rows and records the signed-in user's picks into
 * the stored assessment result. Binding draws each option's selected state by reading the stored
 * result. The question's type chooses poll, radio or image styling, and correct options are marked
 * once a closed assessment allows it. Tapping a row asks for login, rewrites that question's entry
 * in the stored answers and saves a new result. It then posts an ItemTypePair so the assessment
 * list can update its row, and rebinds every option. The holder's question field carries the bound
 * option from binding to the click handler.
 */
package app.assessment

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
import app.feature.AssessmentResultRepository
import app.json.JsonArrayBuilder
import app.json.JsonObjectBuilder
import app.likes.ItemTypePair
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.AuthGuard
import app.util.OnCompleteListener
import app.util.UiUtils
import com.squareup.picasso.Picasso
import io.aida.plato.models.Assessment
import io.aida.plato.models.Assessment2
import io.aida.plato.models.SurveyOption
import io.aida.plato.models.SurveyQuestion
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import org.json.JSONException
import java.util.Arrays

/**
 * One adapter serves a single question of a single assessment; the level and featureId select the
 * answer repository used for reads and saves.
 */
class AssessmentOptionAdapter(private val context: Context,
                              private val level: OrganisationLevel,
                              private val featureId: String,
                              private val assessment: Assessment,
                              private val question: SurveyQuestion) : RecyclerView.Adapter<AssessmentOptionAdapter.OptionViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    private val styler = ThemeHelper(context, level)
    private val labelProvider = StringResolver(context, level)
    private val answerLoader = AssessmentResultRepository(context, featureId, level)
    /**
     * Icons are tinted with the accent text color once per adapter and shared by all rows.
     */
    private val pollCheckedIcon = UiUtils.getTintedBitmap(context, R.drawable.poll_checked, styler.getAccentTextColor())
    private val pollUncheckedIcon = UiUtils.getTintedBitmap(context, R.drawable.poll_unchecked, styler.getAccentTextColor())

    private val radioCheckedIcon = UiUtils.getTintedBitmap(context, R.drawable.checked_radio, styler.getAccentTextColor())
    private val radioUncheckedIcon = UiUtils.getTintedBitmap(context, R.drawable.unchecked_radio, styler.getAccentTextColor())

    override fun getItemCount(): Int {
        return question.questionBankOptions.size
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        val option = question.questionBankOptions[position]

        // Holders are recycled, so the badge and image are hidden first, and each bind shows only
        // what applies to this option.
        holder.correctBadge.visibility = View.GONE
        holder.imageOption.visibility = View.GONE

        // The first row has no divider above it.
        if (position == 0) {
            holder.divider.visibility = View.GONE
        } else {
            holder.divider.visibility = View.VISIBLE
        }

        holder.title.text = option.option
        holder.question = option

        // These rows use poll icons, and saveAnswer toggles such options in and out of a list, so
        // several rows can show as checked at once.
        if (question.isSingleChoiceType) {
            holder.statusIcon.setImageBitmap(pollUncheckedIcon)

            if (isSelected(option)) {
                holder.statusIcon.setImageBitmap(pollCheckedIcon)
            } else {
                holder.statusIcon.setImageBitmap(pollUncheckedIcon)
            }
        } else if (question.isOpenEndedType) {
            holder.statusIcon.setImageBitmap(radioUncheckedIcon)

            if (isSelected(option)) {
                holder.statusIcon.setImageBitmap(radioCheckedIcon)
            } else {
                holder.statusIcon.setImageBitmap(radioUncheckedIcon)
            }
        } else if (question.isSliderType) {
            // Image options show only the image, without badge, divider or card
            holder.correctBadge.visibility = View.INVISIBLE
            holder.divider.visibility = View.GONE
            holder.card.visibility = View.GONE
            holder.imageOption.visibility = View.VISIBLE

            // Picasso loads the image asynchronously into the holder's view.
            Picasso.get().load(option.imageUrl).into(holder.image)

            if (isSelected(option)) {
                styler.setCardBackground(holder.imageOption)
            } else {
                styler.setCardSurface(holder.imageOption)
            }
        }

        // The !! throws if showCorrectAnswers is null, but it is read only for a closed
        // assessment, because && stops at the first false.
        if (assessment.isClosed && assessment.showCorrectAnswers!! && option.isCorrectAnswer) {
            holder.correctBadge.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val view = inflater.inflate(R.layout.assessment_option_card, parent, false)
        return OptionViewHolder(view)
    }

    private fun isSelected(option: SurveyOption) : Boolean {
        // Logged-out users see nothing selected. Otherwise each call reads the stored result
        // afresh, so a bind reflects the latest saved answers; for example, stored options [a, c]
        // for this question check rows a and c.
        if (AuthGuard.isLoggedIn(context, level)) {
            val answers = loadAnswers()

            if (answers != null) {
                for (selectedOption in answers.getAnswer(question.id).getOptions()) {
                    if (option.id == selectedOption) {
                        return true
                    }
                }
            }
        }

        return false
    }

    private fun loadAnswers(): Assessment2? {
        // A new repository is built on each call, and the result is looked up by the assessment's
        // identity; the value is null when none is stored.
        val answers = AssessmentResultRepository(context, featureId, level)
        return answers.getAssessmentResult(assessment.identity)
    }

    /**
     * Each holder finds and styles its views once in init; rebinding only changes content and
     * visibility.
     */
    inner class OptionViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val title: TextView
        val statusIcon: ImageView

        val divider: View
        val card: RelativeLayout
        val correctBadge: RelativeLayout
        val correctLabel: TextView
        val imageOption : View
        val image: ImageView

        /**
         * Set on every bind and read by saveAnswer to know which option was tapped.
         */
        var question: SurveyOption? = null

        init {
            title = itemView.findViewById(R.id.title)
            statusIcon = itemView.findViewById(R.id.status)
            divider = itemView.findViewById(R.id.divider)
            card = itemView.findViewById(R.id.card)
            correctBadge = itemView.findViewById(R.id.correct_answer_badge)
            correctLabel = itemView.findViewById(R.id.correct_answer_label)
            imageOption = itemView.findViewById(R.id.image_option)
            image = itemView.findViewById(R.id.image)

            itemView.setOnClickListener(View.OnClickListener { onItemClick(it) })

            styleViews()
        }

        private fun onItemClick(view: View) {
            // saveAnswer runs only once the login check completes.
            AuthGuard.requireLogin(context, level, OnCompleteListener { this.saveAnswer() })
        }

        private fun saveAnswer() {
            // This local question is the tapped SurveyOption, while the qualified question used
            // below is the adapter's SurveyQuestion.
            val question = question
            val questionId = this@AssessmentOptionAdapter.question.id

            val answers = loadAnswers()

            // Don't do anything if the assessment is closed
            if (assessment.isClosed) return

            // The !! throws when no result is stored for this assessment. A result already marked
            // complete is left unchanged.
            if (answers!!.isComplete) return  // Can't change the answer if it's already complete

            val allAnswers = answers.answers

            // The question's entry is replaced by one holding only the tapped option, so [b]
            // followed by a tap on c gives [c]. A JSONException here is rethrown as a
            // RuntimeException.
            if (this@AssessmentOptionAdapter.question.isOpenEndedType || this@AssessmentOptionAdapter.question.isSliderType) {

                try {
                    val answer = JsonObjectBuilder()
                            .putString("answer_text", "")
                            .putArray("options", JsonArrayBuilder().addString(question!!.id).build())
                            .build()

                    allAnswers.put(questionId, answer)
                } catch (e: JSONException) {
                    throw RuntimeException(e)
                }

            } else if (this@AssessmentOptionAdapter.question.isSingleChoiceType) {

                // Toggle: the tapped option is dropped if present, otherwise appended. For
                // example, with [a, b], tapping b gives [a] and tapping c gives [a, b, c].
                val selectedOptions = answers.getAnswer(questionId).getOptions()
                var found = false

                val builder = JsonArrayBuilder()
                for (selectedOption in selectedOptions) {
                    if (selectedOption == question!!.id) {
                        found = true
                    } else {
                        builder.addString(selectedOption)
                    }
                }

                if (!found) {
                    builder.addString(question!!.id)
                }

                val array = builder.build()

                // An empty list removes the question's entry instead of saving an empty answer. If
                // put throws here, the exception is only printed and the previous entry stays.
                if (array.length() == 0) {
                    allAnswers.remove(questionId)
                } else {
                    val answer = JsonObjectBuilder()
                            .putString("answer_text", "")
                            .putArray("options", array)
                            .build()

                    try {
                        allAnswers.put(questionId, answer)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            // Save it
            val newAnswers = JsonObjectBuilder()
                    .putString("assessment_id", assessment.identity)
                    .putLong("start_time", answers.startTime)
                    .putObject("assessment_answers", allAnswers)
                    .build()

            // The new result keeps the earlier start_time and carries the full answers object,
            // including the answers to other questions.
            val assessmentResult = Assessment2(newAnswers)

            // Saving uses the adapter's shared repository, while reads build new ones from the
            // same context, featureId and level.
            answerLoader.saveItem(assessmentResult)

            // The list fragment's onEvent parses this string with JsonHelper.parseObject, so it
            // must be the assessment's JSON form for that row update to work.
            EventBus.getDefault().post(ItemTypePair(assessment.toString(), Assessment.TYPE))
            // Every row is rebound, so isSelected reads the just-saved result and each icon shows
            // the new choice.
            notifyDataSetChanged()
        }

        fun styleViews() {
            statusIcon.setAlpha(1f)

            // The card and title take the accent text style, the divider is drawn in the accent
            // color at 10% opacity, and the badge label text comes from the resolver key.
            styler.styleCardWithAccentText(card, Arrays.asList(title), ArrayList())

            divider.setBackgroundColor(styler.getAccentTextColor())
            divider.alpha = 0.10f

            correctBadge.setBackgroundColor(styler.greenColor)
            correctLabel.setTextColor(styler.whiteColor)
            correctLabel.text = labelProvider.getString("assessment.labels.correct_answer")
        }
    }
}
