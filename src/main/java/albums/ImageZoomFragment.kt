/*
 * Shows one image from the "url" argument in a zoomable touch view that is scaled to fit its
 * width, with an optional caption from the "caption" argument shown below it.
 */
package albums

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.util.StringUtils
import app.util.TabLayoutFonts
import com.squareup.picasso.Picasso
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import it.sephiroth.android.library.imagezoom.ImageViewTouch
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase

class ImageZoomFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fullUrl = requireArguments().getString("url")
        val caption = requireArguments().getString("caption")
        val view = inflater.inflate(R.layout.image_item, container, false)
        val imageView = view.findViewById<View>(com.facebook.R.id.image)
        // The view found under this id must be an ImageViewTouch, or this cast throws while the
        // fragment's view is being created.
        val imageViewTouch = imageView as ImageViewTouch
        imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_WIDTH)
        val captionView = view.findViewById<View>(R.id.caption) as TextView
        // Without a URL, nothing is loaded and the caption is left unset as well, even when a
        // caption was passed.
        if (StringUtils.isPresent(fullUrl)) {
            // Picasso fetches and decodes the image off the main thread, then sets it on the touch
            // view when it is ready.
            Picasso.get()
                    .load(Uri.parse(fullUrl))
                    .into(imageViewTouch)
            if (StringUtils.isPresent(caption)) {
                captionView.typeface = TabLayoutFonts.loadRobotoRegular(requireActivity())
                captionView.text = caption
            }
        }
        return view
    }
}
