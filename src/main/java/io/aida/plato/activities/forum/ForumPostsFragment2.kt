/*
 * Shows one forum feature's posts in a list and lets the user start text or photo posts from a
 * floating actions menu. onCreate reads the feature id and builds the feed options and two
 * repositories. onLayoutReady sets which post buttons are visible, then loadData fetches category
 * info and then posts, and installs a PostAdapter. Camera and gallery flows leave an image file in
 * photoFile, whose path is passed to NewPostActivity. A successful new post sets refreshPending
 * for the refresh path, and EventBus events update or remove single posts in the adapter.
 */
package io.aida.plato.activities.forum

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.events2.RefreshAction
import app.feature.FragmentGuard
import app.feature.ForumRepository
import app.feature.PostRepository
import app.feature.ResultCallback
import app.feed.GroupedScrollListener
import app.forum.post.FeedOptions
import app.forum.post.PostAdapter
import app.json.JsonHelper
import app.json.JsonObjectBuilder
import app.likes.ItemTypePair
import app.likes.ItemTypeRecord
import app.recycler.RecyclerUtils
import app.ui.base.BaseStarterFragment
import app.util.AuthGuard
import app.util.IntentExtrasBuilder
import app.util.StorageFiles
import app.util.ToastUtils
import app.util.UiUtils
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import io.aida.plato.activities.posts.NewPostActivity
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import io.aida.plato.components.floatingactionbutton.FloatingActionsMenu
import io.aida.plato.models.Category
import io.aida.plato.models.CategoryList3
import io.aida.plato.models.Post
import io.aida.plato.models.CategoryInfo as PresentationSync
import io.aida.plato.models.TimelineEventList
import io.aida.plato.app.R
import java.io.File
import java.io.IOException
import java.util.UUID
import de.greenrobot.event.EventBus

class ForumPostsFragment2 : BaseStarterFragment() {


    /**
     * Built from the current feature's config in onCreate; for non-admin users it decides in
     * onLayoutReady which post buttons stay visible.
     */
    private lateinit var permissions: FeedOptions
    private lateinit var bottomSheet: BottomSheetLayout

    /**
     * Its id, possibly null, is sent as "category_id" with every NewPostActivity launch.
     */
    private var category: Category? = null

    /**
     * Taken from the required "feature_id" argument; keys both repositories and the adapter, and
     * is sent as "feature_id" to NewPostActivity.
     */
    private lateinit var originalFeedId: String

    /**
     * Set when NewPostActivity returns RESULT_OK for request 1002; refresh clears it after
     * resetting the adapter.
     */
    private var refreshPending = false

    /**
     * Post source used by loadData's first list load, by refresh, and by the scroll listener.
     */
    private lateinit var refreshLoader: PostRepository

    /**
     * Image handed to the new post screen; set before the camera launches or after a gallery image
     * is saved, and kept across recreation under "photo_path".
     */
    private var photoFile: File? = null

    private lateinit var postButton: FloatingActionButton
    private lateinit var cameraButton: FloatingActionButton
    private lateinit var actionsMenu: FloatingActionsMenu
    /**
     * Made visible while the actions menu is expanded and hidden again when it collapses.
     */
    private lateinit var overlay: View

    private lateinit var loadingContainer: View
    private lateinit var recyclerView: RecyclerView

    /**
     * Null until loadData's background load succeeds; refresh and both onEvent handlers do nothing
     * while it is null.
     */
    private var adapter: PostAdapter? = null
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Fetches the CategoryList3 that loadData needs before it loads any posts.
     */
    private lateinit var initialLoader: ForumRepository

    /**
     * Starts from an empty JSON object and is replaced only by a different non-null value from
     * loadData.
     */
    private var listFilter: PresentationSync = PresentationSync(JsonObjectBuilder().build())


    override fun contentLayoutId(): Int {
        return R.layout.forum_posts
    }

    override fun bindViews() {
        setupFabListeners()
        subscriptions.bind(this, themer)
    }

    override fun initViews() {


        postButton = requireView().findViewById(R.id.post_btn)
        cameraButton = requireView().findViewById(R.id.camera_btn)
        overlay = requireView().findViewById(R.id.overlay)
        actionsMenu = requireView().findViewById(R.id.timeline_posts)
        bottomSheet = requireView().findViewById(R.id.bottomsheet)
        loadingContainer = requireView().findViewById(R.id.loading_container)

        // Hidden from the start; nothing else in this class shows it.
        loadingContainer.visibility = View.GONE
        recyclerView = requireView().findViewById(R.id.list)

    }

