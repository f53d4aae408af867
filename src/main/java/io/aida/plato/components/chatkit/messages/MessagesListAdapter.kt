package io.aida.plato.components.chatkit.messages

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.Message2
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

/**
 * Rows of a chat (written from its callers). Index 0 is the newest message. The sender's own
 * messages sit on the right, the others' on the left under the author's name.
 */
class MessagesListAdapter<MESSAGE : Message2>(
    private val senderId: String,
    private val onAction: (ImageView, String, Any) -> Unit,
    private val themer: ThemeHelper,
    private val localiser: StringResolver
) : RecyclerView.Adapter<MessagesListAdapter.MessageHolder>() {

    interface OnLoadMoreListener {
        fun onLoadMore(page: Int, totalItemsCount: Int)
    }

    private val items = ArrayList<MESSAGE>()
    private var loadMoreListener: OnLoadMoreListener? = null
    private var page = 0
    private var requestedAt = -1
    private var recyclerView: RecyclerView? = null

    class MessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val author: TextView = view.findViewById(R.id.chat_message_author)
        val text: TextView = view.findViewById(R.id.chat_message_text)
    }

    /** Older messages, appended at the end (the top of the screen). */
    fun addToEnd(messages: List<MESSAGE>, reverse: Boolean) {
        val start = items.size
        if (reverse) items.addAll(messages.reversed()) else items.addAll(messages)
        notifyItemRangeInserted(start, messages.size)
    }

    /** A new message, at the start (the bottom of the screen). */
    fun addToStart(message: MESSAGE, scroll: Boolean) {
        items.add(0, message)
        notifyItemInserted(0)
        if (scroll) recyclerView?.scrollToPosition(0)
    }

    fun setLoadMoreListener(listener: OnLoadMoreListener) {
        this.loadMoreListener = listener
    }

    /** Called by MessagesList when its oldest row shows; asks once per list size. */
    fun requestMore() {
        if (items.isEmpty() || requestedAt == items.size) return
        requestedAt = items.size
        page++
        loadMoreListener?.onLoadMore(page, items.size)
    }

    override fun getItemCount(): Int = items.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        if (this.recyclerView === recyclerView) this.recyclerView = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.chatkit_message_item, parent, false)
        return MessageHolder(view)
    }

    override fun onBindViewHolder(holder: MessageHolder, position: Int) {
        val message = items[position]
        val outgoing = message.user.id == senderId
        holder.text.text = message.text
        holder.author.text = message.user.fullName
        holder.author.visibility = if (outgoing) View.GONE else View.VISIBLE
        (holder.itemView as LinearLayout).gravity = if (outgoing) Gravity.END else Gravity.START
        themer.styleBackgroundText(listOf(holder.text))
    }
}
