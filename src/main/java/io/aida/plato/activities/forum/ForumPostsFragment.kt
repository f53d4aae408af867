/*
 * Shows one category's forum posts in a list and lets the user start a text or photo post for that
 * category. onCreate reads the feature id and category JSON from the arguments and builds the
 * CategoryPostRepository; onLayoutReady decides which floating buttons to show and then calls
 * loadData, which builds the adapter once the repository answers. A photo post goes camera or
 * gallery, then a file path kept in photoFile, then NewPostActivity under request 1002; a
 * successful post sets pendingRefresh for the next refresh. EventBus events, registered for the
 * view's lifetime, update or remove single posts in the adapter.
 */
package io.aida.plato.activities.forum

import app.events2.RefreshAction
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
import app.ui.base.BaseStarterFragment
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import app.likes.ItemTypePair
import app.likes.ItemTypeRecord
import app.feature.CategoryPostRepository
import app.feature.FragmentGuard
import app.feature.ResultCallback
import app.feed.GroupedScrollListener
import io.aida.plato.activities.posts.NewPostActivity
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import io.aida.plato.components.floatingactionbutton.FloatingActionsMenu
import io.aida.plato.models.Category
import io.aida.plato.models.Post
import io.aida.plato.models.TimelineEventList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.io.File
import java.io.IOException
import java.util.UUID
import app.json.JsonHelper
import app.forum.post.FeedOptions
import app.forum.post.PostAdapter
import de.greenrobot.event.EventBus
import app.recycler.RecyclerUtils
import app.util.AuthGuard
import app.util.IntentExtrasBuilder
import app.util.StorageFiles
import app.util.ToastUtils
import app.util.UiUtils

// Request codes: 1000 camera capture, 1001 gallery pick, 1002 new post
class ForumPostsFragment : BaseStarterFragment() {


    /**
     * Built from the feature's config in onCreate; onLayoutReady uses it to hide buttons for users
     * who are not admins.
     */
    private var buttonVisibility: FeedOptions? = null
    private var bottomSheet: BottomSheetLayout? = null
    private var featureId: String? = null
    private var category: Category? = null
    /**
     * Created in onCreate and shared by the first load, refresh and the scroll listener, so every
     * one of them reads the same category feed.
     */
    private var postsLoader: CategoryPostRepository? = null
    private var postButton: FloatingActionButton? = null
    private var cameraButton: FloatingActionButton? = null
    private var actionsMenu: FloatingActionsMenu? = null
    private var overlay: View? = null
    private var loadingContainer: View? = null
    private var postsList: RecyclerView? = null
    /**
     * Stays null until the first loadAsync callback; the onEvent handlers check for null, but
     * refresh dereferences it with !!, so refresh expects loadData to have delivered first.
     */
    private var postsAdapter: PostAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Path of the image being handed to NewPostActivity; it is kept across recreation through
     * onSaveInstanceState and onCreate, and cleared once the intent has been built.
     */
    private var photoFile: File? = null
    /**
     * Set when NewPostActivity returns RESULT_OK; refresh clears it after resetting the adapter in
     * its pending-items branch.
     */
    private var pendingRefresh = false

    override fun contentLayoutId(): Int {
        return R.layout.forum_posts
    }

    /**
     * Each callback builds a new layout manager, scroll listener and adapter, so whatever the list
     * showed before is replaced rather than merged.
     */
    fun loadData() {

        postsLoader!!.loadAsync(object : FragmentGuard<TimelineEventList>(this) {
            override fun onFragmentReady(fromCache: Boolean, timelineItems: TimelineEventList) {

                layoutManager = LinearLayoutManager(activity)
                // The same listener instance goes to the adapter and to the list's scroll
                // listeners, and it holds the repository too.
                val postScrollListener = GroupedScrollListener(postsLoader, view, layoutManager, false, "", emptyMap())
                // featureId and bottomSheet must already be set by onCreate and initViews, or the
                // !! calls throw.
                postsAdapter = PostAdapter(requireActivity(), level, featureId!!, timelineItems, postScrollListener, requireView(), bottomSheet!!)

                postsList!!.layoutManager = layoutManager
                postsList!!.setHasFixedSize(false)
                postsList!!.adapter = wrapAdapter(postsAdapter!!)
                postsList!!.addOnScrollListener(postScrollListener)
                RecyclerUtils.disableChangeAnimations(postsList)
                showTooltipIfNeeded()
            }

        })
    }

