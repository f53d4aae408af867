/*
 * Builds either the fragment or the modal-activity intent that shows a single item of a feature.
 * createItemFragment picks a fragment class by an explicit feature type when one is given, and
 * otherwise by the feature's own type. Each private builder fills a fresh Bundle with the
 * organisation level, feature_id and item_id before attaching it to its fragment. A type with no
 * match yields null. The two intent builders carry the same keys to FeatureItemModalActivity, and
 * the forced variant also adds force_feature_type.
 */
package app.feature2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.agenda.SessionFragment;
import app.agenda.filter.EventDetailFragment;
import app.assessment.AssessmentsFragment;
import app.blog.BlogPostFragment;
import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.engagement.TimelineFragment;
import app.jobs.CustomerJobFragment;
import app.lessons.LessonFragment;
import app.polls2.PollFragment;
import app.presentation.PresentationFragment;
import app.puzzle2.PuzzleListFragment;
import app.survey.SurveyFragment;
import app.ui.base.RetryLoadingFragment;
import app.util.IntentExtrasBuilder;
import app.util.LevelBundleKt;

import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.models.Feature;

public final class FeatureItemFactory {
   /**
    * The one shared instance, created in the static initializer; the private constructor stops
    * callers from making others.
    */
   public static final FeatureItemFactory instance;

   static {
      FeatureItemFactory factory = new FeatureItemFactory();
      instance = factory;
   }

   private FeatureItemFactory() {
   }

   private final RetryLoadingFragment createAgendaFragment(Context context, OrganisationLevel level, Feature feature, String itemId) {
      SessionFragment fragment = new SessionFragment();
      Bundle args = new Bundle();
      // The level goes in through LevelBundleKt.putLevel under its own keys, and feature_id and
      // item_id follow as plain strings; every builder below writes this same set of keys.
      LevelBundleKt.putLevel(args, level);
      args.putString("feature_id", feature.getId());
      args.putString("item_id", itemId);
      // Arguments are attached before the fragment is returned, so the system keeps them if it
      // recreates the fragment.
      fragment.setArguments(args);
      return (RetryLoadingFragment)fragment;
   }

   private final RetryLoadingFragment createAssessmentFragment(OrganisationLevel level, Feature feature, String itemId) {
      AssessmentsFragment fragment = new AssessmentsFragment();
      Bundle args = new Bundle();
      LevelBundleKt.putLevel(args, level);
      args.putString("feature_id", feature.getId());
      args.putString("item_id", itemId);
      fragment.setArguments(args);
      return (RetryLoadingFragment)fragment;
   }

   private final RetryLoadingFragment createBlogsFragment(OrganisationLevel level, Feature feature, String itemId) {
      BlogPostFragment fragment = new BlogPostFragment();
      Bundle args = new Bundle();
      LevelBundleKt.putLevel(args, level);
      args.putString("feature_id", feature.getId());
      args.putString("item_id", itemId);
      fragment.setArguments(args);
      return (RetryLoadingFragment)fragment;
   }

   // The engagement item's screen (EngagementFragment) is app.engagement.PollFragment: it loads the item and opens it by its kind.
   private final RetryLoadingFragment createEngagementFragment(OrganisationLevel level, Feature feature, String itemId) {
      app.engagement.PollFragment fragment = new app.engagement.PollFragment();
      Bundle args = new Bundle();
      LevelBundleKt.putLevel(args, level);
      args.putString("feature_id", feature.getId());
      args.putString("item_id", itemId);
      fragment.setArguments(args);
      return (RetryLoadingFragment)fragment;
   }

   private final RetryLoadingFragment createEventCalendarFragment(OrganisationLevel level, Feature feature, String itemId) {
      EventDetailFragment fragment = new EventDetailFragment();
      Bundle args = new Bundle();
      LevelBundleKt.putLevel(args, level);
      args.putString("feature_id", feature.getId());
      args.putString("item_id", itemId);
      fragment.setArguments(args);
      return (RetryLoadingFragment)fragment;
   }

