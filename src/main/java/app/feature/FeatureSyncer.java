/*
 * Pushes locally recorded user activity for each visible feature of an organisation level to the
 * server. syncAll first hands a refresh of the current user to AuthGuard. It then walks the
 * visible features in the cached organisation and sends each one to a type-specific helper by type
 * name. Each helper builds one or more sync objects from the feature's id and calls their push
 * methods in a fixed order. Result callbacks are empty, so the outcome of each push is not
 * reported back to syncAll. Exceptions that reach syncAll go to Sentry and are not rethrown.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.sync.ItemSync;
import app.util.AuthGuard;

import io.aida.plato.models.Challenge;
import io.aida.plato.models.Feature;
import io.aida.plato.models.JobModel;
import io.aida.plato.models.User2;
import io.sentry.Sentry;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class FeatureSyncer {
   /**
    * Every per-feature push is wrapped in an AuthGuard call instead of being run directly, so
    * whether and when each helper runs is decided there.
    */
   public final void syncAll(final Context context, final OrganisationLevel level) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(level, "level");

      try {
         AuthGuard.runWhenLoggedIn(context, level, () -> {
            syncLevelInfo(context, level);
         });
         // The feature list comes from the organisation cache opened for this context. Features
         // that are not visible are never reached.
         Iterator iterator = level.openCache(context).getOrganisation().getFeatures().getVisibleFeatures().iterator();

         while(iterator.hasNext()) {
            final Feature feature = (Feature) iterator.next();
            // The type checks are an else-if chain, so each feature goes to at most one helper. A
            // type matching none of these names is skipped without any action.
            if (feature.isType("Polls")) {
               AuthGuard.runWhenLoggedIn(context, level, () -> {
                  syncPolls(context, feature, level);
               });
            } else if (feature.isType("Agenda")) {
               AuthGuard.runWhenLoggedIn(context, level, () -> {
                  syncAgenda(context, feature, level);
               });
            } else if (feature.isType("EventCalendar")) {
               AuthGuard.runWhenLoggedIn(context, level, () -> {
                  syncEventCalendar(context, feature, level);
               });
            } else if (feature.isType("Assessments")) {
               AuthGuard.runWhenLoggedIn(context, level, () -> {
                  syncAssessments(context, feature, level);
               });
            } else if (feature.isType("Surveys")) {
               // Surveys is the only type that uses the two-action guard. syncSurveys is passed as
               // the first action and syncSurveyResults as the alternative.
               AuthGuard.runWhenLoggedInElse(context, level, () -> {
                  syncSurveys(context, feature, level);
               }, () -> {
                  syncSurveyResults(context, feature, level);
               });
            } else if (feature.isType("Puzzle")) {
               AuthGuard.runWhenLoggedIn(context, level, () -> {
                  syncPuzzle(context, feature, level);
               });
            } else if (feature.isType("Gallery")) {
               AuthGuard.runWhenLoggedIn(context, level, () -> {
                  syncGallery(context, feature, level);
               });
            } else if (feature.isType("Blogs")) {
               AuthGuard.runWhenLoggedIn(context, level, () -> {
                  syncBlogs(context, feature, level);
               });
            } else if (feature.isType("Workforce")) {
               AuthGuard.runWhenLoggedIn(context, level, () -> {
                  syncWorkforce(context, feature, level);
               });
            } else if (feature.isType("Presentations")) {
               AuthGuard.runWhenLoggedIn(context, level, () -> {
                  syncPresentations(context, feature, level);
               });
            } else if (feature.isType("Challenges")) {
               AuthGuard.runWhenLoggedIn(context, level, () -> {
                  syncChallenges(context, feature, level);
               });
            } else if (feature.isType("LearningModule")) {
               AuthGuard.runWhenLoggedIn(context, level, () -> {
                  syncLearningModule(context, feature, level);
               });
            } else if (feature.isType("Attendance")) {
               AuthGuard.runWhenLoggedIn(context, level, () -> {
                  syncAttendance(context, feature, level);
               });
            } else if (feature.isType("MyContacts")) {
               AuthGuard.runWhenLoggedIn(context, level, () -> {
                  syncMyContacts(context, feature, level);
               });
            }
         }
      } catch (Exception e) {
         Sentry.captureException(e);
      }

   }

   /**
    * Both sync objects are built before either push starts. A feature without an id therefore
    * fails at the first checkNotNull before anything is sent. RSVPs are pushed before event
    * ratings.
    */
   private static final void syncEventCalendar(Context context, final Feature feature, final OrganisationLevel level) {
      Intrinsics.checkNotNullParameter(context, "$context");
      Intrinsics.checkNotNullParameter(feature, "$f");
      Intrinsics.checkNotNullParameter(level, "$level");
      String id = feature.getId();
      Intrinsics.checkNotNull(id);
      ItemSync eventSync = new RsvpsFeed(context, id, level);
      id = feature.getId();
      Intrinsics.checkNotNull(id);
      ItemSync calendarSync = new EventRatingsFeed(context, id, level);
      eventSync.pushAllItems();
      calendarSync.pushAllItems();
   }

   /**
    * Sends stored assessment results for this feature. The feature id must be non-null, or
    * checkNotNull throws before any push.
    */
   private static final void syncAssessments(Context context, Feature feature, OrganisationLevel level) {
      Intrinsics.checkNotNullParameter(context, "$context");
      Intrinsics.checkNotNullParameter(feature, "$f");
      Intrinsics.checkNotNullParameter(level, "$level");
      String id = feature.getId();
      Intrinsics.checkNotNull(id);
      (new AssessmentResultRepository(context, id, level)).pushAllItems();
   }

   /**
    * Pushes survey data through SurveyRepository. This helper is the first action passed to the
    * guard for Surveys features.
    */
   private static final void syncSurveys(Context context, Feature feature, OrganisationLevel level) {
      Intrinsics.checkNotNullParameter(context, "$context");
      Intrinsics.checkNotNullParameter(feature, "$f");
      Intrinsics.checkNotNullParameter(level, "$level");
      String id = feature.getId();
      Intrinsics.checkNotNull(id);
      (new SurveyRepository(context, id, level)).pushAllItems();
   }

   /**
    * The alternative action for Surveys features. The callback ignores both outcomes, so a failed
    * push leaves no trace here.
    */
   private static final void syncSurveyResults(Context context, Feature feature, OrganisationLevel level) {
      Intrinsics.checkNotNullParameter(context, "$context");
      Intrinsics.checkNotNullParameter(feature, "$f");
      Intrinsics.checkNotNullParameter(level, "$level");
      String id = feature.getId();
      Intrinsics.checkNotNull(id);
      (new SurveySyncRepository(context, id, level)).pushAllItems(new Callback<String>() {
         @Override
         public void onError(List<String> errors) {
         }

         @Override
         public void onSuccess(String data) {
            Intrinsics.checkNotNullParameter(data, "data");
         }
      });
   }

   /**
    * Pushes stored puzzle results for the feature.
    */
   private static final void syncPuzzle(Context context, Feature feature, OrganisationLevel level) {
      Intrinsics.checkNotNullParameter(context, "$context");
      Intrinsics.checkNotNullParameter(feature, "$f");
      Intrinsics.checkNotNullParameter(level, "$level");
      String id = feature.getId();
      Intrinsics.checkNotNull(id);
      (new PuzzleResultRepository(context, id, level)).pushAllItems();
   }

   /**
    * Pushes album gallery items first, then gallery item views. The empty fourth argument is
    * passed to AlbumGalleryFeature as it stands. The view push uses a callback that discards both
    * success and errors.
    */
   private static final void syncGallery(Context context, Feature feature, OrganisationLevel level) {
      Intrinsics.checkNotNullParameter(context, "$context");
      Intrinsics.checkNotNullParameter(feature, "$f");
      Intrinsics.checkNotNullParameter(level, "$level");
      String id = feature.getId();
      Intrinsics.checkNotNull(id);
      (new AlbumGalleryFeature(context, id, level, "")).pushAllItems();
      id = feature.getId();
      Intrinsics.checkNotNull(id);
      (new GalleryFeature(context, id, level)).pushAllItems(new Callback<String>() {
         @Override
         public void onError(List<String> errors) {
         }

         @Override
         public void onSuccess(String data) {
            Intrinsics.checkNotNullParameter(data, "data");
         }
      });
   }

   private static final void syncBlogs(Context context, Feature feature, OrganisationLevel level) {
      Intrinsics.checkNotNullParameter(context, "$context");
      Intrinsics.checkNotNullParameter(feature, "$f");
      Intrinsics.checkNotNullParameter(level, "$level");
      String id = feature.getId();
      Intrinsics.checkNotNull(id);
      (new BlogViewEndpoint(context, id, level)).pushAllItems();
   }

   /**
    * Refreshes the current user for the level. The callback does nothing with the result, so a
    * failure here is silent and does not stop the per-feature loop.
    */
   private static final void syncLevelInfo(Context context, OrganisationLevel level) {
      Intrinsics.checkNotNullParameter(context, "$context");
      Intrinsics.checkNotNullParameter(level, "$level");
      (new UserService(context, level)).fetchCurrentUser(new Callback<User2>() {
         @Override
         public void onError(List<String> errors) {
         }

         @Override
         public void onSuccess(User2 data) {
            Intrinsics.checkNotNullParameter(data, "data");
         }
      });
   }

   /**
    * Pushes stored poll answers for the feature.
    */
   private static final void syncPolls(Context context, Feature feature, OrganisationLevel level) {
      Intrinsics.checkNotNullParameter(context, "$context");
      Intrinsics.checkNotNullParameter(feature, "$f");
      Intrinsics.checkNotNullParameter(level, "$level");
      String id = feature.getId();
      Intrinsics.checkNotNull(id);
      (new PollAnswerEndpoints(context, id, level)).pushAllItems();
   }

   /**
    * The order matters here. Job calls are pushed first. Then the job config is fetched, and its
    * isWorkerJob flag decides how JobLogsFeed is built before the job logs are pushed with a
    * callback that ignores the result.
    */
   private static final void syncWorkforce(Context context, Feature feature, OrganisationLevel level) {
      Intrinsics.checkNotNullParameter(context, "$context");
      Intrinsics.checkNotNullParameter(feature, "$f");
      Intrinsics.checkNotNullParameter(level, "$level");
      String id = feature.getId();
      Intrinsics.checkNotNull(id);
      (new JobCallFeature(context, id, level)).pushAllItems();
      id = feature.getId();
      Intrinsics.checkNotNull(id);
      JobModel jobModel = (new JobsConfigFeed(context, id, level)).fetch();
      id = feature.getId();
      Intrinsics.checkNotNull(id);
      (new JobLogsFeed(context, id, level, jobModel.isWorkerJob())).pushAllItems(new Callback<String>() {
         @Override
         public void onError(List<String> errors) {
         }

         @Override
         public void onSuccess(String data) {
            Intrinsics.checkNotNullParameter(data, "data");
         }
      });
   }

   /**
    * Pushes presentation-finish records for the feature.
    */
   private static final void syncPresentations(Context context, Feature feature, OrganisationLevel level) {
      Intrinsics.checkNotNullParameter(context, "$context");
      Intrinsics.checkNotNullParameter(feature, "$f");
      Intrinsics.checkNotNullParameter(level, "$level");
      String id = feature.getId();
      Intrinsics.checkNotNull(id);
      (new PresentationFinishFeature(context, id, level)).pushAllItems();
   }

   /**
    * Fetches the feature's challenges, then pushes check-ins once per challenge, keyed by that
    * challenge's identity. An empty challenge list pushes nothing.
    */
   private static final void syncChallenges(Context context, Feature feature, OrganisationLevel level) {
      Intrinsics.checkNotNullParameter(context, "$context");
      Intrinsics.checkNotNullParameter(feature, "$f");
      Intrinsics.checkNotNullParameter(level, "$level");
      String id = feature.getId();
      Intrinsics.checkNotNull(id);
      Iterator iterator = (new ChallengeFeed(context, id, level)).fetch().iterator();

      while(iterator.hasNext()) {
         Challenge challenge = (Challenge) iterator.next();
         id = feature.getId();
         Intrinsics.checkNotNull(id);
         (new CheckInPresenter(context, id, challenge.getIdentity(), level)).pushAllItems();
      }

   }

   /**
    * A learning module reuses three pushers under the one feature id, in this order: presentation
    * finishes, survey data, then assessment results.
    */
   private static final void syncLearningModule(Context context, Feature feature, OrganisationLevel level) {
      Intrinsics.checkNotNullParameter(context, "$context");
      Intrinsics.checkNotNullParameter(feature, "$f");
      Intrinsics.checkNotNullParameter(level, "$level");
      String id = feature.getId();
      Intrinsics.checkNotNull(id);
      (new PresentationFinishFeature(context, id, level)).pushAllItems();
      id = feature.getId();
      Intrinsics.checkNotNull(id);
      (new SurveyRepository(context, id, level)).pushAllItems();
      id = feature.getId();
      Intrinsics.checkNotNull(id);
      (new AssessmentResultRepository(context, id, level)).pushAllItems();
   }

   /**
    * Pushes through AttendanceRepository first, then through AttendanceFeature, both for the same
    * feature id.
    */
   private static final void syncAttendance(Context context, Feature feature, OrganisationLevel level) {
      Intrinsics.checkNotNullParameter(context, "$context");
      Intrinsics.checkNotNullParameter(feature, "$f");
      Intrinsics.checkNotNullParameter(level, "$level");
      String id = feature.getId();
      Intrinsics.checkNotNull(id);
      (new AttendanceRepository(context, id, level)).pushAllItems();
      id = feature.getId();
      Intrinsics.checkNotNull(id);
      (new AttendanceFeature(context, id, level)).pushAllItems();
   }

   /**
    * Pushes stored contacts for the feature.
    */
   private static final void syncMyContacts(Context context, Feature feature, OrganisationLevel level) {
      Intrinsics.checkNotNullParameter(context, "$context");
      Intrinsics.checkNotNullParameter(feature, "$f");
      Intrinsics.checkNotNullParameter(level, "$level");
      String id = feature.getId();
      Intrinsics.checkNotNull(id);
      (new ContactsFeature(context, id, level)).pushAllItems();
   }

   /**
    * Follows the same pattern as syncEventCalendar. Both sync objects are built first, then the
    * RSVPs are pushed, then the ratings.
    */
   private static final void syncAgenda(Context context, Feature feature, OrganisationLevel level) {
      Intrinsics.checkNotNullParameter(context, "$context");
      Intrinsics.checkNotNullParameter(feature, "$f");
      Intrinsics.checkNotNullParameter(level, "$level");
      String id = feature.getId();
      Intrinsics.checkNotNull(id);
      ItemSync agendaSync = new RsvpRepository(context, id, level);
      id = feature.getId();
      Intrinsics.checkNotNull(id);
      ItemSync agendaItemSync = new RatingRepository(context, id, level);
      agendaSync.pushAllItems();
      agendaItemSync.pushAllItems();
   }
}
