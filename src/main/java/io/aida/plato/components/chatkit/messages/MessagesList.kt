package io.aida.plato.components.chatkit.messages

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.Message2

/**
 * The chat's message list (written from its callers: the tree keeps only them). Newest message
 * at index 0, drawn at the bottom; scrolling up to the oldest row asks the adapter for more.
 */
class MessagesList @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    fun <MESSAGE : Message2> setAdapter(adapter: MessagesListAdapter<MESSAGE>?) {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
        setLayoutManager(layoutManager)
        super.setAdapter(adapter)
        clearOnScrollListeners()
        if (adapter == null) return
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - 1) {
                    adapter.requestMore()
                }
            }
        })
    }
}
