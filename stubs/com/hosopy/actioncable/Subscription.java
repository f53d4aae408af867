// Stand-in for com.hosopy:actioncable-client-java (not served by any registry): only the members this app calls.
package com.hosopy.actioncable;

import com.google.gson.JsonElement;

/** One channel subscription of a consumer, with the callbacks the consumer calls. */
public class Subscription {
    public interface SimpleCallback {
        void call();
    }

    public interface ReceivedCallback {
        void call(JsonElement data);
    }

    public interface FailedCallback {
        void call(ActionCableException e);
    }

    private final Channel channel;
    private SimpleCallback onConnected;
    private SimpleCallback onDisconnected;
    private SimpleCallback onRejected;
    private ReceivedCallback onReceived;
    private FailedCallback onFailed;

    Subscription(Channel channel) {
        this.channel = channel;
    }

    public String getIdentifier() {
        return channel.toIdentifier();
    }

    public Subscription onConnected(SimpleCallback callback) {
        this.onConnected = callback;
        return this;
    }

    public Subscription onDisconnected(SimpleCallback callback) {
        this.onDisconnected = callback;
        return this;
    }

    public Subscription onRejected(SimpleCallback callback) {
        this.onRejected = callback;
        return this;
    }

    public Subscription onReceived(ReceivedCallback callback) {
        this.onReceived = callback;
        return this;
    }

    public Subscription onFailed(FailedCallback callback) {
        this.onFailed = callback;
        return this;
    }

    void notifyConnected() {
        if (onConnected != null) onConnected.call();
    }

    void notifyDisconnected() {
        if (onDisconnected != null) onDisconnected.call();
    }

    void notifyRejected() {
        if (onRejected != null) onRejected.call();
    }

    void notifyReceived(JsonElement data) {
        if (onReceived != null) onReceived.call(data);
    }

    void notifyFailed(ActionCableException e) {
        if (onFailed != null) onFailed.call(e);
    }
}