    /**
     * A reload is a refresh whose completion action does nothing.
     */
    override fun reload() {
        refresh(object : RefreshAction() {
            override fun execute() {
            }
        })
    }

    /**
     * fetchAll updates the repository, then loadAsync reads the result back. The action runs on
     * error and on success, before the list changes, so callers see completion before the new
     * items appear.
     */
    override fun refresh(action: RefreshAction) {
        postsLoader!!.fetchAll(object : ResultCallback<TimelineEventList>() {
            override fun onError(errors: MutableList<String>?) {
                action?.execute()
            }

            override fun onSuccess(data: TimelineEventList) {
                action?.execute()
                postsLoader!!.loadAsync(object : FragmentGuard<TimelineEventList>(this@ForumPostsFragment) {
                    override fun onFragmentReady(fromCache: Boolean, data: TimelineEventList) {
                        if (action != null) {
                            // On the normal path the adapter's contents are swapped wholesale for
                            // the reloaded list.
                            postsAdapter!!.replaceAll(data)
                        } else {
                            postsAdapter!!.setPendingItems(data)
                            if (pendingRefresh) {
                                postsAdapter!!.reset()
                                pendingRefresh = false
                            }
                        }
                    }
                })
            }
        })
    }

    override fun bindViews() {
        initFabListeners()
        subscriptions.bind(this, themer)
    }

    /**
     * The casts assume the layout's ids have these view types; the loading container starts
     * hidden.
     */
    override fun initViews() {
        postButton = requireView().findViewById<View>(R.id.post_btn) as FloatingActionButton
        cameraButton = requireView().findViewById<View>(R.id.camera_btn) as FloatingActionButton
        overlay = requireView().findViewById(R.id.overlay)
        actionsMenu = requireView().findViewById<View>(R.id.timeline_posts) as FloatingActionsMenu
        bottomSheet = requireView().findViewById<View>(R.id.bottomsheet) as BottomSheetLayout
        loadingContainer = requireView().findViewById(R.id.loading_container)
        loadingContainer!!.visibility = View.GONE
        postsList = requireView().findViewById<View>(R.id.list) as RecyclerView
    }
    /**
     * Both buttons and the menu's add button take the secondary color, the icons are tinted with
     * the primary text color, and the titles come from the localiser.
     */
    override fun applyTheme() {

        themer.applyCardGradient(requireView())
        actionsMenu!!.setmAddButtonColorNormal(themer.getSecondaryColor());
        postButton!!.colorNormal = themer.getSecondaryColor()
        postButton!!.setIconDrawable(BitmapDrawable(requireActivity().resources, UiUtils.getTintedBitmap(requireActivity(), R.drawable.floating_post, themer.getPrimaryTextColor())))

        cameraButton!!.colorNormal = themer.getSecondaryColor()
        cameraButton!!.setIconDrawable(BitmapDrawable(requireActivity().resources, UiUtils.getTintedBitmap(requireActivity(), R.drawable.floating_camera, themer.getPrimaryTextColor())))

        postButton!!.setTitle(localiser!!.getString("timeline.labels.message"))
        cameraButton!!.setTitle(localiser!!.getString("timeline.labels.photo"))

    }


    private fun initFabListeners() {
        // The overlay follows the menu, so it is visible only while the menu is expanded.
        actionsMenu!!.setOnFloatingActionsMenuUpdateListener(object : FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {
            override fun onMenuCollapsed() {
                overlay!!.visibility =  View.GONE
            }

            override fun onMenuExpanded() {
                overlay!!.visibility =  View.VISIBLE
            }

        })
        // Both buttons go through AuthGuard.requireLogin, and the real handler runs only inside
        // the lambda handed to it.
        postButton!!.setOnClickListener { v ->

            AuthGuard.requireLogin(activity, level) { this.onPostButtonClick(v) }

        }
        cameraButton!!.setOnClickListener { v ->

            AuthGuard.requireLogin(activity, level) { this.onCameraButtonClick(v) }

        }
    }

    /**
     * Starts NewPostActivity with an empty path and post_image false; request 1002 lets a
     * successful post set pendingRefresh.
     */
    private fun onPostButtonClick(v: View): Unit {
        actionsMenu!!.collapse()
        val intent = Intent(activity, NewPostActivity::class.java)
        IntentExtrasBuilder(intent).putString("path", "")
                .putLevel(level).putBoolean("post_image", false)
                .putBoolean("show_title", true)
                .putString("category_id", category!!.id)
                .putString("feature_id", featureId)
                .applyExtras()

        startActivityForResult(intent, 1002)
    }

