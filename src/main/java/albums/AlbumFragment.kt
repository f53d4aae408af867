/*
 * Shows one album, parsed from the fragment's "album" argument, in a RecyclerView and keeps its
 * rows in step with gallery-item events from EventBus. The layout manager and adapter are chosen
 * by album.kind (0 to 4), and only the adapter for that kind is ever created. initViews looks up
 * the views that bindViews, applyTheme and setupLayoutManager later use through !!, so it must run
 * before them. Events are received from onViewCreated until onDestroyView. Each matching event
 * replaces the item in the album and refreshes the active adapter's row.
 */
package albums

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.likes.ItemTypePair
import app.json.JsonHelper
import app.json.Json
import app.search.SearchBar
import app.search.SearchCallback
import app.ui.base.BaseStarterFragment
import io.aida.plato.components.jcplayer.JcPlayerView
import io.aida.plato.models.Album
import io.aida.plato.models.GalleryItem2
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import de.greenrobot.event.EventBus

class AlbumFragment : BaseStarterFragment() {
	/**
	 * Set only in onCreate; every other member reads it, so nothing may run before onCreate.
	 */
	private lateinit var album: Album
	private var recyclerView: RecyclerView? = null
	/**
	 * Comes from the "feature_id" argument and is passed with !! to every adapter, so it must be
	 * present whenever kind is 0 to 4.
	 */
	private var featureId67: String? = null
	private var helper: SearchBar? = null
	/**
	 * At most one of these five adapters is non-null, the one matching album.kind, which is why
	 * onEvent and the search callback null-check them.
	 */
	private var listAdapter: GalleryAdapter? = null
	private var gridAdapter: AlbumAdapter2? = null
	private var linearAdapter: YouTubeThumbnailAdapter? = null
	private var mixedAdapter: VideoThumbnailAdapter? = null
	private var playerAdapter: AudioAlbumAdapter? = null
	private var appBar: View? = null
	private var editContainer: View? = null
	/**
	 * Handed only to AudioAlbumAdapter (kind 3); it may be null if the layout has no jcplayer
	 * view.
	 */
	private var player: JcPlayerView? = null
	override fun onLayoutReady() {
		setupLayoutManager()
		showTooltipIfNeeded()
	}

	/**
	 * Kind 0 gets a two-column grid; kinds 1 to 4 get a vertical list with their own adapter. Any
	 * other kind leaves the list with no adapter. Each adapter is passed through wrapAdapter
	 * before it is attached.
	 */
	protected fun setupLayoutManager() {
		if (album.kind == 0) {
			val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(activity, 2)
			gridAdapter =
				AlbumAdapter2(requireActivity(), album, level, featureId67!!)
			recyclerView!!.setLayoutManager(mLayoutManager)
			recyclerView!!.setHasFixedSize(true)
			recyclerView!!.setAdapter(wrapAdapter(gridAdapter!!))
		} else if (album.kind == 1) {
			val mLayoutManager: RecyclerView.LayoutManager =
				LinearLayoutManager(activity)
			linearAdapter =
				YouTubeThumbnailAdapter(requireActivity(), album, level, featureId67!!)
			recyclerView!!.setLayoutManager(mLayoutManager)
			recyclerView!!.setHasFixedSize(true)
			recyclerView!!.setAdapter(wrapAdapter(linearAdapter!!))
		} else if (album.kind == 2) {
			val mLayoutManager: RecyclerView.LayoutManager =
				LinearLayoutManager(activity)
			listAdapter = GalleryAdapter(requireActivity(), album, level, featureId67!!)
			recyclerView!!.setLayoutManager(mLayoutManager)
			recyclerView!!.setHasFixedSize(true)
			recyclerView!!.setAdapter(wrapAdapter(listAdapter!!))
		} else if (album.kind == 3) {
			val mLayoutManager: RecyclerView.LayoutManager =
				LinearLayoutManager(activity)
			playerAdapter = AudioAlbumAdapter(
				requireActivity(),
				level,
				featureId67!!,
				album,
				player
			)
			recyclerView!!.setLayoutManager(mLayoutManager)
			recyclerView!!.setHasFixedSize(true)
			recyclerView!!.setAdapter(wrapAdapter(playerAdapter!!))
		} else if (album.kind == 4) {
			val mLayoutManager: RecyclerView.LayoutManager =
				LinearLayoutManager(activity)
			mixedAdapter = VideoThumbnailAdapter(
				requireActivity(), album,
				level, featureId67!!
			)
			recyclerView!!.setLayoutManager(mLayoutManager)
			recyclerView!!.setHasFixedSize(true)
			recyclerView!!.setAdapter(wrapAdapter(mixedAdapter!!))
		}
	}

