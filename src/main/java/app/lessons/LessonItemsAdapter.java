/*
 * RecyclerView adapter for a lesson's items, each of which must be a presentation, an assessment
 * or a survey. getItemViewType maps the item kind to 0, 1 or 2; onCreateViewHolder inflates the
 * matching layout and holder for that number, and onBindViewHolder casts the holder back by the
 * same number and binds the item's model with a localised heading. The constructor prepares shared
 * resources once: three icons tinted with the theme's secondary colour, a presentation repository,
 * string labels and display settings from the feature's cached config, whose like and comment
 * flags go to each presentation holder.
 */
package app.lessons;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.assessment.AssessmentViewHolder;
import app.config.OrganisationLevel;
import app.feature.AssessmentResultRepository;
import app.feature.PresentationRepository;
import app.feature.SurveyRepository;
import app.feed.ComparableListAdapter;
import app.presentation.PresentationViewHolder;
import app.survey.SurveyViewHolder;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.util.UiUtils;

import io.aida.plato.models.Assessment;
import io.aida.plato.models.CourseItem;
import io.aida.plato.models.PostList7;
import io.aida.plato.models.Feature;
import io.aida.plato.models.JsonConfig;
import io.aida.plato.models.Presentation;
import io.aida.plato.models.Survey;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LessonItemsAdapter extends ComparableListAdapter<CourseItem, RecyclerView.ViewHolder> {
   @NotNull
   private final Context context;
   @NotNull
   private final OrganisationLevel level;
   @NotNull
   private final String featureId;
   @NotNull
   private final PostList7 lessonItems;
   @NotNull
   private final LayoutInflater inflater;
   @NotNull
   private final ThemeHelper theme;
   @Nullable
   private final Bitmap likeIcon;
   @Nullable
   private final Bitmap commentsIcon;
   @Nullable
   private final Bitmap likeFilledIcon;
   @NotNull
   private final PresentationRepository presentationRepository;
   @NotNull
   private final StringResolver labels;
   @NotNull
   private final LessonDisplaySettings displaySettings;

   public LessonItemsAdapter(@NotNull Context context, @NotNull OrganisationLevel level, @NotNull String featureId, @NotNull PostList7 lessonItems) {
      // The base class and getItemCount share the same list, so positions seen by both agree.
      super(lessonItems);
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(level, "level");
      Intrinsics.checkNotNullParameter(featureId, "featureId");
      Intrinsics.checkNotNullParameter(lessonItems, "lessonItems");
      this.context = context;
      this.level = level;
      this.featureId = featureId;
      this.lessonItems = lessonItems;
      LayoutInflater inflater = LayoutInflater.from(this.context);
      Intrinsics.checkNotNullExpressionValue(inflater, "from(context)");
      this.inflater = inflater;
      this.theme = new ThemeHelper(this.context, this.level);
      this.likeIcon = UiUtils.getTintedBitmap(this.context, R.drawable.like, this.theme.getSecondaryColor());
      this.commentsIcon = UiUtils.getTintedBitmap(this.context, R.drawable.comments, this.theme.getSecondaryColor());
      this.likeFilledIcon = UiUtils.getTintedBitmap(this.context, R.drawable.like_filled, this.theme.getSecondaryColor());
      this.presentationRepository = new PresentationRepository(this.context, this.level, this.featureId);
      new AssessmentResultRepository(this.context, this.featureId, this.level);
      new SurveyRepository(this.context, this.featureId, this.level);
      this.labels = new StringResolver(this.context, this.level);
      // Requires the feature to be in the organisation cached for this level; a missing feature
      // fails the not-null check here, whereas JobsFragment falls back to defaults.
      Feature feature = this.level.openCache(this.context).getCachedOrganisation().getFeatureById(this.featureId);
      Intrinsics.checkNotNull(feature);
      JsonConfig config = feature.getConfig();
      this.displaySettings = new LessonDisplaySettings(config);
   }

   @Override
   public int getItemCount() {
      return this.lessonItems.size();
   }

   @Override
   public int getItemViewType(int position) {
      Object listItem = this.lessonItems.get(position);
      Intrinsics.checkNotNullExpressionValue(listItem, "lessonItems[position]");
      CourseItem item = (CourseItem)listItem;
      if (item.isPresentation()) {
         return 0;
      } else if (item.isAssessment()) {
         return 1;
      } else if (item.isSurvey()) {
         return 2;
      } else {
         throw new IllegalStateException("Unknown kind of lesson item".toString());
      }
   }

   @Override
   public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
      Intrinsics.checkNotNullParameter(holder, "holder");
      Object listItem = this.lessonItems.get(position);
      Intrinsics.checkNotNullExpressionValue(listItem, "lessonItems[position]");
      CourseItem item = (CourseItem)listItem;
      Presentation presentation;
      if (this.getItemViewType(position) == 0) {
         PresentationViewHolder pres = (PresentationViewHolder)holder;
         pres.updateVisibility();
         presentation = item.getPresentation();
         Intrinsics.checkNotNull(presentation);
         pres.bind(presentation);
         // hideTime and setHeading run after bind, so they apply on top of the bound content.
         pres.hideTime();
         pres.setHeading(this.labels.getString("lesson.labels.presentation"));
      } else {
         AssessmentViewHolder assess;
         if (this.getItemViewType(position) == 1) {
            assess = (AssessmentViewHolder)holder;
            Assessment assessment = item.getAssessment();
            Intrinsics.checkNotNull(assessment);
            assess.bind(assessment);
            // Same order as the presentation branch: the subtitle is hidden and the heading set
            // only after bind.
            assess.hideSubtitle();
            assess.showHeading(this.labels.getString("lesson.labels.assessment"));
         } else if (this.getItemViewType(position) == 2) {
            SurveyViewHolder survey = (SurveyViewHolder)holder;
            Survey surveyModel = item.getSurvey();
            Intrinsics.checkNotNull(surveyModel);
            survey.bind(surveyModel);
            survey.hideSubtitle();
            survey.setHeading(this.labels.getString("lesson.labels.survey"));
         }
      }

   }

   @NotNull
   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      RecyclerView.ViewHolder holder;
      if (viewType == 0) {
         View view = this.inflater.inflate(R.layout.presentation_item, parent, false);
         Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layout.presentation_item, parent, false)");
         // The three tinted icons must all be non-null here; a null icon fails the check before
         // the holder is built.
         Bitmap likeIcon = this.likeIcon;
         Intrinsics.checkNotNull(likeIcon);
         Bitmap commentsIcon = this.commentsIcon;
         Intrinsics.checkNotNull(commentsIcon);
         Bitmap likeFilledIcon = this.likeFilledIcon;
         Intrinsics.checkNotNull(likeFilledIcon);
         // The like and comment flags come from settings built once in the constructor, so every
         // presentation holder gets the same values.
         holder = new PresentationViewHolder(view, this.context, this.level, this.featureId, this.presentationRepository, this.theme, this.labels, likeIcon, commentsIcon, likeFilledIcon, this.displaySettings.showLikes(), this.displaySettings.showComments());
      } else if (viewType == 1) {
         View view = this.inflater.inflate(R.layout.assessments_item, parent, false);
         Intrinsics.checkNotNullExpressionValue(view, "view");
         holder = new AssessmentViewHolder(this.context, this.level, this.featureId, view, this.theme, this.labels);
      } else {
         if (viewType != 2) {
            throw new IllegalStateException("Unknown kind of lsson item".toString());
         }

         View view = this.inflater.inflate(R.layout.surveys_item, parent, false);
         Intrinsics.checkNotNullExpressionValue(view, "view");
         holder = new SurveyViewHolder(this.context, this.level, this.featureId, view, this.theme, this.labels);
      }

      return holder;
   }
}
