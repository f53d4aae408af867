// Stand-in for com.hosopy:actioncable-client-java (not served by any registry): only the members this app calls.
package com.hosopy.actioncable;

import java.util.ArrayList;
import java.util.List;

/** The subscriptions of one consumer; creating one sends its subscribe command once connected. */
public class Subscriptions {
    private final Consumer consumer;
    final List<Subscription> list = new ArrayList<>();

    Subscriptions(Consumer consumer) {
        this.consumer = consumer;
    }

    public Subscription create(Channel channel) {
        Subscription subscription = new Subscription(channel);
        list.add(subscription);
        consumer.subscribe(subscription);
        return subscription;
    }

    /** Drops the subscription; its callbacks receive nothing more. */
    public void remove(Subscription subscription) {
        list.remove(subscription);
    }

    Subscription find(String identifier) {
        for (Subscription s : list) {
            if (s.getIdentifier().equals(identifier)) return s;
        }
        return null;
    }
}
