/*
 * Shows contact notes in a RecyclerView as cards with the user's name, avatar, optional status,
 * designation and company lines, and a coloured category tag. onCreateViewHolder inflates a card,
 * and the holder styles it once when it is built. onBindViewHolder then fills that card for a
 * position from filteredUsers. The tag colours and tinted icons are computed once per adapter and
 * shared by every row. Tapping a card starts AddContactModalActivity for the note last bound to
 * that holder.
 */
package app.contacts

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.avatar.AvatarLoader
import app.config.OrganisationLevel
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import app.util.UiUtils
import io.aida.plato.activities.my_contacts.AddContactModalActivity
import io.aida.plato.models.User2
import io.aida.plato.models.UserNote
import io.aida.plato.models.UserNoteList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class MyContactsAdapter(private val context: Context, private val userContacts: UserNoteList, private val level: OrganisationLevel,
                        private val featureId: String, private val localiser: StringResolver) : RecyclerView.Adapter<MyContactsAdapter.MyContactViewHolder>() {


    /**
     * Both getItemCount and onBindViewHolder read this list rather than userContacts, and both
     * dereference it with !!, so it must stay non-null.
     */
    private var filteredUsers: UserNoteList? = userContacts.copy()

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val styler: ThemeHelper = ThemeHelper(context, level)
    private val avatarLoader = AvatarLoader()

    private val hotColor = styler.parseColor("#e74c3c")
    private val warmColor = styler.parseColor("#f1c40f")
    private val coldColor = styler.parseColor("#2980b9")
    /**
     * The three icons are tinted once here and reused on every bind, so binding a row never
     * creates a bitmap.
     */
    private val hotIcon: Bitmap = UiUtils.getTintedBitmap(context, R.drawable.hot_filled, hotColor)
    private val warmIcon: Bitmap = UiUtils.getTintedBitmap(context, R.drawable.warm_filled, warmColor)
    private val coldIcon: Bitmap = UiUtils.getTintedBitmap(context, R.drawable.cold_filled, coldColor)

    /**
     * Provides accessor methods to UI components within each row
     */

    inner class MyContactViewHolder(private val view: View) : BaseViewHolder(view) {

        // This is set in onBindViewHolder. openContactModal dereferences it with !!, so a holder
        // has to be bound before a click on it is handled.
        var contact: UserNote? = null
        val name = view.findViewById<TextView>(R.id.name)
        val status = view.findViewById<TextView>(R.id.status)
        val designation = view.findViewById<TextView>(R.id.designation)
        val company = view.findViewById<TextView>(R.id.company)
        val avatar = view.findViewById<AvatarView>(R.id.image)
        val separator = view.findViewById<View>(R.id.card_separator)
        val tagContainer = view.findViewById<RelativeLayout>(R.id.tag_container)
        private val tagCard = view.findViewById<View>(R.id.tag_image_card)
        val tagImage = view.findViewById<ImageView>(R.id.tag_image)
        val tagTitle = view.findViewById<TextView>(R.id.tag_title)

        init {
            // The listener is attached once per holder and reads contact only when clicked, so a
            // recycled holder opens whichever note was bound to it most recently.
            view.setOnClickListener { onItemClicked(this, it) }
            styleCard()
        }

        private fun onItemClicked(holder: MyContactViewHolder, view: View) {
            holder.openContactModal()
        }


        private fun openContactModal() {
            // The intent carries the level, the note in its toString form and the feature id, and
            // IntentExtrasBuilder applies them before startActivity.
            val intent = Intent(context, AddContactModalActivity::class.java)
            IntentExtrasBuilder(intent)
                    .putLevel(level)
                    .putString("contact", contact!!.toString())
                    .putString("feature_id", featureId)
                    .applyExtras()
            context.startActivity(intent)
        }

        fun styleCard() {

            styler.styleCardWithAccentText(view, listOf(status, designation, company), listOf(name, tagTitle))
            // This runs after styleCardWithAccentText, so the white colour replaces whatever
            // colour the styler gave tagTitle as accent text.
            tagTitle.setTextColor(styler.whiteColor)
            separator.setBackgroundColor(styler.accentTextColor)
            // The cast requires the layout's tag_image_card background to be a GradientDrawable;
            // any other drawable throws ClassCastException when the holder is built.
            val cardBackground = tagCard.background as GradientDrawable
            cardBackground.setColor(styler.whiteColor)
        }

    }

    override fun onBindViewHolder(holder: MyContactViewHolder, position: Int) {
        // The position must lie in 0 until filteredUsers.count(), which is the range getItemCount
        // reports.
        val note = filteredUsers!![position]
        val user = note.user
        holder.contact = note

        holder.name.text = user.fullName
        avatarLoader.load(holder.avatar, user.photoUrl, user.firstName)
        // Each optional line is shown only when non-empty and is otherwise GONE so it takes no
        // space. Both branches set visibility because a recycled holder keeps the state from its
        // previous row.
        if (StringUtils.isNotEmpty(user.status)) {
            holder.status.visibility = View.VISIBLE
            holder.status.text = user.status
        } else {
            holder.status.visibility = View.GONE
        }

        if (StringUtils.isNotEmpty(user.designation)) {
            holder.designation.visibility = View.VISIBLE
            holder.designation.text = user.designation
        } else {
            holder.designation.visibility = View.GONE
        }
        if (StringUtils.isNotEmpty(user.company)) {
            holder.company.visibility = View.VISIBLE
            holder.company.text = user.company
        } else {
            holder.company.visibility = View.GONE
        }

        // For example, with 5 notes only position 4 hides its separator. The else branch restores
        // the separator on holders that were recycled from a last row.
        if (position == filteredUsers!!.count() - 1) { // hide separator for last item
            holder.separator.visibility = View.GONE
        } else {
            holder.separator.visibility = View.VISIBLE
        }

        // This resets the tag to visible first, because the holder may have been hidden while
        // bound to an uncategorised note.
        holder.tagContainer.visibility = View.VISIBLE
        // Category 1, 2 and 3 select the hot, warm and cold colour, icon and localised label. Any
        // other value hides the tag container.
        if (note.category == 1) {
            val cardBackground = holder.tagContainer.background as GradientDrawable
            cardBackground.setColor(hotColor)
            holder.tagImage.setImageBitmap(hotIcon)
            holder.tagTitle.text = localiser.getString("my_contacts.labels.hot")
        } else if (note.category == 2) {
            val cardBackground = holder.tagContainer.background as GradientDrawable
            cardBackground.setColor(warmColor)
            holder.tagImage.setImageBitmap(warmIcon)
            holder.tagTitle.text = localiser.getString("my_contacts.labels.warm")
        } else if (note.category == 3) {
            val cardBackground = holder.tagContainer.background as GradientDrawable
            cardBackground.setColor(coldColor)
            holder.tagImage.setImageBitmap(coldIcon)
            holder.tagTitle.text = localiser.getString("my_contacts.labels.cold")
        } else {
            holder.tagContainer.visibility = View.GONE
        }

    }

    override fun getItemCount(): Int {
        return filteredUsers!!.count()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyContactsAdapter.MyContactViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // only so its layout params apply.
        val rowView = inflater.inflate(R.layout.my_contact_card, parent, false)
        return MyContactViewHolder(rowView)
    }
}
