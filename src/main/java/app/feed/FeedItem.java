/*
 * Read-only accessors for a feed entry: id, display texts, image URL, a count, and creation and
 * update dates.
 */
package app.feed;

import java.util.Date;

public interface FeedItem {
    Date getCreatedAt2();

    Integer getCount();

    String getDescription();

    String getId();

    String getImageUrl();

    String getName();

    Date getUpdatedAt();

    String getSubtitle();

    String getTitle2();
}
