/*
 * Shows a slideshow's slides as themed cards in a RecyclerView, and opens SlidesModalActivity at
 * the tapped slide. onBindViewHolder fills a SlideViewHolder from the SlideList and records the
 * position. The click handler later sends that position as an intent extra. Video slides show a
 * tinted video overlay and a YouTube thumbnail. Image slides load their image URL. Both kinds fall
 * back to one of two tinted icons, which are built once per adapter and shared by every holder.
 */
package app.presentation

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import app.ui.base.BaseViewHolder
import app.ui.base.ThemeHelper
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import app.util.UiUtils
import com.squareup.picasso.Picasso
import image.loader.ImageLoadTarget
import io.aida.plato.activities.presentations.SlidesModalActivity
import io.aida.plato.models.Presentation
import io.aida.plato.models.Slide
import io.aida.plato.models.SlideList
import io.aida.plato.models.Presentation2 as Slideshow
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.util.ArrayList
import java.util.Arrays

class SlidesAdapter(private val context: Context, private val level: OrganisationLevel, private val featureId: String, private val presentation: Presentation, private val slideshow: Slideshow) : RecyclerView.Adapter<SlidesAdapter.SlideViewHolder>() {
    private val slides: SlideList = slideshow.slides
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val layoutHelper: ThemeHelper = ThemeHelper(context, level)
    /**
     * Both bitmaps are tinted once in init and reused by every holder, so binding never builds a
     * new bitmap.
     */
    private val selectedIcon: Bitmap
    private val videoIcon: Bitmap

    override fun getItemCount(): Int {
        return this.slides.size
    }

    override fun onBindViewHolder(holder: SlideViewHolder, position: Int) {
        val slide = slides[position]
        holder.bind(slide)
        // The click handler reads this value, so it must track the row the holder is showing now,
        // not the row it was created for.
        holder.slidePosition = position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlideViewHolder {
        val view = inflater.inflate(R.layout.slides_card, parent, false)
        return SlideViewHolder(view)
    }

    /**
     * Kotlin runs this block after the property initializers above it, so layoutHelper already
     * exists when the tint colours are read.
     */
    init {

        selectedIcon = UiUtils.getTintedBitmap(context, R.drawable.gallery_selected, layoutHelper.getAccentTextColor())
        videoIcon = UiUtils.getTintedBitmap(context, R.drawable.video_call_filled, layoutHelper.getWhiteColor())
    }

    inner class SlideViewHolder(view: View) : BaseViewHolder(view) {
        var slidePosition: Int = 0
        private val container: View = view.findViewById(R.id.container)
        private val videoImageView: RelativeLayout = view.findViewById<View>(R.id.video_image_view) as RelativeLayout
        private val videoImage: ImageView = view.findViewById<View>(R.id.video_image) as ImageView
        private val slideImage: ImageView = view.findViewById<View>(R.id.slide_image) as ImageView
        private val nameView: TextView = view.findViewById<View>(R.id.name) as TextView
        private val subtextView: TextView = view.findViewById<View>(R.id.subtext) as TextView
        private var cardSeparator: View = view.findViewById(R.id.card_separator)

        fun requireSlide(slide: Slide) {

        }

        fun bind(slide: Slide) {
            requireSlide(slide)
            nameView.text = slide.title
            // Holders are recycled, so the overlay is hidden on every bind and shown again only
            // for a video slide that has a video id.
            videoImageView.visibility = View.GONE
            subtextView.text = slide.subtext

            if (slide.isSlideTypeZero) {
                if (StringUtils.isNotEmpty(slide.videoId)) {
                    videoImageView.visibility = View.VISIBLE
                    videoImage.setImageBitmap(videoIcon)
                    // The thumbnail URL is built from the video id, so id "abc" gives
                    // ".../vi/abc/0.jpg".
                    val imageUrl = "https://img.youtube.com/vi/" + slide.videoId + "/0.jpg"
                    Picasso.get().load(imageUrl)
                            .into(ImageLoadTarget(context, slideImage, false))
                } else {
                    // A video slide with no id shows the video icon itself in place of a
                    // thumbnail.
                    slideImage.setImageBitmap(videoIcon)
                }
            } else if (slide.isSlideTypeOne) {
                if (StringUtils.isNotEmpty(slide.imageUrl)) {
                    Picasso.get().load(slide.imageUrl)
                            .into(ImageLoadTarget(context, slideImage, false))
                } else {
                    // An image slide with no URL shows the tinted selected icon.
                    slideImage.setImageBitmap(selectedIcon)
                }
            }
        }

        private fun onItemClicked(view: View) {
            val intent = Intent(context, SlidesModalActivity::class.java)
            // These keys ("feature_id", "slide_position", "presentation") match the ones
            // SlidesFragment.onCreate reads. The presentation travels as its toString() text,
            // which SlidesFragment parses back as JSON.
            IntentExtrasBuilder(intent)
                    .putLevel(level)
                    .putString("feature_id", featureId)
                    .putInt("slide_position", slidePosition)
                    .putString("presentation", presentation.toString())
                    .applyExtras()
            context.startActivity(intent)
        }

        fun applyColors() {
            layoutHelper.styleCardWithAccentText(container, Arrays.asList<TextView>(nameView, subtextView), ArrayList())
            cardSeparator.setBackgroundColor(layoutHelper.getAccentTextColor())
            videoImageView.setBackgroundColor(layoutHelper.getOverlayColor())
        }

        /**
         * Colours do not depend on the slide, so they are applied once per holder here and not on
         * each bind.
         */
        init {

            applyColors()

            view.setOnClickListener { clickedView -> onItemClicked(clickedView) }
        }
    }
}
