/*
 * A comparable list of Post items, built from a JSON array or a collection, that can be turned
 * into a TimelineList holding the same posts in the same order.
 */
package io.aida.plato.models;

import java.util.Collection;
import java.util.Iterator;

import app.feed.ComparableArrayList;
import app.json.Json;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class TimelineEventList extends ComparableArrayList<Post> {
   public final TimelineList toTimeline() {
      TimelineList timeline = new TimelineList();
      Iterator<Post> iterator = this.iterator();

      while(iterator.hasNext()) {
         timeline.add(iterator.next());
      }

      return timeline;
   }

   @Override
   public ComparableArrayList<Post> copyEmpty() {
      // Despite the name, this copies every post into a new TimelineEventList; the posts
      // themselves are shared, not cloned.
      TimelineEventList copyList = new TimelineEventList();
      copyList.addAll((Collection<? extends Post>)this);
      return (ComparableArrayList<Post>)copyList;
   }

   public TimelineEventList() {
   }

   public TimelineEventList(JSONArray post) {
      super();
      Intrinsics.checkNotNullParameter(post, "post");
      int i = 0;
      int length = post.length();
      if (i < length) {
         do {
            int index = i++;
            JSONObject item = Json.INSTANCE.getObjectAt(post, index);
            Intrinsics.checkNotNull(item);
            // Every array entry becomes a Post; no type field is read here, unlike in
            // TimelineList.
            this.add(new Post(item));
         } while(i < length);
      }

   }

   public TimelineEventList(Collection<Post> collection) {
      super(collection);
   }
}