    /**
     * Both buttons and the menu's add button use the secondary colour, and their icons are tinted
     * with the primary text colour; titles come from the localiser.
     */
    override fun applyTheme() {
        themer.applyCardGradient(requireView())
        actionsMenu.setmAddButtonColorNormal(themer.secondaryColor)
        postButton.colorNormal = themer.secondaryColor
        postButton.setIconDrawable(BitmapDrawable(requireActivity().resources, UiUtils.getTintedBitmap(requireActivity(), R.drawable.floating_post, themer.primaryTextColor)))
        cameraButton.colorNormal = themer.secondaryColor
        cameraButton.setIconDrawable(BitmapDrawable(requireActivity().resources, UiUtils.getTintedBitmap(requireActivity(), R.drawable.floating_camera, themer.primaryTextColor)))

        postButton.title = localiser.getString("timeline.labels.message")
        cameraButton.title = localiser.getString("timeline.labels.photo")

    }


    /**
     * The overlay's visibility follows the menu's state: VISIBLE on expand, GONE on collapse.
     */
    private fun setupFabListeners() {
        actionsMenu.setOnFloatingActionsMenuUpdateListener(object : FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {
            override fun onMenuCollapsed() {
                overlay.visibility = View.GONE
            }

            override fun onMenuExpanded() {
                overlay.visibility = View.VISIBLE

            }
        })

        postButton.setOnClickListener { onPostClick(it) }

        cameraButton.setOnClickListener { onCameraClick(it) }
    }


    private fun onPostClick(view: View) {

        // openNewPost is handed to AuthGuard.requireLogin as the action instead of being called
        // directly.
        AuthGuard.requireLogin(activity, level) { openNewPost() }


    }

    /**
     * Text-only post: an empty "path" and "post_image" false tell NewPostActivity there is no
     * image; request code 1002 brings the result back to onActivityResult.
     */
    private fun openNewPost() {
        // Collapses the menu so it is not left open behind the new screen.
        actionsMenu.collapse()
        val newMessageIntent = Intent(activity, NewPostActivity::class.java)

        val builder = IntentExtrasBuilder(newMessageIntent)
                .putString("path", "")
                .putLevel(level)
                .putBoolean("post_image", false)
                .putBoolean("show_title", true)

        builder.putString("category_id", category?.id)
                .putString("feature_id", originalFeedId)
                .applyExtras()

        startActivityForResult(newMessageIntent, 1002)
    }

    private fun onCameraClick(view: View) {
        AuthGuard.requireLogin(activity, level) { onPhotoSheetAction() }
    }

    private fun onPhotoSheetAction() {
        actionsMenu.collapse()
        showImageSourceSheet()
    }

    /**
     * The menu is inflated from pick_image, its two titles are replaced with localised strings,
     * and the choice goes to onImageSourceSelected.
     */
    private fun showImageSourceSheet() {
        val sheet = MenuSheetView(requireActivity(), MenuSheetView.MenuType.LIST,
                localiser.getString("timeline.labels.upload_photo"),
                MenuSheetView.OnMenuItemClickListener { onImageSourceSelected(it) })
        sheet.inflateMenu(R.menu.pick_image)
        val menu = sheet.menu

        val fromGalleryYtem = menu.findItem(R.id.from_gallery)
        val takePhotoItem = menu.findItem(R.id.take_photo)


        fromGalleryYtem.title = localiser.getString("timeline.labels.from_gallery")
        takePhotoItem.title = localiser.getString("timeline.labels.take_photo")

        bottomSheet.showWithSheetView(sheet)

    }

    /**
     * The sheet is dismissed first, then the chosen source asks for its runtime permission through
     * Dexter; only the granted callback continues, and it returns true for every item.
     */
    private fun onImageSourceSelected(item: MenuItem): Boolean {

        val sheet = bottomSheet


        if (sheet.isSheetShowing()) {
            sheet.dismissSheet()
        }

        // pick from gallery
        if (item.itemId == R.id.from_gallery) {
            Dexter.withActivity(activity)
                    .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .withListener(object : BasePermissionListener() {
                        override fun onPermissionGranted(response: PermissionGrantedResponse) {
                            val intent = Intent()
                            intent.type = "image/*"
                            intent.action = Intent.ACTION_GET_CONTENT
                            // Request code 1001 routes the picked image to the gallery branch of
                            // onActivityResult.
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1001)
                        }
                    }).check()
        } else if (item.itemId == R.id.take_photo) {
            Dexter.withActivity(activity)
                    .withPermission(Manifest.permission.CAMERA)
                    .withListener(object : BasePermissionListener() {
                        override fun onPermissionGranted(response: PermissionGrantedResponse) {
                            launchCameraCapture()
                        }
                    }).check()
        }

