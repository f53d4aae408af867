/*
 * Builds the server URLs for upvoting and un-upvoting a single comment, on top of a base class
 * that receives a CommentUpvoteRepository bound to this level, feature and the attendee identity.
 * Callers should reach the network through upVotePath and unUpVotePath: endpointFor, the generic
 * per-item endpoint, throws instead of returning a URL.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.repository.CommentUpvoteRepository;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

public final class CommentFeature extends UpVoteFeatureRepositoryBase {
   public CommentFeature(Context context, OrganisationLevel level, String featureId) {
      // The attendee identity is read from PreferenceStore once, at construction, so the
      // repository stays bound to whoever was stored at that moment.
      super(context, level, featureId, new CommentUpvoteRepository(context, level, PreferenceStore.INSTANCE.getAttendeeIdentity(context, level), featureId));
   }

   @Override
   public String endpointFor(String itemId) {
      Intrinsics.checkNotNullParameter(itemId, "itemId");
      // sneakyThrow never returns. Its declared RuntimeException return type only lets the call
      // sit in a throw statement, so the checked IllegalAccessException leaves a method with no
      // throws clause.
      throw CommentFeature.<RuntimeException>sneakyThrow(new IllegalAccessException("should not be used"));
   }

   @Override
   protected String upVotePath(String itemId) {
      Intrinsics.checkNotNullParameter(itemId, "itemId");
      OrganisationLevel level = this.getLevel();
      String featureId = this.getFeatureId();
      StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
      // For itemId "42" the path is "comments/42/up_vote". featureJsonUrl resolves it for this
      // feature.
      String path = String.format("comments/%s/up_vote", Arrays.copyOf(new Object[]{itemId}, 1));
      Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
      return level.featureJsonUrl(featureId, path);
   }

   @Override
   protected String unUpVotePath(String itemId) {
      Intrinsics.checkNotNullParameter(itemId, "itemId");
      OrganisationLevel level = this.getLevel();
      String featureId = this.getFeatureId();
      StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
      // For itemId "42" the path is "comments/42/un_up_vote".
      String path = String.format("comments/%s/un_up_vote", Arrays.copyOf(new Object[]{itemId}, 1));
      Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
      // Both paths go through featureJsonUrl with the same feature id, so the two URLs differ only
      // in their last segment.
      return level.featureJsonUrl(featureId, path);
   }

   // Throws a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original Throwable is thrown unchanged, with
      // its own type and stack trace.
      throw (T) thrown;
   }
}
