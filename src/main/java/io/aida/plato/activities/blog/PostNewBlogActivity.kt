/*
 * Lets a user compose a blog post from a title, a body and an optional image, then sends it
 * through BlogRepository. The camera button is gated by AuthGuard.requireLogin and opens a bottom
 * sheet that offers the gallery or the camera. Each choice first asks for a runtime permission
 * through Dexter. Either image route ends in a 16:9 UCrop whose output file is tracked in
 * imageFile, and that path is kept across activity recreation through the saved instance state.
 * When the modal action fires, the title is checked, the overlay covers the form, and imageFile,
 * null when no image survived cropping, is uploaded with the text.
 */
package io.aida.plato.activities.blog

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.FileProvider
import app.feature.BlogRepository
import app.feature.ResultCallback
import app.util.AuthGuard
import app.util.IntentExtrasBuilder
import app.util.StorageFiles
import app.util.StringUtils
import app.util.ToastUtils
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.yalantis.ucrop.UCrop
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.models.Blog
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.io.File
import java.io.IOException
import java.util.UUID

class PostNewBlogActivity : ModalActivity() {

    private lateinit var featureId: String
    private lateinit var titleInput: EditText
    private lateinit var contentInput: EditText
    /**
     * Path of the image to upload: set before the camera or crop writes to it, and reset to null
     * (with the file deleted) when capture or crop is cancelled or fails.
     */
    private var imageFile: File? = null

    private lateinit var cameraButton: ImageView
    private lateinit var cropImage: ImageView
    private lateinit var overlay: View
    private lateinit var blogService: BlogRepository


    override fun getFeatureTitle(): String {
        return localiser.getString("new_blog.action")
    }

    override fun getLayoutResId(): Int {
        return R.layout.blogs_new_blog
    }

    override fun initViews() {
        cropImage = findViewById(R.id.cropImageView)
        titleInput = findViewById(R.id.blog_title)
        contentInput = findViewById(R.id.blog_content)
        cameraButton = findViewById(R.id.camera)
        setBottomSheet(findViewById(R.id.bottomsheet))
        overlay = findViewById(R.id.overlay)
    }

    override fun applyTheme() {
        cropImage.visibility = View.GONE
        // The sheet is shown only once AuthGuard.requireLogin lets the callback run.
        cameraButton.setOnClickListener { view ->
            AuthGuard.requireLogin(this, level) { showImageSourceSheet(); }
        }
    }