        return true
    }


    /**
     * The temp file is stored in photoFile before the camera starts, because the camera result
     * carries no path and onActivityResult reads the file from the field.
     */
    private fun launchCameraCapture() {

        val photo = StorageFiles.createInternalTempFile(requireActivity(), level, ".png")

        this.photoFile = photo

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        IntentExtrasBuilder(takePictureIntent)
                .putParcelable(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(requireActivity(),
                        requireActivity().packageName, photo))
                .applyExtras()
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(takePictureIntent, 1000)
    }

    /**
     * Writes the bitmap as a JPEG into the cache dir under a random UUID name and records that
     * file in photoFile; the returned bitmap is the same object it was given. IOException from
     * file creation or saving goes to the caller.
     */
    @Throws(IOException::class)
    private fun saveBitmapToCache(bitmap: Bitmap): Bitmap {
        val bitmapCacheDir = requireActivity().cacheDir
        val photo = File.createTempFile(UUID.randomUUID().toString(), ".jpg", bitmapCacheDir)

        StorageFiles.saveBitmapAsJpeg(bitmap, photo)

        this.photoFile = File(photo.path)

        return bitmap
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles three request codes: 1000 camera, 1001 gallery, 1002 finished new post; nothing
        // is done if the fragment is not ready.
        if (isReady()) {

            // photo from camera capture
            if (requestCode == 1000) {
                if (resultCode == Activity.RESULT_OK) {


                    // Same extras as openNewPost, except "path" is the captured file and
                    // "post_image" is true.
                    val newMessageIntent = Intent(activity, NewPostActivity::class.java)

                    val builder = IntentExtrasBuilder(newMessageIntent)
                            .putString("path", this.photoFile!!.absolutePath)
                            .putLevel(level)
                            .putBoolean("post_image", true)
                            .putBoolean("show_title", true)

                    builder.putString("category_id", category?.id)
                            .putString("feature_id", originalFeedId)
                            .applyExtras()

                    startActivityForResult(newMessageIntent, 1002)


                } else {
                    // On cancel or failure the temp file the camera would have filled is deleted.
                    if (photoFile != null) {
                        photoFile!!.delete()
                    }
                }
                // Cleared in both branches, so a later save or capture starts with no stale path.
                photoFile = null
            } else if (requestCode == 1002) {
                if (resultCode == Activity.RESULT_OK) {
                    refreshPending = true
                }
            }

            // photo from gallery
            if (requestCode == 1001)
                // The image is decoded from its content URI and copied to a cache JPEG so
                // NewPostActivity gets a plain file path; any result that is not OK or has no data
                // shows the failure toast.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val selectedImage = data.data

                    try {
                        var bitmap = MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, selectedImage)


                        bitmap = saveBitmapToCache(bitmap)

                        val newMessageIntent = Intent(activity, NewPostActivity::class.java)

                        val builder = IntentExtrasBuilder(newMessageIntent)
                                .putString("path", this.photoFile!!.absolutePath)
                                .putLevel(level)
                                .putBoolean("post_image", true)
                                .putBoolean("show_title", true)

                        builder.putString("category_id", category?.id)
                                .putString("feature_id", originalFeedId)
                                .applyExtras()

                        startActivityForResult(newMessageIntent, 1002)

                        // Cleared once the path is in the intent, so onSaveInstanceState stops
                        // saving it.
                        photoFile = null


                    } catch (e: IOException) {
                        ToastUtils.showToast(activity, localiser.getString("global.message.image_setting_failure"))
                        e.printStackTrace()
                    }

                } else {
                    ToastUtils.showToast(activity, localiser.getString("global.message.image_setting_failure"))
                }


        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restored first, so a camera result that arrives after the activity is recreated can
        // still find its file.
        savedInstanceState?.getString("photo_path")?.let { photoFile = File(it) }


        val arguments = arguments!!

        originalFeedId = arguments.getString("feature_id")!!

        val cache = level.openCache(requireActivity())

        val organisation = cache.getOrganisation()

        // The feature must exist in the cached organisation; the !! throws if it does not.
        val currentFeature = organisation.getFeatureById(originalFeedId)!!

        permissions = FeedOptions(currentFeature.config)

        // Both repositories share the same feature id and level, so they read the same feed.
        refreshLoader = PostRepository(requireActivity(), originalFeedId, this.level)

        initialLoader = ForumRepository(requireActivity(), originalFeedId, this.level)


    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved only while a photo path is pending; onCreate reads the same "photo_path" key.
        photoFile?.let { outState.putString("photo_path", it.absolutePath) }
    }

    override fun onDestroyView() {

        // Paired with the register in onViewCreated, so events arrive only while the view exists.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        EventBus.getDefault().register(this)
    }

    /**
     * Two-step load: the remote category fetch must succeed before posts are loaded. Every
     * successful run builds a new layout manager, scroll listener and adapter and installs them on
     * the list.
     */
    fun loadData() {

        initialLoader.fetchRemote(object : ResultCallback<CategoryList3>() {
            override fun onSuccess(data: CategoryList3) {
                if (isReady()) {

                    val incomingFilter = data.single

                    // Replaced only when the incoming value is non-null and not equal to the
                    // current one.
                    if (incomingFilter != null && incomingFilter != listFilter) {
                        listFilter = incomingFilter
                    }


                    refreshLoader.loadInBackground(object : FragmentGuard<TimelineEventList>(this@ForumPostsFragment2) {
                        override fun onFragmentReady(active: Boolean, timelineItems: TimelineEventList) {
                            layoutManager = LinearLayoutManager(activity)

                            val scrollListener = GroupedScrollListener(refreshLoader, view, layoutManager, false, "", emptyMap())

                            adapter = PostAdapter(requireActivity(), level, originalFeedId, timelineItems, scrollListener,
                                    requireView(), bottomSheet)
                            recyclerView.layoutManager = layoutManager
                            recyclerView.setHasFixedSize(false)
                            // The list receives the wrapped adapter, while the field keeps the
                            // PostAdapter itself so refresh and events can reach it.
                            recyclerView.adapter = wrapAdapter(adapter!!)
                            recyclerView.addOnScrollListener(scrollListener)

                            RecyclerUtils.disableChangeAnimations(recyclerView)

                            showTooltipIfNeeded()
                        }
                    })


                }
            }

            override fun onError(errors: List<String>) {

            }
        })


    }


    /**
     * Admins always see the menu and both buttons. Example for others: hasPostContent true,
     * showPostText false, showPostImage true gives a visible menu with only the camera button.
     * INVISIBLE keeps the menu's space, GONE removes a button's space.
     */
    override fun onLayoutReady() {


        val user = userService.getUser()

        if (user != null && user.admin) {
            actionsMenu.visibility = View.VISIBLE
            postButton.visibility = View.VISIBLE
            cameraButton.visibility = View.VISIBLE
        } else {
            if (!permissions.hasPostContent()) {
                actionsMenu.visibility = View.INVISIBLE
            }

            if (!permissions.showPostText()) {
                postButton.visibility = View.GONE
            }

            if (!permissions.showPostImage()) {
                cameraButton.visibility = View.GONE
            }
        }
        // The data load starts only after visibility is set, on every layout-ready call.
        loadData()
    }

    /**
     * Runs refresh with an action that does nothing, so the reloaded items go through the action
     * branch.
     */
    override fun reload() {
        refresh(object : RefreshAction() {
            override fun execute() {
            }
        })
    }


    /**
     * The caller's action runs before the background load, on both success and error, so it always
     * finishes. The adapter is only created in loadData, so a refresh before that load succeeds
     * leaves the list untouched.
     */
    override fun refresh(action: RefreshAction) {

        // The posts shown come from the later loadInBackground call; the fetched items only signal
        // success.
        refreshLoader.fetchRemote(object : ResultCallback<TimelineEventList>() {
            override fun onError(errors: List<String>) {
                action?.execute()
            }

            override fun onSuccess(items: TimelineEventList) {


                action?.execute()

                refreshLoader.loadInBackground(object : FragmentGuard<TimelineEventList>(this@ForumPostsFragment2) {
                    override fun onFragmentReady(active: Boolean, timelineItems: TimelineEventList) {
                        val current = adapter ?: return
                        // With an action the adapter's content is swapped wholesale; the other
                        // branch stages pending items and resets only after a new post set
                        // refreshPending.
                        if (action != null) {
                            current.replaceAll(timelineItems)
                        } else {
                            current.setPendingItems(timelineItems)
                            if (refreshPending) {
                                current.reset()
                                refreshPending = false
                            }
                        }
                    }

                })
            }
        })

    }

    /**
     * Only events whose type matches Post's type name are parsed from their JSON item and passed
     * to adapter.update; other types, or a null adapter, are ignored.
     */
    fun onEvent(event: ItemTypePair) {

        var post : Post? = null

        if (event.type == Post.companion.typeName) {
            post = Post(JsonHelper.parseObject(event.item))
        }

        val pTempAdapter = adapter

        if (pTempAdapter != null && post != null) {
            pTempAdapter.update(post)
        }
    }

    /**
     * Same filter as the ItemTypePair handler, but the parsed post is removed from the adapter.
     */
    fun onEvent(event: ItemTypeRecord) {


        var post : Post? = null

        if (event.type == Post.companion.typeName) {
            post = Post(JsonHelper.parseObject(event.item))
        }

        val pTempAdapter = adapter

        if (pTempAdapter != null && post != null) {
            pTempAdapter.remove(post)
        }
    }

}
