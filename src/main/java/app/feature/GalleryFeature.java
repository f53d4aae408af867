/*
 * Records views of gallery items. It hands FeatureSync a UserGalleryItemViewsCache bound to the
 * level, the attendee identity and the feature, and supplies the per-item view URL under this
 * feature.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.repository.UserGalleryItemViewsCache;
import app.sync.FeatureSync;

import io.aida.plato.models.Note;
import io.aida.plato.models.NoteList2;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

public final class GalleryFeature extends FeatureSync<Note, NoteList2> {
   public GalleryFeature(Context context, String featureId, OrganisationLevel level) {
      // The attendee identity is read once, at construction. The two flags are passed to
      // FeatureSync as they stand.
      super(context, featureId, level, new UserGalleryItemViewsCache(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId), true, false);
   }

   @Override
   public String endpointFor(String itemId) {
      Intrinsics.checkNotNullParameter(itemId, "itemId");
      OrganisationLevel level = this.getLevel();
      String featureId = this.getFeatureId();
      StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
      // For itemId "7" the path is "galleries/7/view", which featureJsonUrl resolves for this
      // feature.
      String path = String.format("galleries/%s/view", Arrays.copyOf(new Object[]{itemId}, 1));
      Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
      return level.featureJsonUrl(featureId, path);
   }
}