	override fun bindViews() {
		// Only kind 2 keeps the app bar and edit container visible, and only kind 2 creates
		// listAdapter, the sole adapter the search filters.
		if (album.kind != 2) {
			appBar!!.visibility = View.GONE
			editContainer!!.visibility = View.GONE
		}
		helper = SearchBar()
		helper!!.bind(activity, requireView(), themer, false, null, object : SearchCallback() {
			override fun onTextChanged(s: String) {
				// For kinds other than 2, listAdapter is null and typed text is ignored.
				if (listAdapter != null) {
					listAdapter!!.filter(s)
				}
			}

			override fun onSearchOpened() {}
			override fun onSearchClosed() {
				// Closing the search filters with "", so the list goes back to its unfiltered
				// state.
				onTextChanged("")
			}
		})
	}

	override fun initViews() {
		// The cast requires R.id.list in R.layout.album to be a RecyclerView.
		recyclerView = requireView().findViewById<View>(R.id.list) as RecyclerView
		appBar = requireView().findViewById(R.id.appbarlayout)
		editContainer = requireView().findViewById(R.id.edit_container)
		player = requireView().findViewById(R.id.jcplayer)
	}

	override fun applyTheme() {
		themer.applyCardGradient(requireView())
		if (player != null) {
			player!!.setTheme(themer)
		}
	}

	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val args = arguments
		// The "album" argument is required; either !! throws if the arguments or the string are
		// missing.
		val albumJson = args!!.getString("album")!!
		val obj = JsonHelper.parseObject(albumJson)
		album = Album(obj)
		featureId67 = args.getString("feature_id")
	}

	public override fun onDestroyView() {
		// Pairs with the register call in onViewCreated, so no events reach a fragment whose view
		// is gone.
		EventBus.getDefault().unregister(this)
		super.onDestroyView()
	}

	fun onEvent(evt: ItemTypePair) {
		// Events whose type differs from the GalleryItem2 tag are ignored.
		if (evt.type == GalleryItem2.COMPANION.getTAG()) {
			val galleryItem =
				GalleryItem2(Json.INSTANCE.parseObject(evt.item))
			// An item not found in the album gives a negative index; the event is then dropped
			// without touching the album or any adapter.
			val index = album.indexOfGalleryItem(galleryItem)
			if (index < 0) return
			album.galleryItems.set(index, galleryItem)
			if (album.kind == 0) {
				if (gridAdapter != null) {
					gridAdapter!!.notifyItemChanged(index)
				}
			} else if (album.kind == 1) {
				if (linearAdapter != null) {
					linearAdapter!!.notifyItemChanged(index)
				}
			} else if (album.kind == 2) {
				// For kind 2 the filter is applied again to the updated data before the row at
				// index is refreshed.
				if (listAdapter != null) {
					listAdapter!!.reapplyFilter()
				}
				if (listAdapter != null) {
					listAdapter!!.notifyItemChanged(index)
				}
			} else if (album.kind == 3) {
				if (playerAdapter != null) {
					playerAdapter!!.notifyItemChanged(index)
				}
			} else if (album.kind == 4) {
				if (mixedAdapter != null) {
					mixedAdapter!!.notifyItemChanged(index)
				}
			}
		}
	}

	override fun onStop() {
		if (player != null) {
			// Before stopping, the player posts a notification with the app's status icon, if the
			// layout has a player.
			player!!.createNotification(R.drawable.ic_stat_ic_notification)
		}
		super.onStop()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Registers after the view exists, so onEvent can reach the adapters that onLayoutReady
		// created.
		EventBus.getDefault().register(this)
	}

	override fun contentLayoutId(): Int {
		return R.layout.album
	}
}
