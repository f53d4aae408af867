/*
 * Runs tasks on the main thread after a delay, grouping them under string ids so that all pending
 * tasks of one id can be cancelled at once. Each id maps to a Token counting its pending tasks;
 * postAtTime attaches the token as the message object, so the overridden dispatchMessage can
 * release it after the task runs and cancel can drop every message carrying it.
 */
package executor

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock

object UiThreadExecutor {
    private val handler: Handler =
        object : Handler(Looper.getMainLooper()) {
            override fun dispatchMessage(msg: Message) {
                val callback = msg.callback
                if (callback != null) {
                    callback.run()
                    (msg.obj as? Token)?.let { releaseToken(it) }
                } else {
                    super.dispatchMessage(msg)
                }
            }
        }

    private val tokens = HashMap<String, Token>()

    private fun releaseToken(token: Token) {
        synchronized(tokens) {
            // Posting twice under one id makes the count 2; it reaches 0 after both tasks run and
            // the entry is then removed.
            token.count--
            if (token.count == 0) {
                val other = tokens.remove(token.id)
                // After cancel and a new post, the id may map to a newer token; that one is put
                // back so the finished old token does not evict it.
                if (other != token) {
                    if (other != null) {
                        tokens[token.id] = other
                    }
                }
            }
        }
    }

    private fun acquireToken(id: String): Token {
        synchronized(tokens) {
            var t = tokens[id]
            if (t == null) {
                t = Token(id)
                tokens[id] = t
            }
            t.count++
            return t
        }
    }

    fun cancel(id: String) {
        val token = synchronized(tokens) { tokens.remove(id) } ?: return

        handler.removeCallbacksAndMessages(token)
    }

    fun postTask(id: String, task: Runnable, delay: Long) {
        // An empty id posts without a token, so such tasks cannot be cancelled through cancel.
        if ("" == id) {
            handler.postDelayed(task, delay)
            return
        }

        val uptime = SystemClock.uptimeMillis() + delay
        handler.postAtTime(task, acquireToken(id), uptime)
    }

    // Counts the pending tasks posted under one id
    private class Token(val id: String) {
        var count: Int = 0
    }
}
