/*
 * Lets the user write a notification with an optional square-cropped image and send it through
 * NotificationRepository2. To pick an image, the camera icon goes through AuthGuard.requireLogin
 * to a bottom-sheet picker. After a Dexter permission check, it launches either the camera
 * (request 1000) or the gallery (request 1001). onActivityResult turns either result into
 * imagePath and hasImage, then showImagePreview hands the file to UCrop, and the crop result
 * appears in cropImageView. imagePath, hasImage, tempFile and croppedPath are the state these
 * steps share. Posting requires a complete profile and non-blank text. On success it returns
 * RESULT_OK and closes the modal.
 */
package io.aida.plato.activities.timeline

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import app.config.PreferenceStore
import app.feature.NotificationRepository2
import app.feature.ResultCallback
import app.util.AuthGuard
import app.util.IntentExtrasBuilder
import app.util.StorageFiles
import app.util.ToastUtils
import app.util.UiUtils
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.yalantis.ucrop.UCrop
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.app.R
import java.io.File
import java.io.IOException
import java.util.UUID

class SendNotificationActivity : ModalActivity() {

    private lateinit var cameraView: ImageView
    private lateinit var cropImageView: ImageView
    private lateinit var messageField: TextView
    private lateinit var imageContainer: View
    private lateinit var container: View
    private lateinit var postButton: Button
    private lateinit var overlay: View

    private lateinit var notificationPresenter: NotificationRepository2
    /**
     * Camera icon tinted with the theme background colour in onCreate; applyTheme places it in
     * cameraView.
     */
    private var selectedBitmap: Bitmap? = null

