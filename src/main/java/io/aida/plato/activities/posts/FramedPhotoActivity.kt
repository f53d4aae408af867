/*
 * Shows a camera preview under a horizontal strip of image frames fetched for the feature, and
 * returns the path of the captured photo to the caller. Picking a frame loads it from a local
 * cache or downloads it, overlays it on the preview, switches to the front camera and resizes the
 * preview to the frame's aspect ratio. Picking the leading "no frame" entry goes back to the back
 * camera at natural height. The strip's click and bind callbacks share selectedFrameId and
 * frontCameraActive with the camera controls, and onCreate must set featureId, photoFile and
 * imageFramesService before they are read.
 */
package io.aida.plato.activities.posts

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.feature.Callback
import app.feature.ImageFramesRepository
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Hdr
import com.otaliastudios.cameraview.gesture.Gesture
import com.otaliastudios.cameraview.gesture.GestureAction
import com.otaliastudios.elements.Adapter
import com.otaliastudios.elements.Source
import com.squareup.picasso.Picasso
import app.util.ApiRequestBuilder
import app.util.StorageFiles
import app.util.ToastUtils
import app.util.UiUtils
import app.json.JsonObjectBuilder
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.models.GalleryItem
import io.aida.plato.models.SortedItemList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import io.sentry.Sentry
import java.io.File
import java.io.IOException
import kotlinx.android.synthetic.main.framed_photo.*
import presenters.ItemBinding

class FramedPhotoActivity : ModalActivity() {

    private lateinit var featureId: String
    /**
     * Temp file created in onCreate that onPictureTaken writes the captured picture into.
     */
    private var photoFile: File? = null
    private lateinit var noFrameIcon: Bitmap

    private lateinit var imageFramesService: ImageFramesRepository
    private var frames: SortedItemList = SortedItemList()
    /**
     * Starts as "-1", the placeholder's id, so the "no frame" entry is highlighted until the user
     * picks another.
     */
    private var selectedFrameId: String = "-1"
    /**
     * Set by the frame-selection paths and read only by the rotate button to choose which camera
     * call to make.
     */
    private var frontCameraActive: Boolean = false

    override fun getFeatureTitle(): String {
        return localiser.translate("post.labels.new")
    }

    override fun getLayoutResId(): Int {
        return R.layout.framed_photo
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both !! operators throw if the launching intent lacks a "feature_id" string.
        featureId = intent.extras!!.getString("feature_id")!!
        getDataStore()!!.getFeatureById(featureId)

        // Created up front because the picture callback writes here; its path is what the caller
        // finally receives.
        photoFile = StorageFiles.createLocalImageTempFile(this, level, ".png")
        imageFramesService = ImageFramesRepository(this, featureId, level)

        // Tinted once and reused by every bind of the placeholder entry.
        noFrameIcon = UiUtils.setIconColor(this, R.drawable.image_frame_cancel, themer.whiteColor())

        hideActionButton()

    }

    override fun onActionTriggered() {
    }

    override fun loadData() {
        // Ties the camera to this activity's lifecycle, so the library opens and closes it with
        // the screen.
        camera_view.setLifecycleOwner(this)

        imageFramesService.fetchRemote(object: Callback<SortedItemList>() {
            override fun onSuccess(data: SortedItemList) {
                frames = data
                image_frames_recycleview.layoutManager = LinearLayoutManager(this@FramedPhotoActivity, LinearLayoutManager.HORIZONTAL, false)
                // The check runs before the placeholder is inserted, so zero remote frames hides
                // the strip even though the list will hold one entry.
                if (frames.isEmpty())
                    frame_options_wrapper.visibility = View.GONE
                else
                    frame_options_wrapper.visibility = View.VISIBLE

                // Leading "no frame" entry that switches back to the plain camera
                val placeholder = JsonObjectBuilder()
                    .putString("image_url", "-1")
                    .putString("image_width", "-1")
                    .putString("image_height", "-1")
                    .putString("id", "-1")
                    .putInt("position", -1).build()

                // Index 0 keeps the "no frame" entry first in the strip.
                frames.add(0, GalleryItem(placeholder))

                Adapter.Builder(this@FramedPhotoActivity)
                    .addSource(Source.fromList(frames, 0))
                    .addPresenter(ItemBinding<GalleryItem>(this@FramedPhotoActivity, R.layout.image_frame_item, 0,
                        { _, _ -> },
                        { _, _, element ->
                            val imageFrame = element.data!!
                            // The placeholder reverts to the plain preview, and any other entry
                            // overlays its frame.
                            if (imageFrame.isPlaceholder)
                                openCameraPreview(imageFrame)
                            else
                                openFrameImage(imageFrame)

                            // Records the selection, then rebinds every row so only the newly
                            // chosen frame gets the strong border.
                            selectedFrameId = imageFrame.id!!
                            image_frames_recycleview.adapter?.notifyDataSetChanged()
                        },
                        { _, holder, imageFrame ->
                            if (imageFrame.isPlaceholder) {
                                holder.itemView.findViewById<AspectImageView>(R.id.frame_overlay)
                                    .setImageBitmap(noFrameIcon)
                            } else {
                                // Remote frames show a loading placeholder until Picasso fetches
                                // the thumbnail.
                                Picasso.get().load(imageFrame.imageUrl)
                                    .placeholder(R.drawable.image_loading_placeholder).into(holder.itemView.findViewById<AspectImageView>(R.id.frame_overlay))
                            }

                            // E.g. before any tap selectedFrameId is "-1", so only the placeholder
                            // row gets the strong border.
                            if (imageFrame.id == selectedFrameId) {
                                themer.applyRoundedBorderStrong(themer.whiteColor(), listOf(holder.itemView.findViewById<RelativeLayout>(R.id.selected_frame_wrapper)))
                            } else {
                                themer.applyRoundedBorderLight(themer.whiteColor(), listOf(holder.itemView.findViewById<RelativeLayout>(R.id.selected_frame_wrapper)))
                            }
                        }))
                    .into(image_frames_recycleview) }

            override fun onError(messages: MutableList<String>) {
                ToastUtils.showToast(this@FramedPhotoActivity, "Failed to fetch image frames")
            }
        })
    }

