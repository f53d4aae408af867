/*
 * Fragment that loads the gallery feed of one feature and shows it in a single RecyclerView,
 * choosing the adapter from the loaded data. When the album set holds any count other than one it
 * shows a two-column grid of albums; when it holds exactly one album, the album's kind picks the
 * adapter. onCreate builds the GalleryFeed from the feature_id argument, onLayoutReady loads data
 * in the background, and onContentShown or refresh fetch remote data and reload only when it
 * differs. Item updates posted on EventBus replace the matching gallery item and notify the active
 * adapter. An optional audio player view is themed, and on stop it is told to show its
 * notification.
 */
package albums;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.OrganisationLevel;
import de.greenrobot.event.EventBus;
import app.events2.RefreshAction;
import app.feature.FragmentGuard;
import app.feature.GalleryFeed;
import app.feature.ResultCallback;
import app.json.JsonHelper;
import app.likes.ItemTypePair;
import app.sync.SyncRepository;
import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;

import io.aida.plato.components.jcplayer.JcPlayerView;
import io.aida.plato.models.AlbumList;
import io.aida.plato.models.AlbumSet;
import io.aida.plato.models.CommentList;
import io.aida.plato.models.Album;
import io.aida.plato.models.GalleryItem2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class AlbumsFragment extends BaseStarterFragment {
   /**
    * Only the adapter chosen by the last load is attached to the list; the other fields keep
    * whatever was last assigned, and onEvent picks one of them by album kind.
    */
   private RecyclerView recyclerView;
   private AlbumAdapter albumListAdapter;
   private GalleryAdapter albumGridAdapter;
   private AlbumAdapter2 photoAdapter;
   private YouTubeThumbnailAdapter listAdapter;
   private VideoThumbnailAdapter videoAdapter;
   private AudioAlbumAdapter audioAdapter;
   /**
    * Null when the layout has no jcplayer view, which is why applyTheme and onStop check for null
    * before using it.
    */
   private JcPlayerView jcPlayerView;
   /**
    * Created in onCreate; loadGallery and onContentShown assume it exists and throw through
    * checkNotNull if it does not.
    */
   private GalleryFeed loader;
   private String featureId;
   /**
    * Replaced on every load; a freshly constructed list is in place from the start, so onEvent and
    * the comparison in onContentShown have an object to work on before the first load finishes.
    */
   private CommentList gallery = new CommentList();

   public AlbumsFragment() {
   }

   @Override
   protected int contentLayoutId() {
      return R.layout.albums;
   }

   @Override
   public void initViews() {
      View rootView = this.requireView();
      this.recyclerView = rootView.findViewById(R.id.list);
      rootView = this.requireView();
      this.jcPlayerView = rootView.findViewById(R.id.jcplayer);
   }

   @Override
   public void bindViews() {
   }

   @Override
   public void applyTheme() {
      ThemeHelper themer = this.getThemer();
      View rootView = this.requireView();
      Intrinsics.checkNotNullExpressionValue(rootView, "requireView()");
      // The card gradient is applied to the whole root view; the player is themed only when the
      // layout provides one.
      themer.applyCardGradient(rootView);
      if (this.jcPlayerView != null) {
         JcPlayerView player = this.jcPlayerView;
         Intrinsics.checkNotNull(player);
         player.setTheme(this.getThemer());
      }

   }

   /**
    * Loads the feed in the background and builds the adapter in onFragmentReady; the forceReload
    * flag is received but not used.
    */
   private final void loadGallery() {
      SyncRepository repository = this.loader;
      Intrinsics.checkNotNull(repository);
      repository.loadInBackground(new FragmentGuard<CommentList>(this) {
         @Override
         public void onFragmentReady(boolean forceReload, CommentList data) {
            Intrinsics.checkNotNullParameter(data, "data");
            // The new data is stored before any adapter is built, so onEvent and the equality
            // check in onContentShown see the data now shown.
            AlbumsFragment.this.setGallery(data);

            AlbumSet albumSet = AlbumsFragment.this.getGallery().getSingle();
            // With no album set nothing is attached, but onGalleryLoaded still runs at the end.
            if (albumSet != null) {
               if (albumSet.getAlbums().size() == 1) {
                  Object firstAlbum = albumSet.getAlbums().get(0);
                  Intrinsics.checkNotNullExpressionValue(firstAlbum, "gallery.albums[0]");
                  Album album = (Album)firstAlbum;
                  RecyclerView listView;
                  // the single album's kind decides which adapter shows its items
                  if (album.getKind() == 0) {
                     // Kind 0 shows photos in a two-column grid through AlbumAdapter2, and kinds 1
                     // to 4 each use a one-column list with their own adapter. A kind outside 0 to
                     // 4 attaches nothing, so the list keeps whatever adapter it already had.
                     FragmentActivity activity = AlbumsFragment.this.getActivity();
                     GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
                     FragmentActivity hostActivity = AlbumsFragment.this.requireActivity();
                     Intrinsics.checkNotNullExpressionValue(hostActivity, "requireActivity()");
                     OrganisationLevel level = AlbumsFragment.this.getLevel();
                     String currentFeatureId = AlbumsFragment.this.featureId;
                     Intrinsics.checkNotNull(currentFeatureId);
                     // A new AlbumAdapter2 is built on every load; it throws if featureId is not a
                     // feature of the cached organisation.
                     AlbumsFragment.this.photoAdapter = new AlbumAdapter2(hostActivity, album, level, currentFeatureId);
                     listView = AlbumsFragment.this.recyclerView;
                     Intrinsics.checkNotNull(listView);
                     listView.setLayoutManager(layoutManager);
                     listView = AlbumsFragment.this.recyclerView;
                     Intrinsics.checkNotNull(listView);
                     listView.setHasFixedSize(true);
                     RecyclerView targetView = AlbumsFragment.this.recyclerView;
                     Intrinsics.checkNotNull(targetView);
                     // What the list shows is the result of wrapAdapter, while the unwrapped
                     // adapter stays in its field so onEvent can notify it directly.
                     targetView.setAdapter(AlbumsFragment.this.wrapAdapter(AlbumsFragment.this.photoAdapter));
                  } else if (album.getKind() == 1) {
                     FragmentActivity activity = AlbumsFragment.this.getActivity();
                     LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                     FragmentActivity hostActivity = AlbumsFragment.this.requireActivity();
                     Intrinsics.checkNotNullExpressionValue(hostActivity, "requireActivity()");
                     Intrinsics.checkNotNull(AlbumsFragment.this.featureId);
                     AlbumsFragment.this.listAdapter = new YouTubeThumbnailAdapter(hostActivity, album, AlbumsFragment.this.getLevel(), AlbumsFragment.this.featureId);
                     listView = AlbumsFragment.this.recyclerView;
                     Intrinsics.checkNotNull(listView);
                     listView.setLayoutManager(layoutManager);
                     listView = AlbumsFragment.this.recyclerView;
                     Intrinsics.checkNotNull(listView);
                     listView.setHasFixedSize(true);
                     RecyclerView targetView = AlbumsFragment.this.recyclerView;
                     Intrinsics.checkNotNull(targetView);
                     targetView.setAdapter(AlbumsFragment.this.wrapAdapter(AlbumsFragment.this.listAdapter));
                  } else if (album.getKind() == 2) {
                     FragmentActivity activity = AlbumsFragment.this.getActivity();
                     LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                     FragmentActivity hostActivity = AlbumsFragment.this.requireActivity();
                     Intrinsics.checkNotNullExpressionValue(hostActivity, "requireActivity()");
                     Intrinsics.checkNotNull(AlbumsFragment.this.featureId);
                     AlbumsFragment.this.albumGridAdapter = new GalleryAdapter(hostActivity, album, AlbumsFragment.this.getLevel(), AlbumsFragment.this.featureId);
                     listView = AlbumsFragment.this.recyclerView;
                     Intrinsics.checkNotNull(listView);
                     listView.setLayoutManager(layoutManager);
                     listView = AlbumsFragment.this.recyclerView;
                     Intrinsics.checkNotNull(listView);
                     listView.setHasFixedSize(true);
                     RecyclerView targetView = AlbumsFragment.this.recyclerView;
                     Intrinsics.checkNotNull(targetView);
                     targetView.setAdapter(AlbumsFragment.this.wrapAdapter(AlbumsFragment.this.albumGridAdapter));
                  } else if (album.getKind() == 3) {
                     FragmentActivity activity = AlbumsFragment.this.getActivity();
                     LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                     FragmentActivity hostActivity = AlbumsFragment.this.requireActivity();
                     Intrinsics.checkNotNullExpressionValue(hostActivity, "requireActivity()");
                     Intrinsics.checkNotNull(AlbumsFragment.this.featureId);
                     // The audio adapter is the only one given the player view, which may be null.
                     AlbumsFragment.this.audioAdapter = new AudioAlbumAdapter(hostActivity, AlbumsFragment.this.getLevel(), AlbumsFragment.this.featureId, album, AlbumsFragment.this.jcPlayerView);
                     listView = AlbumsFragment.this.recyclerView;
                     Intrinsics.checkNotNull(listView);
                     listView.setLayoutManager(layoutManager);
                     listView = AlbumsFragment.this.recyclerView;
                     Intrinsics.checkNotNull(listView);
                     listView.setHasFixedSize(true);
                     RecyclerView targetView = AlbumsFragment.this.recyclerView;
                     Intrinsics.checkNotNull(targetView);
                     targetView.setAdapter(AlbumsFragment.this.wrapAdapter(AlbumsFragment.this.audioAdapter));
                  } else if (album.getKind() == 4) {
                     FragmentActivity activity = AlbumsFragment.this.getActivity();
                     LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                     FragmentActivity hostActivity = AlbumsFragment.this.requireActivity();
                     Intrinsics.checkNotNullExpressionValue(hostActivity, "requireActivity()");
                     Intrinsics.checkNotNull(AlbumsFragment.this.featureId);
                     AlbumsFragment.this.videoAdapter = new VideoThumbnailAdapter(hostActivity, album, AlbumsFragment.this.getLevel(), AlbumsFragment.this.featureId);
                     listView = AlbumsFragment.this.recyclerView;
                     Intrinsics.checkNotNull(listView);
                     listView.setLayoutManager(layoutManager);
                     listView = AlbumsFragment.this.recyclerView;
                     Intrinsics.checkNotNull(listView);
                     listView.setHasFixedSize(true);
                     RecyclerView targetView = AlbumsFragment.this.recyclerView;
                     Intrinsics.checkNotNull(targetView);
                     targetView.setAdapter(AlbumsFragment.this.wrapAdapter(AlbumsFragment.this.videoAdapter));
                  }
               } else {
                  // Any album count other than one, zero included, shows the albums themselves in
                  // a two-column grid; for example, three albums give two rows, two tiles and then
                  // one.
                  FragmentActivity activity = AlbumsFragment.this.getActivity();
                  GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
                  FragmentActivity hostActivity = AlbumsFragment.this.requireActivity();
                  Intrinsics.checkNotNullExpressionValue(hostActivity, "requireActivity()");
                  AlbumList albums = albumSet.getAlbums();
                  OrganisationLevel level = AlbumsFragment.this.getLevel();
                  String currentFeatureId = AlbumsFragment.this.featureId;
                  Intrinsics.checkNotNull(currentFeatureId);
                  AlbumsFragment.this.albumListAdapter = new AlbumAdapter(hostActivity, albums, level, currentFeatureId);
                  RecyclerView listView = AlbumsFragment.this.recyclerView;
                  Intrinsics.checkNotNull(listView);
                  listView.setLayoutManager(layoutManager);
                  listView = AlbumsFragment.this.recyclerView;
                  Intrinsics.checkNotNull(listView);
                  listView.setHasFixedSize(true);
                  RecyclerView targetView = AlbumsFragment.this.recyclerView;
                  Intrinsics.checkNotNull(targetView);
                  targetView.setAdapter(AlbumsFragment.this.wrapAdapter(AlbumsFragment.this.albumListAdapter));
               }
            }

            // Runs after every load, whether or not an adapter was attached.
            AlbumsFragment.this.onGalleryLoaded();
         }
      });
   }

   @Override
   protected void onLayoutReady() {
      // The first load starts only once the layout is ready, because the callback uses
      // recyclerView, which initViews sets.
      this.loadGallery();
   }

   @Override
   public void refresh(RefreshAction reason) {
      // Every refresh reason is handled the same way, as a remote fetch.
      this.onContentShown();
   }

   @Override
   protected void onContentShown() {
      SyncRepository repository = this.loader;
      Intrinsics.checkNotNull(repository);
      // A remote result reloads the list only when the fragment is ready and the result is not
      // equal to the stored gallery, so an unchanged result leaves the current adapter in place.
      repository.fetchRemote(new ResultCallback<CommentList>() {
         @Override
         public void onSuccess(CommentList data) {
            Intrinsics.checkNotNullParameter(data, "data");
            if (AlbumsFragment.this.isReady() && !Intrinsics.areEqual(AlbumsFragment.this.getGallery(), data)) {
               AlbumsFragment.this.refreshGallery();
            }

         }

         // Fetch failures are dropped, and the list on screen stays as it was.
         @Override
         public void onError(List<String> reasons) {
         }
      });
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The fragment must be created with arguments; checkNotNull throws here when there are none,
      // and again below when they lack feature_id.
      Bundle arguments = this.getArguments();
      Intrinsics.checkNotNull(arguments);
      this.featureId = arguments.getString("feature_id");
      FragmentActivity activity = this.requireActivity();
      Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
      String currentFeatureId = this.featureId;
      Intrinsics.checkNotNull(currentFeatureId);
      OrganisationLevel level = this.getLevel();
      // The loader exists before any view, so onLayoutReady and onContentShown can rely on it.
      this.loader = new GalleryFeed(activity, currentFeatureId, level);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      super.onViewCreated(view, savedInstanceState);
      // While registered, EventBus delivers posted ItemTypePair events to the public onEvent
      // method; registering here and unregistering in onDestroyView limits updates to the time the
      // fragment has views.
      EventBus.getDefault().register(this);
   }

   @Override
   public void onDestroyView() {
      EventBus.getDefault().unregister(this);
      super.onDestroyView();
   }

   /**
    * Applies an updated gallery item to the list on screen, but only when exactly one album is
    * shown and the event carries a gallery item. For example, an updated item found at index 4 of
    * a kind 0 album replaces entry 4 and calls photoAdapter.notifyItemChanged(4).
    */
   public final void onEvent(ItemTypePair event) {
      Intrinsics.checkNotNullParameter(event, "event");
      AlbumSet albumSet = this.gallery.getSingle();
      if (albumSet != null && albumSet.getAlbums().size() == 1) {
         Object firstAlbum = albumSet.getAlbums().get(0);
         Intrinsics.checkNotNullExpressionValue(firstAlbum, "gallery.albums[0]");
         Album album = (Album)firstAlbum;
         // Events for other item types are ignored.
         if (Intrinsics.areEqual(event.getType(), GalleryItem2.COMPANION.getTAG())) {
            // The event's item is parsed from its JSON form into a new GalleryItem2, and
            // indexOfGalleryItem finds where it belongs in the album.
            GalleryItem2 updatedItem = new GalleryItem2(JsonHelper.INSTANCE.parseObject(event.getItem()));
            int position = album.indexOfGalleryItem(updatedItem);
            // An item that is not in this album is ignored, which also keeps set() from getting a
            // negative index.
            if (position < 0) {
               return;
            }
            album.getGalleryItems().set(position, updatedItem);
            RecyclerView.Adapter adapter;
            // The album kind picks the adapter field that was attached for it; a null field, when
            // no adapter of that kind was built, is skipped.
            if (album.getKind() == 0) {
               adapter = this.photoAdapter;
               if (adapter != null) {
                  adapter.notifyItemChanged(position);
               }
            } else if (album.getKind() == 1) {
               adapter = this.listAdapter;
               if (adapter != null) {
                  adapter.notifyItemChanged(position);
               }
            } else if (album.getKind() == 2) {
               // The kind 2 adapter re-runs its filter before the changed position is refreshed.
               GalleryAdapter galleryAdapter = this.albumGridAdapter;
               if (galleryAdapter != null) {
                  galleryAdapter.reapplyFilter();
               }

               adapter = this.albumGridAdapter;
               if (adapter != null) {
                  adapter.notifyItemChanged(position);
               }
            } else if (album.getKind() == 3) {
               adapter = this.audioAdapter;
               if (adapter != null) {
                  adapter.notifyItemChanged(position);
               }
            } else if (album.getKind() == 4) {
               adapter = this.videoAdapter;
               if (adapter != null) {
                  adapter.notifyItemChanged(position);
               }
            }
         }
      }

   }

   @Override
   public void onStop() {
      // Before the fragment stops, the player is asked to show its notification with the app's
      // status icon.
      if (this.jcPlayerView != null) {
         JcPlayerView player = this.jcPlayerView;
         Intrinsics.checkNotNull(player);
         player.showNotification(R.drawable.ic_stat_ic_notification);
      }

      super.onStop();
   }

   private final void refreshGallery() {
      // Reloading through loadGallery rebuilds the adapter from the current feed.
      this.loadGallery();
   }

   private final void onGalleryLoaded() {
      // The tooltip check runs after each load completes.
      this.showTooltipIfNeeded();
   }

   private CommentList getGallery() {
      return this.gallery;
   }

   private void setGallery(CommentList gallery) {
      this.gallery = gallery;
   }
}
