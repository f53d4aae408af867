/*
 * Shows badges as image-only thumbnails in a RecyclerView. Picasso loads each badge's image URL,
 * or the sponsors drawable when the URL is empty. Each holder themes its profile_card surface
 * once, when it is created, so recycled rows are not restyled. bindBadge is called on every bind
 * but does nothing, so all per-item work happens in onBindViewHolder.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import app.ui.base.BaseViewHolder
import app.ui.base.ThemeHelper
import app.util.StringUtils
import com.squareup.picasso.Picasso
import io.aida.plato.models.Badge
import io.aida.plato.models.BadgeList
import io.aida.plato.app.R

class BadgeThumbnailAdapter(private val context: Context,
                   private val badges: BadgeList,
                   private val level: OrganisationLevel) : RecyclerView.Adapter<BadgeThumbnailAdapter.BadgeThumbnailViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val helper: ThemeHelper = ThemeHelper(context, level)


    override fun getItemCount(): Int {
        return badges.size
    }

    override fun onBindViewHolder(holder: BadgeThumbnailViewHolder, position: Int) {
        val badge = badges[position]
        holder.bindBadge(badge)


        // The fallback drawable is loaded even for an empty URL, so a recycled thumbnail never
        // keeps the previous badge's image.
        if (StringUtils.isNotEmpty(badge.imageUrl)) {
            Picasso.get().load(badge.imageUrl).into(holder.image)
        } else {
            Picasso.get().load(R.drawable.sponsors).into(holder.image)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BadgeThumbnailViewHolder {
        val view = inflater.inflate(R.layout.badge_thumbnail_item, parent, false)
        return BadgeThumbnailViewHolder(view)
    }

    inner class BadgeThumbnailViewHolder(view: View) : BaseViewHolder(view)  {
        val image: ImageView = view.findViewById(com.facebook.R.id.image)
        private val profileCard: RelativeLayout = view.findViewById(R.id.profile_card)

        /**
         * Card styling depends only on the theme and level, so it runs once per holder rather than
         * on every bind.
         */
        init {
            bindProfileCard()
        }

        fun bindProfileCard(){
            this@BadgeThumbnailAdapter.helper.setCardSurface(profileCard)
        }

        fun bindBadge(badge: Badge) {

        }

    }

}
