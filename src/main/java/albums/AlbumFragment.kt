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
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): import io.aida.plato.components.jcplayer.JcPlayerView
import io.aida.plato.models.Album
import io.aida.plato.models.GalleryItem2
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import de.greenrobot.event.EventBus

class AlbumFragment : BaseStarterFragment() {
	private lateinit var album: Album
	private var recyclerView: RecyclerView? = null
	private var featureId67: String? = null
	private var helper: SearchBar? = null
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 	private var listAdapter: GalleryAdapter? = null
	private var gridAdapter: AlbumAdapter2? = null
	private var linearAdapter: YouTubeThumbnailAdapter? = null
	private var mixedAdapter: VideoThumbnailAdapter? = null
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 	private var playerAdapter: AudioAlbumAdapter? = null
	private var appBar: View? = null
	private var editContainer: View? = null
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 	private var player: JcPlayerView? = null
	override fun onLayoutReady() {
		setupLayoutManager()
		showTooltipIfNeeded()
	}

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
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 		} else if (album.kind == 2) {
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 			val mLayoutManager: RecyclerView.LayoutManager =
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 				LinearLayoutManager(activity)
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 			listAdapter = GalleryAdapter(requireActivity(), album, level, featureId67!!)
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 			recyclerView!!.setLayoutManager(mLayoutManager)
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 			recyclerView!!.setHasFixedSize(true)
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 			recyclerView!!.setAdapter(wrapAdapter(listAdapter!!))
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 		} else if (album.kind == 3) {
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 			val mLayoutManager: RecyclerView.LayoutManager =
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 				LinearLayoutManager(activity)
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 			playerAdapter = AudioAlbumAdapter(
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 				requireActivity(),
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 				level,
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 				featureId67!!,
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 				album,
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 				player
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 			)
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 			recyclerView!!.setLayoutManager(mLayoutManager)
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 			recyclerView!!.setHasFixedSize(true)
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 			recyclerView!!.setAdapter(wrapAdapter(playerAdapter!!))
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
		if (album.kind != 2) {
			appBar!!.visibility = View.GONE
			editContainer!!.visibility = View.GONE
		}
		helper = SearchBar()
		helper!!.bind(activity, requireView(), themer, false, null, object : SearchCallback() {
			override fun onTextChanged(s: String) {
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 				if (listAdapter != null) {
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 					listAdapter!!.filter(s)
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 				}
			}

			override fun onSearchOpened() {}
			override fun onSearchClosed() {
				onTextChanged("")
			}
		})
	}

	override fun initViews() {
		recyclerView = requireView().findViewById<View>(R.id.list) as RecyclerView
		appBar = requireView().findViewById(R.id.appbarlayout)
		editContainer = requireView().findViewById(R.id.edit_container)
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 		player = requireView().findViewById(R.id.jcplayer)
	}

	override fun applyTheme() {
		themer.applyCardGradient(requireView())
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 		if (player != null) {
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 			player!!.setTheme(themer)
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 		}
	}

	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val args = arguments
		val albumJson = args!!.getString("album")!!
		val obj = JsonHelper.parseObject(albumJson)
		album = Album(obj)
		featureId67 = args.getString("feature_id")
	}

	public override fun onDestroyView() {
		EventBus.getDefault().unregister(this)
		super.onDestroyView()
	}

	fun onEvent(evt: ItemTypePair) {
		if (evt.type == GalleryItem2.COMPANION.getTAG()) {
			val galleryItem =
				GalleryItem2(Json.INSTANCE.parseObject(evt.item))
			val index = album.indexOfGalleryItem(galleryItem)
			album.galleryItems.set(index, galleryItem)
			if (album.kind == 0) {
				if (gridAdapter != null) {
					gridAdapter!!.notifyItemChanged(index)
				}
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 			} else if (album.kind == 1) {
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 				if (linearAdapter != null) {
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 					linearAdapter!!.notifyItemChanged(index)
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 				}
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 			} else if (album.kind == 2) {
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 				if (listAdapter != null) {
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 					listAdapter!!.reapplyFilter()
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 				}
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 				if (listAdapter != null) {
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 					listAdapter!!.notifyItemChanged(index)
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 				}
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 			} else if (album.kind == 3) {
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 				if (playerAdapter != null) {
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 					playerAdapter!!.notifyItemChanged(index)
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 				}
			} else if (album.kind == 4) {
				if (mixedAdapter != null) {
					mixedAdapter!!.notifyItemChanged(index)
				}
			}
		}
	}

	override fun onStop() {
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 		if (player != null) {
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 			player!!.createNotification(R.drawable.ic_stat_ic_notification)
// P14 (kinds 1-4: YouTube/list/audio/video adapters and the JcPlayer view not in the build yet): 		}
		super.onStop()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		EventBus.getDefault().register(this)
	}

	override fun contentLayoutId(): Int {
		return R.layout.album
	}
}
