/*
 * Shows lessons as cards in a filtered, endlessly scrolling list and marks each one completed,
 * closed or in progress. The adapter inflates lesson_item rows and hands each visible Lesson to a
 * LessonViewHolder. The holder styles the card, shows the cover when there is one, and works out
 * the status by asking AssessmentResultRepository and SurveyRepository about every item the lesson
 * contains. Tapping a row builds an intent through FeatureItemFactory from the adapter's level and
 * featureId, and starts it on the adapter's context.
 */
package app.lessons

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.config.AppConfig
import app.config.OrganisationLevel
import app.feature.AssessmentResultRepository
import app.feature.SurveyRepository
import app.feature2.FeatureItemFactory
import app.feed.BaseFilterAdapter
import app.feed.EndlessScrollListener
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.UiUtils
import collections.CollectionUtils2
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.models.Assessment
import io.aida.plato.models.ItemCollection
import io.aida.plato.models.Survey as ItemOption
import io.aida.plato.models.Lesson
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import org.ocpsoft.prettytime.PrettyTime
import java.util.Arrays

/**
 * The collection, scroll listener and layout are passed straight to BaseFilterAdapter. The level
 * and featureId are also kept here, because they are needed to build intents and repositories.
 */
class LessonsAdapter(
    context: Context,
    lessons: ItemCollection,
    listener: EndlessScrollListener,
    layout: View,
    private val level: OrganisationLevel,
    private val featureId: String
) :
    BaseFilterAdapter<Lesson, LessonsAdapter.LessonViewHolder>(
        context,
        level,
        lessons,
        listener,
        layout
    ) {
    private val context: Context = context
    private val inflater: LayoutInflater
    private val theme: ThemeHelper
    protected var translator: StringResolver

    init {
        PrettyTime().setLocale(AppConfig.getLocale(context, level))
        inflater = LayoutInflater.from(context)

        theme = ThemeHelper(context, level);
        UiUtils.getTintedBitmap(context, R.drawable.like, theme.getSecondaryColor())
        UiUtils.getTintedBitmap(context, R.drawable.comments, theme.getSecondaryColor())
        UiUtils.getTintedBitmap(context, R.drawable.like_filled, theme.getSecondaryColor())
        translator = StringResolver(context, level)
    }

    override fun onBindViewHolder(holder: LessonViewHolder, position: Int) {
        // The position indexes visibleItems rather than the full collection, so it follows
        // whatever the base adapter currently shows. The cast assumes every visible item is a
        // Lesson.
        val lesson = visibleItems[position] as Lesson
        holder.bind(lesson)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LessonViewHolder {
        val view = inflater.inflate(R.layout.lesson_item, parent, false)
        return LessonViewHolder(view)
    }

    /**
     * Views are looked up and the base style is applied once, in init. The bind method then
     * rewrites everything that depends on the lesson, because the same holder is reused for other
     * lessons as the list scrolls.
     */
    inner class LessonViewHolder(view: View) : BaseViewHolder(view) {
        lateinit var lesson: Lesson
        private var root: View
        private var contentContainer: View
        private val coverImage: CoverImageView
        private val titleCard: RelativeLayout
        private var titleView: TextView
        private var statusView: TextView
        private var descriptionView: TextView
        private val background: GradientDrawable

        init {
            root = view
            contentContainer = view.findViewById(R.id.container)
            coverImage = root.findViewById(R.id.cover_image);
            titleCard = root.findViewById(R.id.title_card);
            titleView = root.findViewById(R.id.title);
            statusView = root.findViewById(R.id.status);
            descriptionView = root.findViewById(R.id.description);
            // The description is never shown in this list, although applyStyle still colours it.
            descriptionView.visibility = View.GONE

            // Each holder has one gradient, running from the overlay colour at the bottom to
            // transparent at the top. It sits behind the title so that white text stays readable
            // over a cover.
            background = GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                intArrayOf(
                    theme.getOverlayColor(),
                    theme.getTransparentColor()
                )
            );
            background.cornerRadius = 0f;

            // The listener reads holder.lesson when clicked, so it opens the lesson most recently
            // bound rather than the one bound when the holder was created.
            root.setOnClickListener { openLesson(this, it) }

            applyStyle();
        }

        private fun openLesson(holder: LessonViewHolder, view: View) {
            val intent = FeatureItemFactory.instance
                .createItemIntent(context, level, featureId, holder.lesson.identity)
            context.startActivity(intent)
        }

        /**
         * Both branches set visibility, background and text colours, because a reused holder may
         * still carry the look of a lesson of the other kind.
         */
        fun bind(lesson: Lesson) {
            this.lesson = lesson

            titleView.text = lesson.title

            if (lesson.hasCover()) {
                coverImage.visibility = View.VISIBLE
                titleCard.background = background
                titleView.setTextColor(theme.getWhiteColor())
                statusView.setTextColor(theme.getWhiteColor())

                coverImage.setCover(lesson.cover)
            } else {
                // Without a cover, the title card takes the theme's card style with
                // accent-coloured title and status text instead of the gradient with white text.
                coverImage.visibility = View.GONE;

                theme.styleCardWithAccentText(
                    titleCard,
                    CollectionUtils2.listOf(titleView, statusView),
                    ArrayList()
                )
            }

            // The lesson counts as completed only when every assessment and survey in it is complete.
            var completed = true
            // A missing result counts as incomplete. A lesson with no assessments and no surveys
            // stays completed.
            for (assessment: Assessment in lesson.contentItems) {
                val result = AssessmentResultRepository(context, featureId, level).getAssessmentResult(assessment.identity)
                if(completed && (result == null || !result.isComplete)) {
                    completed = false
                }
            }

            for (option: ItemOption in lesson.quizItems) {
                val surveyRepository = SurveyRepository(context, featureId, level)
                val survey = surveyRepository.findOrCreateSurvey(option.identity)
                // The value of complete is compared with true, so null is also treated as not
                // complete.
                if(completed && survey.complete != true) {
                    completed = false
                }
            }

            statusView.visibility = View.VISIBLE
            // Completion wins over closure, so a closed lesson whose items are all complete reads
            // completed. For example, two complete assessments plus one survey whose complete is
            // null gives closed if isClosed is true, and in progress otherwise.
            if (completed) {
                statusView.text = translator.getString("lesson.labels.completed")
            } else {
                if (lesson.isClosed) {
                    statusView.text = translator.getString("lesson.labels.closed")
                } else {
                    statusView.text = translator.getString("lesson.labels.in_progress")
                }
            }
        }

        /**
         * This runs once from init, before any bind. It styles the whole content container, then
         * gives the title card the gradient and white text that bind keeps for lessons with a
         * cover.
         */
        fun applyStyle() {
            val textColors: List<TextView> = Arrays.asList(titleView, descriptionView, statusView)
            val buttons: List<TextView> = ArrayList()
            theme.styleCardWithAccentText(contentContainer, textColors, buttons);

            titleCard.background = background
            titleView.setTextColor(theme.getWhiteColor())
            statusView.setTextColor(theme.getWhiteColor())
        }

    }
}
