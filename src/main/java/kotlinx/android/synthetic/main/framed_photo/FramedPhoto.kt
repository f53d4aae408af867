// The views of the layout framed_photo as Kotlin Android Extensions gave them to
// io.aida.plato.activities.posts.FramedPhotoActivity (the compiler plugin is gone: see build-notes.md).
package kotlinx.android.synthetic.main.framed_photo

import android.app.Activity
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.otaliastudios.cameraview.CameraView
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

/**
 * Activity lookups go through the window, so they find nothing until setContentView has inflated
 * framed_photo; each read searches again.
 */
val Activity.camera_view: CameraView get() = findViewById(R.id.camera_view)
val Activity.image_frames_recycleview: RecyclerView get() = findViewById(R.id.image_frames_recycleview)
val Activity.frame_options_wrapper: RelativeLayout get() = findViewById(R.id.frame_options_wrapper)
/**
 * spinner is a ProgressBar; the cast to each declared type happens on read, so a view of another
 * class under the id throws ClassCastException.
 */
val Activity.spinner: ProgressBar get() = findViewById(R.id.spinner)
val Activity.frame_image: ImageView get() = findViewById(R.id.frame_image)
val Activity.frame_camera_top_bar: RelativeLayout get() = findViewById(R.id.frame_camera_top_bar)
val Activity.title_label: TextView get() = findViewById(R.id.title_label)
/**
 * This bottom_bar is a RelativeLayout on Activity; the event package has a View-typed one on
 * Fragment with the same id name.
 */
val Activity.bottom_bar: RelativeLayout get() = findViewById(R.id.bottom_bar)
val Activity.camera_rotate_button: ImageView get() = findViewById(R.id.camera_rotate_button)
val Activity.capture_button: ImageView get() = findViewById(R.id.capture_button)