    /**
     * Absolute path of the image that is cropped and uploaded; it is assigned only in
     * onActivityResult.
     */
    private var imagePath: String? = null
    /**
     * File that is filled by the camera or by the gallery re-save. It is set to null once a result
     * has been read from it.
     */
    private var tempFile: File? = null
    /**
     * Controls both whether the crop preview replaces the camera icon and whether a file is
     * attached when posting.
     */
    private var hasImage: Boolean = false
    /**
     * The last path handed to UCrop. showImagePreview runs on every resume, including the one
     * after UCrop returns, and only starts a new crop when imagePath differs from this value.
     */
    private var croppedPath: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.timeline_post_message
    }

    override fun initViews() {
        messageField = findViewById(R.id.message)
        cropImageView = findViewById(R.id.cropImageView)
        cameraView = findViewById(R.id.camera)
        messageField = findViewById(R.id.message)
        overlay = findViewById(R.id.overlay)
        container = findViewById(R.id.container)
        imageContainer = findViewById(R.id.image_container)
        setBottomSheet(findViewById(R.id.bottomsheet))
        postButton = findViewById(R.id.post)
    }

    /**
     * Runs on every resume. It resets visibility, reattaches the click listeners and re-runs the
     * preview check for any selected image.
     */
    override fun onScreenResumed() {
        cropImageView.visibility = View.INVISIBLE
        imageContainer.visibility = View.GONE
        imageContainer.visibility = View.VISIBLE
        showImagePreview()
        cameraView.setOnClickListener { onCameraClick(it) }
        postButton.setOnClickListener { onPostClick(it) }
    }

    override fun applyTheme() {
        uiTheme().styleBackgroundText(listOf(messageField))
        uiTheme().styleSecondaryButtons(listOf(postButton))
        uiTheme().setCardSurface(container)

        imageContainer.setBackgroundColor(UiUtils.withAlpha(uiTheme().accentTextColor, 0.3f))
        cameraView.setImageBitmap(selectedBitmap)

        messageField.hint = labels().getString("post.message.hint")
        postButton.text = labels().getString("post.labels.post")
        postButton.isEnabled = true
    }

    private fun onCameraClick(view: View) {
        AuthGuard.requireLogin(this, level(), this::onPermissionForPicker)
    }

    private fun onPermissionForPicker() {
        showImagePickerSheet()
    }

    /**
     * Writes the bitmap as a JPEG into a new UUID-named file in cacheDir and stores that file in
     * tempFile, where the gallery branch of onActivityResult reads it. Returns the same bitmap it
     * was given.
     */
    private fun saveBitmapToTemp(bitmap: Bitmap): Bitmap {
        val tempFile = File.createTempFile(UUID.randomUUID().toString(), ".jpg", this.cacheDir)
        StorageFiles.saveBitmapAsJpeg(bitmap, tempFile)
        this.tempFile = File(tempFile.path)
        return bitmap
    }

    private fun onPostClick(view: View) {
        if (PreferenceStore.isProfileComplete(this, level())) {
            // Blank text is rejected before the profile state matters any further. For example, "
            // " trims to empty and only shows a validation toast.
            val content = messageField.text.toString().trim { it <= ' ' }
            if (content.isEmpty()) {
                ToastUtils.showErrorToast(this, labels().getString("notification.message.validation"))
                enableActions()
                return
            }

            overlay.visibility = View.VISIBLE
            // imagePath is set before hasImage in every branch of onActivityResult, so it is
            // non-null whenever hasImage is true.
            val file = if (hasImage) { File(imagePath!!) } else { null }
            notificationPresenter.createNotification(content, file, object : ResultCallback<Boolean>() {
                override fun onError(messages: List<String>?) {
                    overlay.visibility = View.GONE
                    ToastUtils.showToast(this@SendNotificationActivity, labels().getString("notification.message.error"))
                    enableActions()
                }

                // The overlay is not hidden here because closeModal leaves the screen.
                override fun onSuccess(result: Boolean) {
                    ToastUtils.showInfoToast(this@SendNotificationActivity, labels().getString("notification.message.success"))
                    setResult(Activity.RESULT_OK)
                    closeModal()
                }

            })
        } else {
            // A profile that is not complete blocks posting entirely; only a toast is shown and
            // the actions are re-enabled.
            ToastUtils.showToast(this, labels().getString("login.alert.message"))
            enableActions()
        }
    }

    /**
     * Swaps the camera icon for the crop view and closes the modal if the chosen file no longer
     * exists. A file is sent to UCrop only once per new imagePath.
     */
    private fun showImagePreview() {
        if (hasImage) {
            imageContainer.visibility = View.VISIBLE
            cropImageView.visibility = View.VISIBLE
            cameraView.visibility = View.GONE

            if (imagePath != null) {
                val imageFile = File(imagePath!!)
                if (!imageFile.exists()) {
                    ToastUtils.showToast(this, labels().getString("post.message.image_not_found"))
                    closeModal()
                    return
                }
            } else {
                ToastUtils.showToast(this, labels().getString("post.message.image_not_found"))
                closeModal()
            }

            val options = UCrop.Options()
            options.setToolbarColor(uiTheme().primaryColor)
            options.setActiveControlsWidgetColor(uiTheme().secondaryColor)
            options.setStatusBarColor(uiTheme().surfaceColor)
            options.setToolbarWidgetColor(uiTheme().primaryColor)

            // Source and destination are the same file, so the 1:1 crop overwrites the image that
            // onPostClick later uploads.
            if (imagePath != croppedPath) {
                croppedPath = imagePath
                val sourceUri = Uri.fromFile(File(imagePath!!))
                UCrop.of(sourceUri, Uri.fromFile(File(imagePath!!)))
                        .withAspectRatio(1f, 1f)
                        .withOptions(options)
                        .start(this)
            }
        }
    }

    private fun showImagePickerSheet() {
        val sheet = MenuSheetView(this, MenuSheetView.MenuType.LIST, labels().getString("timeline.labels.upload_photo")) { item ->
            this.onPickerItemSelected(item)
        }

        sheet.inflateMenu(R.menu.pick_image)
        val menu = sheet.menu
        val gallery = menu.findItem(R.id.from_gallery)
        val camera = menu.findItem(R.id.take_photo)

        gallery.title = labels().getString("timeline.labels.from_gallery")
        camera.title = labels().getString("timeline.labels.take_photo")

        // bottomSheet is set in initViews through setBottomSheet and is dereferenced here without
        // a null check.
        this.bottomSheet!!.showWithSheetView(sheet)

    }

    /**
     * Dismisses the sheet first, then requests only the permission the chosen source needs.
     * Returns true to mark the item as handled.
     */
    private fun onPickerItemSelected(item: MenuItem): Boolean {
        if (bottomSheet!!.isSheetShowing()) {
            bottomSheet!!.dismissSheet()
        }

        if (item.itemId == R.id.from_gallery) {
            Dexter.withActivity(this)
                    .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .withListener(object : BasePermissionListener() {
                        override fun onPermissionGranted(permissionGrantedResponse: PermissionGrantedResponse) {
                            val i = Intent()
                            i.type = "image/*"
                            i.action = Intent.ACTION_GET_CONTENT
                            // Request code 1001 routes the chosen content Uri to the gallery
                            // branch of onActivityResult.
                            startActivityForResult(Intent.createChooser(i, "Select Picture"), 1001)

                        }

                    }).check()

        } else if (item.itemId == R.id.take_photo) {
            Dexter.withActivity(this)
                    .withPermission(Manifest.permission.CAMERA)
                    .withListener(object : BasePermissionListener() {
                        override fun onPermissionGranted(permissionGrantedResponse: PermissionGrantedResponse) {
                            launchCamera()
                        }
                    }).check()
        }
        return true
    }

    private fun launchCamera() {
        // The target file is created before launch so that the 1000 branch of onActivityResult can
        // read its path. The write-permission flag lets the camera app write through the
        // FileProvider Uri.
        tempFile = StorageFiles.createInternalTempFile(this, level(), ".png")
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        IntentExtrasBuilder(takePictureIntent).putParcelable(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this,
                        packageName,
                        tempFile!!)).applyExtras()
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(takePictureIntent, 1000)
    }

    /**
     * Intentionally empty, because onCreate hides the action button.
     */
    override fun onActionTriggered() {}

    override fun getFeatureTitle(): String {
        return "Send Notification"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here, before the first onScreenResumed or post click can use them.
        notificationPresenter = NotificationRepository2(this, level())

        selectedBitmap = UiUtils.getTintedBitmap(this, R.drawable.camera, uiTheme().backgroundColor)
        hideActionButton()
    }

    /**
     * First handles crop results and cancellations for any request, then handles the camera and
     * gallery requests separately. A single result can pass through both parts.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            val resultUri = UCrop.getOutput(data!!)
            cropImageView.setImageURI(resultUri)
        } else if (resultCode == UCrop.RESULT_ERROR) {
            ToastUtils.showToast(this, labels().getString("post.message.crop_image_failed"))
            closeModal()
        } else if (resultCode == Activity.RESULT_CANCELED) {
            closeModal()
        }

        // 1000: camera capture, 1001: gallery pick
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera wrote into tempFile through EXTRA_OUTPUT, so its path becomes the
                // image to crop and upload.
                imagePath = tempFile!!.absolutePath
                hasImage = true
                showImagePreview()
            } else {
                tempFile?.delete()
            }

            // Cleared whether or not the capture succeeded, so a later result cannot pick up an
            // old file.
            tempFile = null
        }

        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val selectedImage = data.data

                try {
                    // The selected image is decoded and re-saved as a JPEG in cacheDir. UCrop then
                    // works on that copy instead of the original content Uri.
                    val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, selectedImage)
                    saveBitmapToTemp(bitmap)
                    imagePath = tempFile!!.absolutePath
                    hasImage = true
                    showImagePreview()
                    tempFile = null
                } catch (e: IOException) {
                    ToastUtils.showToast(this, labels().getString("global.message.image_setting_failure"))
                    e.printStackTrace()
                }

            } else {
                ToastUtils.showToast(this, labels().getString("global.message.image_setting_failure"))
            }

        }

    }
}
