/*
 * A ComparableArrayList of ActivitySummary built from a JSON array, one summary per element in
 * array order. copyEmpty creates a new list and adds all of this list's elements to it. The copy
 * is a separate list but holds the same element objects.
 */
package io.aida.plato.models;

import app.feed.ComparableArrayList;
import app.json.JsonHelper;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NotificationList extends ComparableArrayList<ActivitySummary> {

    public NotificationList() {
    }

    @Override
    public ComparableArrayList<ActivitySummary> copyEmpty() {
        NotificationList notificationList= new NotificationList();
        notificationList.addAll(this);
        return notificationList;
    }


    public NotificationList(JSONArray post) {
        super();
        int length = post.length();
        if (length > 0) {
            int i = 0;

            while(true) {
                JSONObject item = JsonHelper.INSTANCE.getObjectAt(post, i);
                ++i;
                ActivitySummary summary = new ActivitySummary(Objects.requireNonNull(item));
                this.add(summary);
                if (i >= length) {
                    break;
                }
            }
        }

    }

}
