/*
 * Holds ConnectMessage entries parsed in order from a JSON array, or starts empty. The
 * Object-typed lookups and remove reject non-ConnectMessage arguments before forwarding to
 * ArrayList. getLastMessageTimestamp reads the creation time of whichever message sits last.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import app.json.JsonHelper;
import app.json.Json;
import org.json.JSONArray;
import org.json.JSONObject;

public final class MessageList extends ArrayList<ConnectMessage> {
    public MessageList() {

    }

    public MessageList(JSONArray post) {
        Intrinsics.checkNotNullParameter(post,"post");
        int len = post.length();
        // The loop runs only for a non-empty array. A null element result throws at checkNotNull,
        // so no list is returned.
        if (len > 0) {
            int i = 0;
            do {
                int next = i + 1;
                JSONObject json = Json.INSTANCE.getObjectAt(post,i);
                Intrinsics.checkNotNull(json);
                add(new ConnectMessage(json));
                i = next;
            } while (i < len);
        }
    }

    public boolean containsMessage(ConnectMessage message) {
        return super.contains(message);
    }

    public boolean contains(Object obj) {
        if (obj instanceof ConnectMessage) {
            return containsMessage((ConnectMessage)obj);
        } else {
            return false;
        }
    }

    public int count() {
        return super.size();
    }

    public int indexOfMessage(ConnectMessage message) {
        return super.indexOf(message);
    }

    public int indexOf(Object obj) {
        if (obj instanceof ConnectMessage) {
            return indexOfMessage((ConnectMessage)obj);
        } else {
            return -1;
        }
    }

    // Creation time of the last message in seconds, or "" when the list is empty.
    public final String getLastMessageTimestamp() {
        // Integer division truncates the milliseconds: a getTime() of 12345678 gives "12345". The
        // value comes from the last position, so it is the newest message only if the list is kept
        // in time order.
        return this.size() > 0 ? String.valueOf(this.get(this.size() - 1).getCreatedAt().getTime() / (long)1000) : "";
    }

    public int lastIndexOfMessage(ConnectMessage message) {
        return super.lastIndexOf(message);
    }

    public int lastIndexOf(Object obj) {
        if (obj instanceof ConnectMessage) {
            return lastIndexOfMessage((ConnectMessage)obj);
        } else {
            return -1;
        }
    }

    public boolean removeMessage(ConnectMessage message) {
        return super.remove(message);
    }

    /**
     * Only remove(Object) is overridden; positional remove(int) is untouched.
     */
    public boolean remove(Object obj) {
        if (obj instanceof ConnectMessage) {
            return removeMessage((ConnectMessage)obj);
        } else {
            return false;
        }
    }

    /**
     * size goes through count, which must keep calling super.size() to avoid endless recursion.
     */
    public int size() {
        return count();
    }
}
