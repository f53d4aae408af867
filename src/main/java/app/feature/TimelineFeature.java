package app.feature;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.config.OrganisationLevel;
import app.feed.FeedItem;
import app.feed2.PostConfig;
import app.repository.DeletedPostsCache;
import app.repository.TimelineItemsRepository;
import app.sync.SyncRepository;
import app.util.ApiRequestBuilder;

import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.models.Feature;
import io.aida.plato.models.JsonConfig;
import io.aida.plato.models.Network;
import io.aida.plato.models.Post;
import io.aida.plato.models.ProfileEntity;
import io.aida.plato.models.Rankable2;
import io.aida.plato.models.StringList;
import io.aida.plato.models.TagList3;
import io.aida.plato.models.TimelineList;
import io.aida.plato.models.User2;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

/**
 * A timeline feed on top of SyncRepository, backed by TimelineItemsRepository under the
 * "timeline_items" resource. loadInBackground post-processes the locally loaded items before they
 * reach the caller's fragment. Posts listed in the feature's deleted-posts cache are dropped, and
 * a profile card is put first when the feature's PostConfig asks for one. searchHashtags runs a
 * separate GET against the feature's "hashtags" URL.
 */
public final class TimelineFeature extends SyncRepository<TimelineList> {
   public TimelineFeature(Context context, String featureId, OrganisationLevel level) {
      super(context, featureId, level, new TimelineItemsRepository(context, featureId, level));
   }

   @Override
   public void loadInBackground(FragmentGuard<TimelineList> callback) {
      Intrinsics.checkNotNullParameter(callback, "callback");
      Fragment fragment = callback.getFragment();
      // The base load reports to this wrapper, which is tied to the caller's fragment. Only after
      // filtering does the result go on to the original callback.
      super.loadInBackground(new FragmentGuard<TimelineList>(fragment) {
         @Override
         public void onFragmentReady(boolean success, TimelineList localTimelineItems) {
            Intrinsics.checkNotNullParameter(localTimelineItems, "localTimelineItems");
            // The list is typed as ArrayList but is created as a TimelineList.
            ArrayList filtered = new TimelineList();
            Context context = TimelineFeature.this.getContext();
            String featureId = TimelineFeature.this.getEndpoint();
            Intrinsics.checkNotNull(featureId);
            DeletedPostsCache deletedPosts = new DeletedPostsCache(context, featureId, TimelineFeature.this.getLevel());
            StringList deletedIds = deletedPosts.load();
            Iterator iterator = localTimelineItems.iterator();
            boolean foundDeleted = false;

            // Leave out posts whose ids are in the deleted-posts cache
            while(iterator.hasNext()) {
               FeedItem item = (FeedItem)((Rankable2)iterator.next());
               // An item is dropped only when its subtitle equals the Post type name and its id is
               // in the deleted set. Items of other types pass through even if their id matches.
               if (!Intrinsics.areEqual(item.getSubtitle(), Post.companion.getTypeName()) || !deletedIds.contains(item.getId())) {
                  filtered.add(item);
               } else {
                  foundDeleted = true;
               }
            }

            // When no local post matched a cached deleted id, deleteFeature is called on the
            // cache. When at least one matched, the cache is left as is.
            if (!foundDeleted) {
               deletedPosts.deleteFeature();
            }

            TimelineList items = new TimelineList(filtered);
            Network network = TimelineFeature.this.getLevel().openCache(TimelineFeature.this.getContext()).getCachedOrganisation();
            featureId = TimelineFeature.this.getEndpoint();
            Intrinsics.checkNotNull(featureId);
            Feature feature = network.getFeatureById(featureId);
            // The feature must exist in the cached organisation. If it does not, checkNotNull
            // throws and no result is sent to the callback.
            Intrinsics.checkNotNull(feature);
            JsonConfig config = feature.getConfig();
            if ((new PostConfig(config)).isShowProfileCard()) {
               // The profile card is inserted at index 0, after filtering, so it always leads the
               // list and is never checked against the deleted ids.
               items.add(0, new ProfileEntity());
            }

            // Always passes true, whatever success value the base load gave this wrapper.
            callback.dispatchIfActive(true, items);
         }
      });
   }

   /**
    * Sends the query as the "search" parameter on a GET to the feature's "hashtags" URL. The
    * current user is passed to ApiRequestBuilder without a null check.
    */
   public final void searchHashtags(String query, ItemCallback<TagList3> callback) {
      Intrinsics.checkNotNullParameter(query, "query");
      Intrinsics.checkNotNullParameter(callback, "callback");
      User2 user = this.getUserService().currentUser();
      String url = this.getLevel().featureJsonUrl(this.getEndpoint(), "hashtags");
      ((Builders.Any.B)ApiRequestBuilder.create(this.getContext(), this.getLevel(), user).get(url).addQuery("search", query)).asString().withResponse().setCallback(new HashtagSearchCallback(callback, this.getLevel()));
   }

   @Override
   protected String getResourcePath() {
      return "timeline_items";
   }
}
