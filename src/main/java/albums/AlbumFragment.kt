package albums

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.likes.ItemTypePair
import app.json.JsonHelper
import app.search.SearchBar
import app.search.SearchCallback
import app.ui.base.BaseStarterFragment
import io.aida.plato.components.jcplayer.JcPlayerView
import io.aida.plato.models.Gallery
import io.aida.plato.models.GalleryItem2
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import qh.c_2

class AlbumFragment : BaseStarterFragment() {
	private lateinit var album: Gallery
	private var recyclerView: RecyclerView? = null
	private var featureId67: String? = null
	private var helper: SearchBar? = null
	private var listAdapter: GalleryAdapter? = null
	private var gridAdapter: AlbumAdapter2? = null
	private var linearAdapter: YouTubeThumbnailAdapter? = null
	private var mixedAdapter: VideoThumbnailAdapter? = null
	private var playerAdapter: AudioAlbumAdapter? = null
	private var appBar: View? = null
	private var editContainer: View? = null
	private var player: JcPlayerView? = null
	override fun loadContent() {
		setupLayoutManager()
		showTooltipIfNeeded()
	}

	protected fun setupLayoutManager() {
		if (album.getKind() == 0) {
			val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(activity, 2)
			gridAdapter =
				AlbumAdapter2(requireActivity(), album, getLevel(), featureId67!!)
			recyclerView!!.setLayoutManager(mLayoutManager)
			recyclerView!!.setHasFixedSize(true)
			recyclerView!!.setAdapter(wrapAdapter(gridAdapter!!))
		} else if (album.getKind() == 1) {
			val mLayoutManager: RecyclerView.LayoutManager =
				LinearLayoutManager(activity)
			linearAdapter =
				YouTubeThumbnailAdapter(requireActivity(), album, getLevel(), featureId67!!)
			recyclerView!!.setLayoutManager(mLayoutManager)
			recyclerView!!.setHasFixedSize(true)
			recyclerView!!.setAdapter(wrapAdapter(linearAdapter!!))
		} else if (album.getKind() == 2) {
			val mLayoutManager: RecyclerView.LayoutManager =
				LinearLayoutManager(activity)
			listAdapter = GalleryAdapter(requireActivity(), album, getLevel(), featureId67!!)
			recyclerView!!.setLayoutManager(mLayoutManager)
			recyclerView!!.setHasFixedSize(true)
			recyclerView!!.setAdapter(wrapAdapter(listAdapter!!))
		} else if (album.getKind() == 3) {
			val mLayoutManager: RecyclerView.LayoutManager =
				LinearLayoutManager(activity)
			playerAdapter = AudioAlbumAdapter(
				requireActivity(),
				getLevel(),
				featureId67!!,
				album,
				player
			)
			recyclerView!!.setLayoutManager(mLayoutManager)
			recyclerView!!.setHasFixedSize(true)
			recyclerView!!.setAdapter(wrapAdapter(playerAdapter!!))
		} else if (album.getKind() == 4) {
			val mLayoutManager: RecyclerView.LayoutManager =
				LinearLayoutManager(activity)
			mixedAdapter = VideoThumbnailAdapter(
				requireActivity(), album,
				getLevel(), featureId67!!
			)
			recyclerView!!.setLayoutManager(mLayoutManager)
			recyclerView!!.setHasFixedSize(true)
			recyclerView!!.setAdapter(wrapAdapter(mixedAdapter!!))
		}
	}

	override fun setupViews() {
		if (album.getKind() != 2) {
			appBar!!.visibility = View.GONE
			editContainer!!.visibility = View.GONE
		}
		helper = SearchBar()
		helper!!.bind(activity, requireView(), themer, false, null, object : SearchCallback() {
			override fun onTextChanged(s: String) {
				if (listAdapter != null) {
					listAdapter!!.filter(s)
				}
			}

			override fun onSearchOpened() {}
			override fun onSearchClosed() {
				onTextChanged("")
			}
		})
	}

	override fun findViews() {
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
		val albumJson = args!!.getString("album")!!
		val obj = JsonHelper.parseObject(albumJson)
		album = Gallery(obj)
		featureId67 = args.getString("feature_id")
	}

	public override fun onDestroyView() {
		c_2.b().o(this)
		super.onDestroyView()
	}

	fun onEvent(evt: ItemTypePair) {
		if (evt.getType() == GalleryItem2.Companion.itemType()) {
			val galleryItem =
				GalleryItem2(JsonHelper.parseObject(evt.getItem()))
			val index = album.indexOfGalleryItem(galleryItem)
			album.getGalleryItems().set(index, galleryItem)
			if (album.getKind() == 0) {
				if (gridAdapter != null) {
					gridAdapter!!.notifyItemChanged(index)
				}
			} else if (album.getKind() == 1) {
				if (linearAdapter != null) {
					linearAdapter!!.notifyItemChanged(index)
				}
			} else if (album.getKind() == 2) {
				if (listAdapter != null) {
					listAdapter!!.reapplyFilter()
				}
				if (listAdapter != null) {
					listAdapter!!.notifyItemChanged(index)
				}
			} else if (album.getKind() == 3) {
				if (playerAdapter != null) {
					playerAdapter!!.notifyItemChanged(index)
				}
			} else if (album.getKind() == 4) {
				if (mixedAdapter != null) {
					mixedAdapter!!.notifyItemChanged(index)
				}
			}
		}
	}

	override fun onStop() {
		if (player != null) {
			player!!.createNotification(R.drawable.ic_stat_ic_notification)
		}
		super.onStop()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		c_2.b().l(this)
	}

	override fun getLayoutId(): Int {
		return R.layout.album
	}
}
