/*
 * Rankable2 combines FeedItem with ordering against other Rankable2 items.
 */
package io.aida.plato.models;

import app.feed.FeedItem;

public interface Rankable2 extends Comparable<Rankable2>, FeedItem {
}
