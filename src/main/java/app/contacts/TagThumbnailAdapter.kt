package app.contacts

import android.content.Context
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
import app.util.StringUtils
import com.squareup.picasso.Picasso
import io.aida.plato.models.ImageTitleItem
import io.aida.plato.models.NoteList3
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

/**
 * Shows every tag in myContactTags and dims those not in selectedTags. When readOnly is false, a
 * tap toggles a tag in or out of selectedTags.
 */
class TagThumbnailAdapter(private val context: Context, private val myContactTags: NoteList3, private var selectedTags: NoteList3,
                          private val level: OrganisationLevel, private val addContactFragment: AddContactFragment,
                          private val readOnly: Boolean) : RecyclerView.Adapter<TagThumbnailAdapter.TagThumbnailViewHolder>() {

    /*
     * Inner class that creates the view for viewing and modifying each row within the Android Recycler view
     */
    inner class TagThumbnailViewHolder(private val view: View) : BaseViewHolder(view) {

        val image = view.findViewById<ImageView>(R.id.image)
        var tag: ImageTitleItem? = null
        val profileCard = view.findViewById<RelativeLayout>(R.id.profile_card)
        val title = view.findViewById<TextView>(R.id.title)

        init {
            styleCard()
            // holder.tag is set in onBindViewHolder, so the listener acts on the tag currently
            // bound to this row.
            profileCard.setOnClickListener { onItemClicked(this@TagThumbnailAdapter, this@TagThumbnailViewHolder, it) }
        }

        private fun onItemClicked(adapter: TagThumbnailAdapter, holder: TagThumbnailViewHolder, view: View) {
            if (!readOnly) {
                // Toggle: a tag that is already selected is removed, otherwise it is added. The
                // add requires the holder to have been bound.
                if (adapter.selectedTags.contains(holder.tag)) {
                    adapter.selectedTags.remove(holder.tag)
                } else {
                    adapter.selectedTags.add(holder.tag!!)
                }
                // The fragment gets the selection after every change, and every row is rebound so
                // each alpha matches the new selection.
                adapter.addContactFragment.onTagsSelected(selectedTags)
                adapter.notifyDataSetChanged()
            }
        }

        fun styleCard() {

            // styler is declared further down, but it is set while the adapter is built, before
            // onCreateViewHolder can make any holder.
            styler.styleCardWithAccentText(profileCard, listOf(title), ArrayList())
        }

    }


    /* The context is required so as to be able to get the LayoutInflater */
    private val inflater = LayoutInflater.from(context)
    private val styler = ThemeHelper(context, level)


    /*
     * Returns how many tags the adapter will display
     */
    override fun getItemCount(): Int
    {
        // The count comes from all tags, not from the selected ones.
        return myContactTags.count()
    }

    /*
     * This function will be called at different times by Android as the view needs to
     * be created. This function creates the view
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagThumbnailAdapter.TagThumbnailViewHolder {
        val rowView = inflater.inflate(R.layout.my_contact_tag_thumbnail_item, parent, false)
        return TagThumbnailViewHolder(rowView)
    }


    /*
     * This function will be called at different times by Android as a specific view needs to
     * be created. It is responsible for populating the UI components within the view.
     */
    override fun onBindViewHolder(holder: TagThumbnailViewHolder, position: Int) {
        val tag = myContactTags[position]
        holder.tag = tag
        // A tag with an empty image URL shows the bundled sponsors drawable instead.
        if (StringUtils.isNotEmpty(tag.imageUrl)) {
            Picasso.get().load(tag.imageUrl).into(holder.image)
        } else {
            Picasso.get().load(R.drawable.sponsors).into(holder.image)
        }
        holder.title.text = tag.title
        // Selected tags are shown fully opaque, the rest dimmed
        if (selectedTags.contains(tag)) {
            holder.profileCard.alpha = 1.toFloat()
        } else {
            holder.profileCard.alpha = 0.5.toFloat()
        }
    }

}
