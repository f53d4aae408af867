/*
 * Shows an album's gallery items as thumbnails in a RecyclerView and opens an image pager for the
 * one tapped. onCreateViewHolder inflates each cell, and its holder paints the theme background
 * colour and registers itself as the cell's click listener. onBindViewHolder stores the item for
 * that position on the holder and has Picasso load its image URL into the holder's ImageView. A
 * click packs the level, the album's id and title, and the stored item into an Intent and starts
 * the pager activity from the adapter's context.
 */
package app.exhibitor

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import app.ui.base.BaseViewHolder
import app.ui.base.ThemeHelper
import app.util.IntentExtrasBuilder
import com.squareup.picasso.Picasso
import image.loader.ImageLoadTarget
import io.aida.plato.activities.galleries.ImagesPagerModalActivity
import io.aida.plato.models.Album as Gallery
import io.aida.plato.models.GalleryItem2
import io.aida.plato.app.R

class AlbumThumbnailAdapter(private val context: Context, private val album: Gallery, private val level: OrganisationLevel) : RecyclerView.Adapter<AlbumThumbnailAdapter.ThumbnailHolder>() {


    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private val colors:ThemeHelper = ThemeHelper(context,level)

    override fun getItemCount(): Int {
        // The count reads the album's item list live, so changes to that list appear only after
        // the adapter is notified.
        return album.galleryItems.size
    }


    override fun onBindViewHolder (holder: ThumbnailHolder, position: Int) {
        // The item is kept on the holder so that a later click sends whatever item the cell shows
        // now, not a captured position.
        holder.item = album.galleryItems[position]

        Picasso.get().load(Uri.parse(holder.item!!.imageUrl)).into(ImageLoadTarget(context,holder.image, true))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailHolder {

        // attachToRoot is false because RecyclerView attaches the cell itself; the parent still
        // supplies the layout params.
        val v = inflater.inflate(R.layout.product_thumbnail, parent, false)
        return ThumbnailHolder(v)
    }


    inner class ThumbnailHolder(view: View) : BaseViewHolder(view), View.OnClickListener {

        var item: GalleryItem2? = null
        private var layout : RelativeLayout = itemView.findViewById(R.id.title_card)
        val image: ImageView = itemView.findViewById(com.facebook.R.id.image)
        init {
            itemView.setOnClickListener(this)
            applyStyle()

        }
        fun applyStyle() {

            itemView.setBackgroundColor(colors.backgroundColor)

            val title_gradient = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(colors.scrimColor,colors.scrimColor))
        }
        override fun onClick(v: View) {
            val intent = Intent(context, ImagesPagerModalActivity::class.java)
            // The item goes to the pager as its toString() text rather than as an object; item is
            // set in onBindViewHolder before a bound cell can be clicked.
            IntentExtrasBuilder(intent)
                    .putLevel(level)
                    .putString("album_id", album.id)
                    .putString("album_title", album.title)
                    .putString("feature_id", album.id)
                    .putString("gallery_item",item!!.toString()).applyExtras()
            context.startActivity(intent)
        }

    }

}
