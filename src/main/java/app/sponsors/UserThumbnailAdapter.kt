/*
 * Shows users as avatar thumbnails in a RecyclerView and opens UserModalActivity when one is
 * tapped. Rows are counted and bound from a copy of the given list, made at construction. Each
 * holder styles its card and sets its click handler once when created, while each bind stores the
 * row's user and loads its avatar. The organisation level drives both the card styling and the
 * extras of the launched activity.
 */
package app.sponsors

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseViewHolder
import app.ui.base.ThemeHelper
import app.util.IntentExtrasBuilder
import app.config.OrganisationLevel
import app.avatar.AvatarLoader
import io.aida.plato.activities.connects.UserModalActivity
import io.aida.plato.models.User2
import io.aida.plato.models.UserList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class UserThumbnailAdapter(
        private val context: Context,
        private val users: UserList,
        private val level: OrganisationLevel
) : RecyclerView.Adapter<UserThumbnailAdapter.UserViewHolder>() {
    private var filteredUsers: UserList? = users.copy()
    private val inflater = LayoutInflater.from(context)
    private val cardStyler = ThemeHelper(context, level)
    private val thumbnailBinder = AvatarLoader()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        // Passing parent with attachToRoot false gives the row layout params from the parent while
        // leaving RecyclerView to attach it.
        val rooView = inflater.inflate(R.layout.user_thumbnail_item, parent, false)

        return UserViewHolder(rooView)
    }

    override fun getItemCount(): Int {
        return filteredUsers!!.size
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val user = filteredUsers!![position]
        // The click listener is installed once per holder, so it reads this field at click time
        // and opens whichever user the recycled row now shows.
        holder.user = user
        thumbnailBinder.loadAvatar(holder.avatar, user.photoUrl, user.firstName)
    }

    inner class UserViewHolder(rootView: View) : BaseViewHolder(rootView) {
        var user: User2? = null
        private val view = rootView
        val avatar: AvatarView = rootView.findViewById(com.facebook.R.id.image) as AvatarView
        private val profileCard: RelativeLayout = rootView.findViewById(R.id.profile_card) as RelativeLayout


        init {
            rootView.setOnClickListener({
                val intent = Intent(context, UserModalActivity::class.java)
                IntentExtrasBuilder(intent)
                        .putLevel(level)
                        .putString("user", user!!.toString())
                        .applyExtras()
                context.startActivity(intent)
            })
            // Styling depends only on level, so it runs once per holder rather than on every bind.
            styleCard()
        }

        fun styleCard() {
            cardStyler.setCardSurface(profileCard)
        }

    }
}
