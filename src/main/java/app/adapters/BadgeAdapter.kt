/*
 * Shows a list of badges in a RecyclerView, each row with an image and a title styled by the theme
 * helper. When the secondary constructor sets selectable, tapping a row opens a dialog that
 * collects a reason and asks BadgeRepository to assign that row's badge to the target user. On
 * success it shows a toast and posts the returned user on the EventBus as an ItemTypePair. On
 * error it shows an error toast. Each holder reads selectable in its init block, and the secondary
 * constructor sets it in its body, before any holder exists.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import de.greenrobot.event.EventBus
import app.feature.BadgeRepository
import app.feature.Callback
import app.feature.UserService
import app.likes.ItemTypePair
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.StringUtils
import app.util.ToastUtils
import com.squareup.picasso.Picasso
import io.aida.plato.models.Badge
import io.aida.plato.models.BadgeList
import io.aida.plato.models.User2 as User
import io.aida.plato.app.R
import java.util.ArrayList

class BadgeAdapter(private val context: Context,
                   private val badges: BadgeList,
                   private val level: OrganisationLevel) : RecyclerView.Adapter<BadgeAdapter.BadgeViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val helper: ThemeHelper = ThemeHelper(context, level)
    private val translator = StringResolver(context, level)
    private val userService: UserService = UserService(context, level)
    /**
     * Defaults to false, so an adapter built with the primary constructor attaches no click
     * listener and never opens the dialog.
     */
    private var selectable: Boolean = false
    /**
     * Receiver of the assignment, set only by the secondary constructor; the dialog dereferences
     * it with !!, so selectable rows need it non-null.
     */
    private var toUser: User? = null

    constructor(context: Context,
                badges: BadgeList,
                level: OrganisationLevel,
                selectable: Boolean,
                toUser: User) : this(context, badges, level) {
        this.selectable = selectable
        this.toUser = toUser
    }

    override fun getItemCount(): Int {
        return badges.size
    }

    override fun onBindViewHolder(holder: BadgeViewHolder, position: Int) {

        // The badge is stored on the holder so the dialog assigns whichever badge the recycled row
        // shows when it is tapped.
        holder.badge = badges[position]

        // When the image URL is empty, the bundled sponsors drawable is loaded instead, so a
        // recycled row never keeps the previous badge's image.
        if (StringUtils.isNotEmpty(holder.badge!!.imageUrl)) {
            Picasso.get().load(holder.badge!!.imageUrl).into(holder.badgeImage)
        } else {
            Picasso.get().load(R.drawable.sponsors).into(holder.badgeImage)
        }

        holder.titleView.text = holder.badge!!.title

        holder.applyTextHelper()

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BadgeViewHolder {
        val view = inflater.inflate(R.layout.badge_item, parent, false)
        return BadgeViewHolder(view)
    }

    inner class BadgeViewHolder(view: View) : BaseViewHolder(view)  {
        val badgeImage: ImageView = view.findViewById(R.id.badge_image)
        val titleView: TextView = view.findViewById(com.facebook.R.id.title)
        var badge: Badge? = null
        init {
            // The flag is read once, when the holder is created; changing it later neither adds
            // nor removes listeners on existing holders.
            if(selectable){
                itemView.setOnClickListener { view ->
                    showAssignDialog(view)
                }

            }
        }

        fun applyTextHelper(){
            val titleList = listOf<TextView>(titleView)
            val summaryList = ArrayList<TextView>()

            this@BadgeAdapter.helper.styleCard(itemView, titleList, summaryList)
        }

        /**
         * Builds the dialog from dialog_badge_assign, themes the message and reason field, and
         * takes every label from translator keys under badge_assignment.
         */
        private fun showAssignDialog(
                view: View
        ) {
            val builder = AlertDialog.Builder(this@BadgeAdapter.context)
            val reason_view = LayoutInflater.from(this@BadgeAdapter.context).inflate(R.layout.dialog_badge_assign, null)
            builder.setView(reason_view)
            val messageText = reason_view.findViewById<TextView>(com.facebook.R.id.message)
            val reasonInput = reason_view.findViewById<EditText>(R.id.comment)

            reasonInput.hint = this@BadgeAdapter.translator.getString("badge_assignment.labels.reason")


            val messageTextList = listOf<TextView>(messageText)
            this@BadgeAdapter.helper.styleCardWithText(reason_view, messageTextList, ArrayList<TextView>())
            val editTextList = listOf<TextView>(reasonInput)
            this@BadgeAdapter.helper.styleBackgroundText(editTextList)


            val confirm_text = translator.getString("badge_assignment.message.confirm")
            // The message is the translated confirm prompt, a space, then the target user's full
            // name.
            messageText.text = confirm_text +" "+ toUser!!.fullName

            reasonInput.alpha = 0.8f



            // The reason is read only when Yes is pressed and is sent as typed, including when it
            // is empty.
            builder.setPositiveButton(this@BadgeAdapter.translator.getString("badge_assignment.labels.yes")) { _, _ ->
                val reason = reasonInput.text.toString()

                val repository = BadgeRepository(this@BadgeAdapter.context, this@BadgeAdapter.level)
                repository.assignBadge(toUser!!, badge!!, reason, object: Callback<User>() {
                    override fun onSuccess(data: User) {
                        ToastUtils.showInfoToast(this@BadgeAdapter.context, translator.getString("badge_assignment.message.success"))
                        // The server's returned user is serialised with toString and tagged with
                        // the user item type, so EventBus subscribers can refresh that user.
                        EventBus.getDefault().post(ItemTypePair(data.toString(), User.CREATOR.itemType()))
                    }

                    override fun onError(errors: List<String>) {
                        ToastUtils.showToast(this@BadgeAdapter.context, translator.getString("badge_assignment.message.error"))
                    }
                })
            }
            // No only dismisses the dialog, because its listener does nothing.
            builder.setNegativeButton(this@BadgeAdapter.translator.getString("badge_assignment.labels.no")) { dialog, which ->
            }
            val dialog = builder.create()
            dialog.show()
            // Focus is requested after show, so the reason field is active once the dialog is on
            // screen.
            reasonInput.requestFocus()
        }
    }

}