    override fun onScreenResumed() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The camera app runs while this activity is in the background, so the activity can be
        // recreated; restoring the path here lets the camera branch of onActivityResult find the
        // file it handed out.
        savedInstanceState?.getString("image_file_path")?.let { imageFile = File(it) }
        // The launching intent must carry a feature_id extra; the !! assertions throw otherwise.
        val extras = intent.extras!!
        featureId = extras.getString("feature_id")!!
        blogService = BlogRepository(this, featureId, level)

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        imageFile?.let { outState.putString("image_file_path", it.absolutePath) }
    }

    override fun onActionTriggered() {
        submitBlog(imageFile)
    }

    /**
     * Shows the overlay, rejects an empty title, then hands the title, body and mediaFile to
     * createBlog; enableActions is called on the validation and error paths so the user can retry,
     * but not on success, where the modal closes.
     */
    private fun submitBlog(mediaFile: File?) {

        overlay.visibility = View.VISIBLE

        // The overlay was just shown, so this branch hides it again before reporting the
        // validation message.
        if (StringUtils.isEmpty(titleInput.text.toString())) {
            overlay.visibility = View.GONE
            ToastUtils.showErrorToast(this, localiser.getString("new_blog.message.validation"))
            enableActions()
            return
        }

        val title = titleInput.text.toString()

        blogService.createBlog(
            title,
            contentInput.text.toString(),
            mediaFile,
            object : ResultCallback<Blog>() {
                override fun onSuccess(data: Blog) {
                    overlay.visibility = View.GONE
                    closeModal()
                    ToastUtils.showInfoToast(
                        this@PostNewBlogActivity,
                        localiser.getString("new_blog.message.success")
                    )
                }

                override fun onError(errors: List<String>) {
                    overlay.visibility = View.GONE
                    ToastUtils.showToast(
                        this@PostNewBlogActivity,
                        localiser.getString("new_blog.message.error")
                    )
                    enableActions()

                }
            })


    }

    private fun showImageSourceSheet() {

        val sheet = MenuSheetView(
            this,
            MenuSheetView.MenuType.LIST,
            localiser.getString("timeline.labels.upload_photo")
        ) { item -> onImageSourceSelected(item) }

        sheet.inflateMenu(R.menu.pick_image)

        sheet.getMenu().apply {
            // The menu resource's item titles are replaced with localised strings before the sheet
            // is shown.
            findItem(R.id.from_gallery).let { it.title = localiser.getString("timeline.labels.from_gallery") }
            findItem(R.id.take_photo).let { it.title = localiser.getString("timeline.labels.take_photo") }
        }

        bottomSheet!!.showWithSheetView(sheet)

    }

    /**
     * Closes the sheet before any permission prompt or picker appears; returns true for every
     * item, including ids that match neither branch.
     */
    private fun onImageSourceSelected(item: MenuItem): Boolean {

        if (bottomSheet!!.isSheetShowing()) bottomSheet!!.dismissSheet()

        if (item.itemId == R.id.from_gallery) {

            // The gallery picker starts only after READ_EXTERNAL_STORAGE is granted; a denial
            // falls through BasePermissionListener's default handling and nothing is launched.
            Dexter.withActivity(this)
                .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(object : BasePermissionListener() {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        val intent = Intent()
                        intent.type = "image/*"
                        intent.action = Intent.ACTION_GET_CONTENT
                        // Request code 1001 routes the picked image to the gallery branch of
                        // onActivityResult.
                        startActivityForResult(
                            Intent.createChooser(intent, "Select Picture"),
                            1001
                        )
                    }
                }).check()

        } else if (item.itemId == R.id.take_photo) {

            Dexter.withActivity(this)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(object : BasePermissionListener() {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        launchCamera()
                    }
                })
                .check()

        }

        return true

    }

    /**
     * Creates the destination file first and records it in imageFile, so that onActivityResult
     * (request code 1000) can crop that same file once the camera returns.
     */
    private fun launchCamera() {

        imageFile = StorageFiles.createInternalTempFile(this, level, ".png")

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        IntentExtrasBuilder(intent)
            .putParcelable(
                MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, packageName, imageFile!!)
            )
            .applyExtras()
        // Lets the camera app write into the content URI, which it needs to store the photo in
        // imageFile.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(intent, 1000)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The crop options are built for every result, even results that never start a crop, so
        // UCrop's toolbar, status bar and controls follow the theme colours.
        val crop = UCrop.Options()
        crop.setToolbarColor(themer.getSurfaceColor())
        crop.setActiveControlsWidgetColor(themer.getSecondaryColor())
        crop.setStatusBarColor(themer.getPrimaryColor())
        crop.setToolbarWidgetColor(themer.getSubtleTextColor())

        when (requestCode) {

            // photo taken with the camera
            1000 -> {

                if (resultCode == Activity.RESULT_OK) {

                    // Source and destination are the same file, so the cropped image overwrites
                    // the captured photo in place.
                    UCrop.of(
                        Uri.fromFile(File(imageFile!!.absolutePath)),
                        Uri.fromFile(File(imageFile!!.absolutePath))
                    )
                        .withAspectRatio(16f, 9f)
                        .withOptions(crop)
                        .start(this)
                } else if (imageFile != null) {
                    imageFile?.delete()
                    imageFile = null
                }

            }

            // image picked from the gallery
            1001 -> {

                if (resultCode == Activity.RESULT_OK && data != null) {

                    try {
                        // The gallery image is reached through a content URI, so a new local temp
                        // file is created to receive the crop output.
                        imageFile = createImageFile()
                    } catch (ex: IOException) {
                        ToastUtils.showToast(
                            this,
                            localiser.getString("global.message.image_setting_failure")
                        )
                        return
                    }

                    // Both routes continue in the else branch below, where results arrive under
                    // UCrop.REQUEST_CROP.
                    UCrop.of(data.data!!, Uri.fromFile(imageFile))
                        .withAspectRatio(16f, 9f)
                        .withOptions(crop)
                        .start(this)

                } else {

                    ToastUtils.showToast(
                        this,
                        localiser.getString("global.message.image_setting_failure")
                    )

                }

            }

            else -> when {
                // The crop succeeded, and its output URI (imageFile's location) is previewed.
                resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP -> {
                    val resultUri = UCrop.getOutput(data!!)
                    cropImage.setImageURI(resultUri)
                    cropImage.visibility = View.VISIBLE
                }
                // This is reached only for request codes other than 1000 and 1001; any
                // RESULT_ERROR drops the image so a half-written file is not uploaded.
                resultCode == UCrop.RESULT_ERROR -> {
                    ToastUtils.showToast(
                        this,
                        localiser.getString("global.message.image_setting_failure")
                    )
                    imageFile?.delete()
                    imageFile = null
                    cropImage.visibility = View.GONE
                }
                requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_CANCELED -> {
                    imageFile?.delete()
                    imageFile = null
                    cropImage.visibility = View.GONE
                }
            }

        }


    }


    /**
     * Names the file with a random UUID and a .png suffix inside StorageFiles' temp directory,
     * creating missing parent directories; createNewFile can throw IOException, which the gallery
     * branch catches and reports.
     */
    private fun createImageFile(): File {
        val fileName = UUID.randomUUID().toString()
        val tempDir = StorageFiles.getTempDir(this, level)
        val image = File(tempDir, "$fileName.png")
        image.parentFile.mkdirs()
        image.createNewFile()
        return image
    }

}
