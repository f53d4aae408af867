/*
 * Lists users in a RecyclerView, showing each one's avatar, name and optional status, designation
 * and company lines, with filtering by name. The users list passed in stays the source, and
 * filteredUsers is what is displayed. filter rebuilds filteredUsers from that source each time,
 * while setUsers replaces only the displayed list. A tap either hands the user to the supplied
 * callback or opens a profile screen. Styling depends on the selectable flag and is applied once
 * per holder.
 */
package app.adapters

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import app.feature.Callback
import app.feature.ResultCallback
import app.feature.OrganisationRepository
import app.feature.UserService
import agency.tango.android.avatarview.loader.PicassoLoader
import app.ui.base.BaseViewHolder
import app.ui.base.ThemeHelper
import app.util.AuthGuard
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import app.util.UiUtils
import io.aida.plato.activities.connects.UserModalActivity
import io.aida.plato.activities.navigation.FeatureModalActivity
import io.aida.plato.models.User2
import io.aida.plato.models.UserList
import io.aida.plato.app.R

class UserAdapter(private val context: Context,
                  private val users: UserList,
                  private val level: OrganisationLevel,
                  private val callback: ResultCallback<User2>?,
                  private val selectable: Boolean) : RecyclerView.Adapter<UserAdapter.UserViewHolder>() {
    /**
     * Starts as a copy of users, so the displayed list can be replaced while the source list stays
     * as passed in.
     */
    private var filteredUsers: UserList? = users.copy()
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val helper: ThemeHelper = ThemeHelper(context, level)
    private val avatarLoader: PicassoLoader = PicassoLoader()

    override fun getItemCount(): Int {
        return filteredUsers!!.size
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val user = filteredUsers!![position]
        holder.setUser(user)
        val name = user.fullName
        holder.nameView.text = name // will display person's full name

        avatarLoader.loadImage(holder.avatarView, user.photoUrl, user.firstName)

        // Each optional line is set to GONE when empty and back to VISIBLE otherwise, because a
        // recycled holder may still carry the previous user's visibility.
        if (StringUtils.isNotEmpty(user.status)) {
            holder.statusView.visibility = View.VISIBLE
            holder.statusView.text = user.status
        } else holder.statusView.visibility = View.GONE
        if (StringUtils.isNotEmpty(user.designation)) {
            holder.designationView.visibility = View.VISIBLE
            holder.designationView.text = user.designation
        } else holder.designationView.visibility = View.GONE
        if (StringUtils.isNotEmpty(user.company)) {
            holder.companyView.visibility = View.VISIBLE
            holder.companyView.text = user.company
        } else holder.companyView.visibility = View.GONE
        // itemCount is the filtered size, so the separator is hidden under the last displayed row.
        // For example, with 3 matches the row at position 2 has no separator.
        if (position == itemCount - 1) {
            holder.separator.visibility = View.GONE
        } else holder.separator.visibility = View.VISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val view = inflater.inflate(R.layout.user_card, parent, false)
        return UserViewHolder(view)
    }

    /**
     * Replaces only the displayed list; a later filter call searches the constructor's users, not
     * the list given here.
     */
    fun setUsers(users: UserList) {
        filteredUsers = users
        notifyDataSetChanged()
    }

    /**
     * A blank query restores a fresh copy of the full list; any other query shows the result of
     * searchByName on the source list. Either way every row is rebound.
     */
    fun filter(s: String) {
        filteredUsers = if (StringUtils.isBlank(s)) {
            users.copy()
        } else {
            users.searchByName(s)
        }
        notifyDataSetChanged()
    }

    fun isSelectable(): Boolean {
        return selectable
    }

    inner class UserViewHolder(view: View) : BaseViewHolder(view) {
        private var user: User2? = null
        val avatarView: AvatarView = view.findViewById(com.facebook.R.id.image)
        val nameView: TextView = view.findViewById(R.id.name)
        val separator: View = view.findViewById(R.id.seperator)
        val statusView: TextView = view.findViewById(R.id.status)
        val designationView: TextView = view.findViewById(R.id.designation)
        val companyView: TextView = view.findViewById(R.id.company)

        // event listener
        private fun onItemClick(
                adapter: UserAdapter,
                holder: UserViewHolder,
                @Suppress("UNUSED_PARAMETER") view: View
        ) {
            // A non-null callback means selection mode, so the tapped user is handed back and no
            // screen is opened.
            val cb = adapter.callback
            if (cb != null) {
                // selection mode
                cb.onSuccess(holder.getUser()!!)
                return
            }
            // The first block dereferences the current user with !! and compares ids; the second
            // block opens the user modal directly.
            AuthGuard.ifLoggedInElse(
                    adapter.context,
                    adapter.level,
                    {
                        val userServ = UserService(adapter.context, adapter.level)
                        val currentUser = userServ.currentUser()
                        // Equal ids mean the row is the current user, so the cached organisation's
                        // Profile feature opens in FeatureModalActivity; if there is no such
                        // feature, the tap does nothing.
                        if (currentUser!!.id == holder.getUser()!!.id) {
                            val feature = OrganisationRepository(adapter.context, adapter.level).getCachedOrganisation()
                                    .getFeatureByType("Profile")
                            if (feature != null) {
                                val intent = Intent(adapter.context, FeatureModalActivity::class.java)
                                IntentExtrasBuilder(intent)
                                        .putLevel(adapter.level)
                                        .putString("feature_id", feature.id)
                                        .applyExtras()
                                adapter.context.startActivity(intent)
                            }
                        } else {
                            holder.openUserModal()
                        }
                    },
                    {
                        holder.openUserModal()
                    }
            )
        }

        private fun openUserModal() {
            // The user is passed serialised with toString under the "user" extra, together with
            // the organisation level.
            val intent = Intent(context, UserModalActivity::class.java)
            IntentExtrasBuilder(intent)
                    .putLevel(level)
                    .putString("user", user!!.toString())
                    .applyExtras()
            context.startActivity(intent)
        }

        fun getUser(): User2? {
            return user
        }

        /**
         * In selectable lists, rows get card styling with the name emphasised and the theme
         * divider colour. Otherwise rows get the clear background, body text colours and a
         * separator at 0.1 alpha of the body text colour.
         */
        fun configureStyle() {
            if (this@UserAdapter.selectable) {
                val textCollection = listOf(
                        statusView,
                        designationView,
                        companyView
                )
                val emphasisCollection = listOf(nameView)
                this@UserAdapter.helper.styleCardWithText(itemView, textCollection, emphasisCollection)


                separator.setBackgroundColor(this@UserAdapter.helper.dividerColor)
            } else {
                itemView.setBackgroundColor(this@UserAdapter.helper.clearColor)
                val textCollection = listOf(statusView, designationView, companyView)
                val emphasisCollection = listOf(nameView)
                this@UserAdapter.helper.styleBodyText(textCollection, emphasisCollection)
                separator.setBackgroundColor(UiUtils.withAlpha(this@UserAdapter.helper.bodyTextColor, 0.1f))
            }
        }

        /**
         * Called on every bind, so a click acts on the user the recycled row currently shows.
         */
        fun setUser(h: User2) {
            user = h
        }

        /**
         * The listener and style are set once per holder; the style depends only on the adapter's
         * fixed selectable flag, so binding never reapplies it.
         */
        init {
            // handle touch events
            itemView.setOnClickListener { view -> onItemClick(this@UserAdapter, this, view) }
            configureStyle()
        }
    }

}
