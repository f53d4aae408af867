// Stand-in for com.hosopy:actioncable-client-java (not served by any registry): only the members this app calls.
package com.hosopy.actioncable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * An Action Cable consumer over an OkHttp WebSocket: subscribes its channels once the server
 * says "welcome", and hands each channel's messages to its subscription.
 */
public class Consumer {
    public static class Options {
        /**
         * This stub never reads this flag and never reconnects after a close or a failure, unlike
         * the library, which reconnects when it is set to true.
         */
        public boolean reconnection = false;
    }

    private final URI uri;
    private final Options options;
    private final Subscriptions subscriptions = new Subscriptions(this);
    private WebSocket socket;
    private boolean open;

    Consumer(URI uri, Options options) {
        this.uri = uri;
        this.options = options;
    }

    public Subscriptions getSubscriptions() {
        return subscriptions;
    }

    void subscribe(Subscription subscription) {
        if (open) send("subscribe", subscription);
    }

    private void send(String command, Subscription subscription) {
        JsonObject json = new JsonObject();
        json.addProperty("command", command);
        json.addProperty("identifier", subscription.getIdentifier());
        socket.send(json.toString());
    }

    public void connect() {
        Request request;
        try {
            request = new Request.Builder().url(uri.toString()).build();
        } catch (RuntimeException e) {
            for (Subscription s : subscriptions.list) s.notifyFailed(new ActionCableException(e));
            return;
        }
        socket = new OkHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                JsonObject message = new JsonParser().parse(text).getAsJsonObject();
                String type = message.has("type") ? message.get("type").getAsString() : null;
                if ("welcome".equals(type)) {
                    open = true;
                    for (Subscription s : subscriptions.list) send("subscribe", s);
                    return;
                }
                if ("ping".equals(type)) return;
                String identifier = message.has("identifier") ? message.get("identifier").getAsString() : null;
                Subscription s = identifier == null ? null : subscriptions.find(identifier);
                if (s == null) return;
                if ("confirm_subscription".equals(type)) {
                    s.notifyConnected();
                } else if ("reject_subscription".equals(type)) {
                    s.notifyRejected();
                } else if (message.has("message")) {
                    JsonElement data = message.get("message");
                    s.notifyReceived(data);
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                open = false;
                for (Subscription s : subscriptions.list) s.notifyDisconnected();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                open = false;
                for (Subscription s : subscriptions.list) s.notifyFailed(new ActionCableException(t));
            }
        });
    }

    public void disconnect() {
        if (socket != null) {
            socket.close(1000, null);
            socket = null;
        }
        open = false;
    }
}