    private fun openFrameImage(imageFrame: GalleryItem) {
        val imageFrameFile: File
        try {
            // The cache file is named by the frame, so a frame downloaded earlier is shown without
            // another request.
            imageFrameFile = File(StorageFiles.getImageFramesDir(this, level), imageFrame.frameName!!)
        } catch (e: IOException) {
            ToastUtils.showToast(this, localiser.translate("global.message.unable_to_allocate_space"))
            return
        }
        if (imageFrameFile.exists()) {
            showFrameImage(imageFrame, imageFrameFile)
        } else {
            // The spinner stays visible while the download runs.
            spinner.visibility = View.VISIBLE
            ApiRequestBuilder.create(this, level, null)
                .download(imageFrame.imageUrl!!)
                .progressBar(spinner)
                .write(imageFrameFile)
                .setCallback { e, result ->
                    // The spinner is hidden whether the download succeeds or fails.
                    spinner.visibility = View.GONE
                    // Both conditions are needed: no error, and the written file actually exists.
                    if (e == null && result.exists()) {
                        showFrameImage(imageFrame, imageFrameFile)
                    } else {
                        Sentry.captureException(e)
                        ToastUtils.showToast(this@FramedPhotoActivity, "Failed to download image frame")
                    }
                }
        }
    }

    private fun openCameraPreview(placeholderImageFrame: GalleryItem) {
        // Clears the overlay state and returns to the back camera.
        frontCameraActive = false
        frame_image.visibility = View.GONE
        camera_view.setFacing(Facing.BACK)
        // Undoes the fixed height that showFrameImage sets.
        camera_view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        camera_view.requestLayout()
    }

    private fun showFrameImage(frame: GalleryItem, frameImageFile: File) {
        // Showing a frame always switches to the front camera.
        frontCameraActive = true
        frame_image.visibility = View.VISIBLE
        camera_view.setFacing(Facing.FRONT)
        Picasso.get()
            .load(frameImageFile)
            .into(frame_image)
        val metrics = DisplayMetrics()
        this@FramedPhotoActivity.windowManager.defaultDisplay.getMetrics(metrics)
        // The Double on the left keeps the division fractional; e.g. a 1080 px wide screen and an
        // 800×600 (height×width) frame give 1080×800/600 = 1440 px, truncated by toInt.
        val requiredH = metrics.widthPixels.toDouble() * frame.height / frame.width
        camera_view.layoutParams.height = requiredH.toInt()
        camera_view.requestLayout()
    }

    override fun bindListeners() {
        camera_view.addCameraListener(object : CameraListener() {

            override fun onCameraOpened(options: CameraOptions) {
                // HDR is turned on only when the device lists it as supported.
                if (options.supportedHdr.isNotEmpty() && options.supportedHdr.contains(Hdr.ON)) {
                    camera_view.setHdr(Hdr.ON)
                }
                // Pinch-to-zoom and tap-to-focus are mapped only when the camera reports support
                // for them.
                if (options.isZoomSupported) {
                    camera_view.mapGesture(Gesture.PINCH, GestureAction.ZOOM);
                }
                if (options.isAutoFocusSupported) {
                    camera_view.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS);
                }
            }

            override fun onPictureTaken(result: PictureResult) {
                // Writes the picture asynchronously into photoFile and returns the result once the
                // file is ready.
                result.toFile(photoFile!!) { file -> returnPhotoResult(file) }
            }

            private fun returnPhotoResult(file: File?) {
                val data = Intent()
                // If the callback delivers no file, the "path" extra is null but the result is
                // still RESULT_OK.
                data.putExtra("path", file?.absolutePath)
                this@FramedPhotoActivity.setResult(Activity.RESULT_OK, data)
                finish()
            }

        })

        camera_rotate_button.setOnClickListener {
            // Which call runs depends on whether a frame overlay put the front camera in use.
            if (frontCameraActive) {
                camera_view.D()
            } else {
                camera_view.C()
            }
        }

        capture_button.setOnClickListener {
            camera_view.E()
        }
    }

    override fun applyTheme() {
        themer.styleCardWithText(frame_camera_top_bar, listOf(title_label), emptyList())
        frame_camera_top_bar.setBackgroundColor(themer.getDarkScrimColor())
        // Same scrim colour as the top bar, at half opacity.
        bottom_bar.setBackgroundColor(UiUtils.withAlpha(themer.getDarkScrimColor(), 0.5f))
        (camera_rotate_button.background as GradientDrawable).setColor(themer.whiteColor())
        capture_button.setImageBitmap(UiUtils.setIconColor(this, R.drawable.camera_switch, themer.whiteColor()))
        (capture_button.background as GradientDrawable).setColor(UiUtils.withAlpha(themer.whiteColor(), 0.5f))
        title_label.setTextColor(themer.whiteColor())
        title_label.text = localiser.translate("post.labels.use_frame")
    }
}
