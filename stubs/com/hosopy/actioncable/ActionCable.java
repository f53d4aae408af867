// Stand-in for com.hosopy:actioncable-client-java (not served by any registry): only the members this app calls.
package com.hosopy.actioncable;

import java.net.URI;

/** Entry point: a consumer for one cable URI. */
public final class ActionCable {
    private ActionCable() {
    }

    public static Consumer createConsumer(URI uri, Consumer.Options options) {
        return new Consumer(uri, options);
    }
}