    private fun onCameraButtonClick(v: View): Unit {
         showSheetIfAllowed()
    }


    /**
     * Collapses the menu before the sheet opens; it performs no other check.
     */
    private fun showSheetIfAllowed() {
        actionsMenu!!.collapse()
        showImageSourceSheet()

    }

    /**
     * The sheet's menu comes from R.menu.pick_image, and both entries are retitled with localised
     * strings.
     */
    private fun showImageSourceSheet(): Unit {

        val listener = MenuSheetView.OnMenuItemClickListener { item -> this.onImageSourceSelected(item) }
        val menuSheetView = MenuSheetView(requireActivity(), MenuSheetView.MenuType.LIST, localiser!!.getString("timeline.labels.upload_photo"), listener)
        menuSheetView.inflateMenu(R.menu.pick_image)
        val menu_items = menuSheetView.getMenu()
        menu_items.findItem(R.id.from_gallery).setTitle(localiser!!.getString("timeline.labels.from_gallery"))
        menu_items.findItem(R.id.take_photo).setTitle(localiser!!.getString("timeline.labels.take_photo"))

        bottomSheet!!.showWithSheetView(menuSheetView)
    }

    /**
     * The sheet closes first, then the matching permission is requested. Only onPermissionGranted
     * is overridden, so a denial leaves nothing open, and returning true marks the click as
     * handled.
     */
    private fun onImageSourceSelected(item: MenuItem): Boolean {

        if (bottomSheet!!.isSheetShowing()) {
            bottomSheet!!.dismissSheet()

        }
        if (item.itemId == R.id.from_gallery) {
            Dexter.withActivity(activity).withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .withListener((object : BasePermissionListener() {

                        override fun onPermissionGranted(response: PermissionGrantedResponse) {

                            val intent = Intent()
                            intent.type = "image/*"
                            intent.action = Intent.ACTION_GET_CONTENT
                            // The chooser's result comes back under request 1001 and is handled in
                            // onActivityResult.
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1001)


                        }

                    })).check()

        } else if (item.itemId == R.id.take_photo) {
            Dexter.withActivity(activity).withPermission(Manifest.permission.CAMERA)
                    .withListener(object : BasePermissionListener() {

                        override fun onPermissionGranted(response: PermissionGrantedResponse) {
                            launchCameraIntent()
                        }

                    }).check()


        }
        return true
    }

    /**
     * The empty .png file is stored in photoFile before the camera starts, so onActivityResult and
     * a saved instance state can find it. The FileProvider authority is the package name, and the
     * write grant lets the camera app fill the URI.
     */
    private fun launchCameraIntent(): Unit {
        val photoFile = StorageFiles.createLocalImageTempFile(requireActivity(), level, ".png")
        this.photoFile = photoFile
        val uri = FileProvider.getUriForFile(requireActivity(), requireActivity().packageName, photoFile)
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        IntentExtrasBuilder(takePictureIntent).putParcelable(MediaStore.EXTRA_OUTPUT, uri).applyExtras()
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(takePictureIntent, 1000)
    }

    /**
     * Writes the bitmap as JPEG to a file in the cache directory named after a random UUID and
     * points photoFile at it; it returns the same bitmap object, unchanged.
     */
    @Throws(IOException::class)
    private fun saveBitmapToTempFile(bitmap: Bitmap): Bitmap {

        val tempDir = requireActivity().cacheDir
        val tempImg = File.createTempFile(UUID.randomUUID().toString(), ".jpg", tempDir)
        StorageFiles.saveBitmapAsJpeg(bitmap, tempImg)
        photoFile = File(tempImg.path)
        return bitmap
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are ignored unless isReady() holds, so a result that arrives then leaves
        // photoFile as it is.
        if (isReady()){
            if (requestCode == 1000) {

                // For request 1000 the camera has already written into photoFile, so only the path
                // goes to NewPostActivity.
                if (resultCode == Activity.RESULT_OK) {
                    val intent = Intent(activity, NewPostActivity::class.java)
                    IntentExtrasBuilder(intent)
                            .putString("path", photoFile!!.getAbsolutePath())
                            .putLevel(level).putBoolean("post_image", true)
                            .putBoolean("show_title", true)
                            .putString("category_id", category!!.id)
                            .putString("feature_id", featureId)
                            .applyExtras()

                    startActivityForResult(intent, 1002)



                }else{
                    // A cancelled capture deletes the empty file made in launchCameraIntent.
                    if (photoFile != null){
                        photoFile!!.delete()
                    }
                }
                // Cleared in both branches; the path already sits in the intent extras as a
                // string.
                photoFile = null


            }
            else if (requestCode == 1002) {
                // Only a successful post marks the list for reset; a cancelled post changes
                // nothing.
                if (resultCode == Activity.RESULT_OK) {
                    pendingRefresh = true
                }
            }

            if (requestCode == 1001) {

                // Gallery picks are re-encoded to a cache JPEG so NewPostActivity always gets a
                // file path and never a content URI.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val selectedImageUri = data.getData()
                    try {
                        val bitmap = MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, selectedImageUri)
                        saveBitmapToTempFile(bitmap)
                        val intent = Intent(activity, NewPostActivity::class.java)
                        IntentExtrasBuilder(intent)
                                .putString("path", photoFile!!.getAbsolutePath())
                                .putLevel(level).putBoolean("post_image", true)
                                .putBoolean("show_title", true)
                                .putString("category_id", category!!.id)
                                .putString("feature_id", featureId)
                                .applyExtras()

                        startActivityForResult(intent, 1002)
                        photoFile = null
                    } catch (e: IOException) {
                        ToastUtils.showToast(activity, localiser!!.getString("global.message.image_setting_failure"))
                        e.printStackTrace()
                    }

                } else {

                    // A cancelled pick also lands here and shows the failure toast.
                    ToastUtils.showToast(activity, localiser!!.getString("global.message.image_setting_failure"))
                }

            }
        }

    }

    /**
     * The saved photo path is restored first so a camera result after recreation can still find
     * its file. The arguments must hold feature_id and a category JSON string, and the feature
     * must exist in the cached organisation, or the !! calls throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.getString("photo_file_path")?.let { photoFile = File(it) }
        val extras = arguments!!
        featureId = extras.getString("feature_id")
        val feature = level.openCache(requireActivity()).organisation.getFeatureById(featureId!!)!!
        buttonVisibility = FeedOptions(feature.config)
        category = Category(JsonHelper.parseObject(extras.getString("category")!!))
        postsLoader = CategoryPostRepository(requireActivity(), featureId!!, level, category!!.id)
    }

    /**
     * Keeps the pending photo path across recreation; null means nothing is saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        photoFile?.let { outState.putString("photo_file_path", it.absolutePath) }
    }

    override fun onDestroyView() {
        // Balanced by the register call in onViewCreated, so both follow the view's lifetime rather
        // than the fragment's.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Registers on the bus for the view's lifetime, matching the unregister in onDestroyView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    /**
     * Admins see every button. Others lose the menu when FeedOptions reports no post content
     * (INVISIBLE, so its space is kept) and lose each button whose kind is turned off (GONE).
     * Loading then starts.
     */
    override fun onLayoutReady() {

        val user = userService.getUser()
        if (user != null && user.getAdmin()) {
            actionsMenu!!.setVisibility(View.VISIBLE)
            postButton!!.setVisibility(View.VISIBLE)
            cameraButton!!.setVisibility(View.VISIBLE)

        }
        else{

            if (!buttonVisibility!!.hasPostContent()) {
                actionsMenu!!.setVisibility(View.INVISIBLE)
            }
            if (!buttonVisibility!!.showPostText()) {
                postButton!!.setVisibility(View.GONE)
            }
            if (!buttonVisibility!!.showPostImage()) {
                cameraButton!!.setVisibility(View.GONE)
            }
        }
        loadData()

    }
    /**
     * Only events whose type equals Post's type name are parsed; the matching post is updated in
     * place, and events before the adapter exists are dropped.
     */
    @SuppressWarnings("unused")
    fun onEvent(event: ItemTypePair) {
        var post : Post ?= null
        if (event.type == Post.companion.typeName){
            post = Post(JsonHelper.parseObject(event.item))
        }
        if (postsAdapter != null && post != null)
            postsAdapter!!.update(post)
    }

    /**
     * Same filtering as the update handler, but the post is removed from the adapter instead.
     */
    @SuppressWarnings("unused")
    fun onEvent(event: ItemTypeRecord) {
        var post : Post ?= null
        if (event.type == Post.companion.typeName){
            post = Post(JsonHelper.parseObject(event.item))
        }
        if (postsAdapter != null && post != null)
            postsAdapter!!.remove(post)
    }
}
