/*
 * Shows one zoomable image from the fragment's "url" argument, fitted to the view's width with the
 * caption hidden; URLs ending in "gif" go through ImageLoader as animated GIFs, and all others
 * through Picasso.
 */
package app.gallery

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso
import imaging.ImageLoader
import io.aida.plato.app.R
import it.sephiroth.android.library.imagezoom.ImageViewTouch
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase

class ImageFragment : Fragment() {



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val url = requireArguments().getString("url")
        requireArguments().getString("caption")
        val view = inflater.inflate(R.layout.image_item, container, false)
        val imageView: ImageViewTouch = view.findViewById(R.id.image)
        imageView.displayType = ImageViewTouchBase.DisplayType.FIT_WIDTH
        val captionView: TextView = view.findViewById(R.id.caption)
        captionView.visibility = View.GONE

        // With no url the inflated view stays empty; the GIF test is a case-sensitive suffix
        // match, so "a.gif" takes the GIF path while "a.GIF" goes to Picasso.
        url?.let {
            if (url.endsWith("gif")) {
                ImageLoader.with(activity)
                        .load(url)
                        .asGif()
                        .into(imageView)
            } else {
                Picasso.get().load(Uri.parse(url)).into(imageView)
            }
        }

        return view
    }
}