   private final RetryLoadingFragment createLearningModuleFragment(OrganisationLevel level, Feature feature, String itemId) {
      LessonFragment fragment = new LessonFragment();
      Bundle args = new Bundle();
      LevelBundleKt.putLevel(args, level);
      args.putString("feature_id", feature.getId());
      args.putString("item_id", itemId);
      fragment.setArguments(args);
      return (RetryLoadingFragment)fragment;
   }

   private final RetryLoadingFragment createPollsFragment(OrganisationLevel level, Feature feature, String itemId) {
      PollFragment fragment = new PollFragment();
      Bundle args = new Bundle();
      LevelBundleKt.putLevel(args, level);
      args.putString("feature_id", feature.getId());
      args.putString("item_id", itemId);
      fragment.setArguments(args);
      return (RetryLoadingFragment)fragment;
   }

   private final RetryLoadingFragment createPostContestFragment(OrganisationLevel level, Feature feature, String itemId) {
      TimelineFragment fragment = new TimelineFragment();
      Bundle args = new Bundle();
      LevelBundleKt.putLevel(args, level);
      args.putString("feature_id", feature.getId());
      args.putString("item_id", itemId);
      fragment.setArguments(args);
      return (RetryLoadingFragment)fragment;
   }

   private final RetryLoadingFragment createPresentationsFragment(OrganisationLevel level, Feature feature, String itemId) {
      PresentationFragment fragment = new PresentationFragment();
      Bundle args = new Bundle();
      LevelBundleKt.putLevel(args, level);
      args.putString("feature_id", feature.getId());
      args.putString("item_id", itemId);
      fragment.setArguments(args);
      return (RetryLoadingFragment)fragment;
   }

   private final RetryLoadingFragment createPuzzleFragment(OrganisationLevel level, Feature feature, String itemId) {
      PuzzleListFragment fragment = new PuzzleListFragment();
      Bundle args = new Bundle();
      LevelBundleKt.putLevel(args, level);
      args.putString("feature_id", feature.getId());
      args.putString("item_id", itemId);
      fragment.setArguments(args);
      return (RetryLoadingFragment)fragment;
   }

   private final RetryLoadingFragment createSurveysFragment(OrganisationLevel level, Feature feature, String itemId) {
      SurveyFragment fragment = new SurveyFragment();
      Bundle args = new Bundle();
      LevelBundleKt.putLevel(args, level);
      args.putString("feature_id", feature.getId());
      args.putString("item_id", itemId);
      fragment.setArguments(args);
      return (RetryLoadingFragment)fragment;
   }

   private final RetryLoadingFragment createWorkforceFragment(OrganisationLevel level, Feature feature, String itemId) {
      CustomerJobFragment fragment = new CustomerJobFragment();
      Bundle args = new Bundle();
      LevelBundleKt.putLevel(args, level);
      args.putString("feature_id", feature.getId());
      args.putString("item_id", itemId);
      // CustomerJobFragment takes a blank item as "fetch the job by item_id".
      args.putString("item", "");
      fragment.setArguments(args);
      return (RetryLoadingFragment)fragment;
   }

