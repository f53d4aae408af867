/*
 * Shows a list of users as conversation rows in a RecyclerView, with a name filter that swaps the
 * displayed list. Each holder styles its card once when created; each bind fills in the name and
 * avatar for its position. A tap first goes through AuthGuard.ifLoggedIn. When clicks are enabled,
 * it requests the conversation for that user with entity type "user" and opens
 * ConversationModalActivity. Otherwise it acts on the supplied group conversation and offers
 * RemoveOrMessageDialog for any member other than the current user.
 */
package io.aida.plato.activities.chats
import views.ViewIds

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import app.feature.UserService
import app.feature.ConversationRepository
import app.feature.ResultCallback
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.AuthGuard
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import app.util.ToastUtils
import app.util.UiUtils
import agency.tango.android.avatarview.loader.PicassoLoader
import io.aida.plato.models.Conversation
import io.aida.plato.models.User2
import io.aida.plato.models.UserList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.util.Arrays

class UserListAdapter(
    private val context: Context,
    private val users: UserList,
    private val level: OrganisationLevel,
    val conversation: Conversation?, // if a conversation is specified we should be prompting to remove from group
    private val isClickEnabled: Boolean
) : RecyclerView.Adapter<UserListAdapter.UserViewHolder>() {

    /**
     * The list actually shown. It starts from users.copy(), and filterUsers replaces it, while
     * users stays the unfiltered source.
     */
    private var filteredUsers: UserList
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val themeHelper: ThemeHelper = ThemeHelper(context, level)
    /**
     * Used here only to resolve the "global.message.error" text for the error toast.
     */
    private val colorHelper: StringResolver = StringResolver(context, level)
    private val avatarLoader: PicassoLoader = PicassoLoader()

    init {
        filteredUsers = users.copy()
    }

    override fun getItemCount(): Int {
        return filteredUsers.size
    }

    override fun onBindViewHolder(
        holder: UserViewHolder,
        position: Int
    ) {
        // Positions index filteredUsers, so after filtering, position 0 is the first match rather
        // than the first user in users.
        val user: User2 = filteredUsers.get(position)
        holder.user = user

        val name = user.fullName
        // Each bind writes the row's name and avatar and hides its separator.
        holder.itemView.findViewById<TextView>(ViewIds.name).text = name

        avatarLoader.loadImage(
            holder.itemView.findViewById<AvatarView>(ViewIds.avatar),
            user.photoUrl, user.firstName
        )

        // Hidden on every bind, although setupItem also gives it a tinted colour.
        holder.itemView.findViewById<View>(ViewIds.separator)
            .setVisibility(View.GONE)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): UserViewHolder {
        val view: View = inflater.inflate(R.layout.conversations_item, parent, false)
        return UserViewHolder(view)
    }

    /**
     * An empty term restores the full list; any other term narrows it with searchByName. For
     * example, "" shows every user, while "an" shows only searchByName("an"). The whole list is
     * replaced, so notifyDataSetChanged redraws every row.
     */
    fun filterUsers(term: String) {
        filteredUsers = when {
            StringUtils.isEmpty(term) -> {
                users.copy()
            }
            else -> {
                users.searchByName(term)
            }
        }
        notifyDataSetChanged()
    }

    inner class UserViewHolder(private val view: View) : BaseViewHolder(view) {

        /**
         * Reassigned on each bind, so a click acts on whichever user the recycled row currently
         * shows.
         */
        var user: User2? = null

        init {
            // Set once per holder; the handler reads holder.user only when the tap happens.
            view.setOnClickListener { view1: View? -> onItemClick(this@UserListAdapter, this@UserViewHolder, view1) }
            setupItem()
        }

        private fun onItemClick(
            adapter: UserListAdapter,
            userViewHolder: UserViewHolder,
            view: View?
        ) {
            // handleClick is passed to AuthGuard.ifLoggedIn and runs only through that call.
            AuthGuard.ifLoggedIn(adapter.context, adapter.level) { handleClick(adapter, userViewHolder) }
        }

        private fun handleClick(
            adapter: UserListAdapter,
            holder: UserViewHolder
        ) {
            if (adapter.isClickEnabled) {
                val repo = ConversationRepository(adapter.context, adapter.level)
                // The row is disabled and dimmed while the request is pending, which blocks repeat
                // taps. Both onError and onSuccess restore it.
                holder.view.isEnabled = false
                holder.view.alpha = 0.5f
                repo.getConversationForEntity(
                    holder.user!!.id, "user",
                    object : ResultCallback<Conversation>() {
                        override fun onError(errors: List<String>?) {
                            ToastUtils.showToast(
                                adapter.context,
                                adapter.colorHelper.getString("global.message.error")
                            )
                            holder.view.isEnabled = true
                            holder.view.alpha = 1f
                        }

                        override fun onSuccess(response: Conversation) {
                            val conversationIntent = Intent(
                                adapter.context,
                                ConversationModalActivity::class.java
                            )
                            // The conversation travels as its toString() text under
                            // "conversation", the key ConversationModalActivity forwards to its
                            // fragment.
                            IntentExtrasBuilder(conversationIntent)
                                .putLevel(adapter.level)
                                .putString("conversation", response.toString())
                                .applyExtras()
                            adapter.context.startActivity(conversationIntent)
                            holder.view.isEnabled = true
                            holder.view.alpha = 1f
                        }
                    })
            } else {
                // This branch relies on a conversation having been supplied. Only group
                // conversations react, and a tap on the current user's own row does nothing.
                val conversation: Conversation? = adapter.conversation
                if (conversation!!.isGroup()) {
                    val currentUser = UserService(adapter.context, adapter.level).currentUser()
                    if (currentUser!!.id != holder.user!!.id) {
                        RemoveOrMessageDialog.INSTANCE.show(adapter.context, adapter.level, conversation, holder.user!!)
                    }
                }
            }
        }

        fun setupItem() {
            // No views get background styling; only the name text is passed as accent-styled
            // header text.
            val bgViews: MutableList<TextView> = ArrayList<TextView>()
            val headerTexts: MutableList<TextView> =
                Arrays.asList<TextView>(itemView.findViewById<TextView>(R.id.name))
            themeHelper.styleCardWithAccentText(view, bgViews, headerTexts)
            itemView.findViewById<View>(ViewIds.separator)
                .setBackgroundColor(UiUtils.withAlpha(themeHelper.getAccentTextColor(), .1f))
            (itemView as CardView).setCardElevation(0f)
            itemView.findViewById<ImageView>(ViewIds.checkIcon).setImageBitmap(
                UiUtils.getTintedBitmap(
                    context,
                    R.drawable.modal_ok,
                    themeHelper.getWhiteColor()
                )
            )
            // The cast requires the check background's drawable to be a GradientDrawable. It is
            // coloured green and then hidden, and this adapter never shows it again.
            val background: GradientDrawable =
                itemView.findViewById<RelativeLayout>(ViewIds.checkBackground).getBackground() as GradientDrawable
            background.setColor(themeHelper.getGreenColor())
            itemView.findViewById<RelativeLayout>(ViewIds.checkBackground)
                .setVisibility(View.GONE)
        }
    }
}