   // A non-null featureType overrides the type of the feature itself.
   public final RetryLoadingFragment createItemFragment(Context context, OrganisationLevel level, Feature feature, String itemId, String featureType) {
      // Each check throws, naming the parameter, when a required argument is null; only
      // featureType may be null.
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(level, "level");
      Intrinsics.checkNotNullParameter(feature, "feature");
      Intrinsics.checkNotNullParameter(itemId, "itemId");
      // With an override, only six names match: Assessments, Presentations, Surveys, Polls, Puzzle
      // and PostContest. Any other override, for example "Blogs", skips the feature's own type and
      // falls through to return null.
      if (featureType != null) {
         if (Intrinsics.areEqual((Object)featureType, (Object)"Assessments")) {
            return this.createAssessmentFragment(level, feature, itemId);
         }

         if (Intrinsics.areEqual((Object)featureType, (Object)"Presentations")) {
            return this.createPresentationsFragment(level, feature, itemId);
         }

         if (Intrinsics.areEqual((Object)featureType, (Object)"Surveys")) {
            return this.createSurveysFragment(level, feature, itemId);
         }

         if (Intrinsics.areEqual((Object)featureType, (Object)"Polls")) {
            return this.createPollsFragment(level, feature, itemId);
         }

         if (Intrinsics.areEqual((Object)featureType, (Object)"Puzzle")) {
            return this.createPuzzleFragment(level, feature, itemId);
         }

         // PostContest can only be reached through the override, because the feature's own type
         // never selects the timeline fragment.
         if (Intrinsics.areEqual((Object)featureType, (Object)"PostContest")) {
            return this.createPostContestFragment(level, feature, itemId);
         }
      } else {
         // Without an override, the feature's own type is tested in this order and the first match
         // wins. Blogs, Agenda, EventCalendar, LearningModule, Workforce and Engagement can only
         // be reached this way.
         if (feature.isType("Blogs")) {
            return this.createBlogsFragment(level, feature, itemId);
         }

         // Agenda is the only builder that is also handed the context.
         if (feature.isType("Agenda")) {
            return this.createAgendaFragment(context, level, feature, itemId);
         }

         if (feature.isType("EventCalendar")) {
            return this.createEventCalendarFragment(level, feature, itemId);
         }

         if (feature.isType("Polls")) {
            return this.createPollsFragment(level, feature, itemId);
         }

         if (feature.isType("Assessments")) {
            return this.createAssessmentFragment(level, feature, itemId);
         }

         if (feature.isType("Presentations")) {
            return this.createPresentationsFragment(level, feature, itemId);
         }

         if (feature.isType("Surveys")) {
            return this.createSurveysFragment(level, feature, itemId);
         }

         if (feature.isType("LearningModule")) {
            return this.createLearningModuleFragment(level, feature, itemId);
         }

         if (feature.isType("Workforce")) {
            return this.createWorkforceFragment(level, feature, itemId);
         }

         if (feature.isType("Puzzle")) {
            return this.createPuzzleFragment(level, feature, itemId);
         }

         if (feature.isType("Engagement")) {
            return this.createEngagementFragment(level, feature, itemId);
         }
      }

      // Reached when nothing matched, so callers must handle a null fragment rather than an
      // exception.
      return null;
   }

   public final Intent createItemIntent(Context context, OrganisationLevel level, String featureId, String itemId) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(level, "level");
      Intrinsics.checkNotNullParameter(featureId, "featureId");
      Intrinsics.checkNotNullParameter(itemId, "itemId");
      // An explicit intent aimed at FeatureItemModalActivity; its extras carry only the ids and
      // the level, not the Feature object.
      Intent intent = new Intent(context, FeatureItemModalActivity.class);
      (new IntentExtrasBuilder(intent)).putLevel(level).putString("feature_id", featureId).putString("item_id", itemId).applyExtras();
      return intent;
   }

   /**
    * Adds force_feature_type on top of the createItemIntent extras. Unlike featureType in
    * createItemFragment, this type must be non-null here.
    */
   public final Intent createForcedItemIntent(Context context, OrganisationLevel level, String featureId, String itemId, String forceFeatureType) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(level, "level");
      Intrinsics.checkNotNullParameter(featureId, "featureId");
      Intrinsics.checkNotNullParameter(itemId, "itemId");
      Intrinsics.checkNotNullParameter(forceFeatureType, "forceFeatureType");
      Intent intent = new Intent(context, FeatureItemModalActivity.class);
      (new IntentExtrasBuilder(intent)).putLevel(level).putString("feature_id", featureId).putString("item_id", itemId).putString("force_feature_type", forceFeatureType).applyExtras();
      return intent;
   }
}
