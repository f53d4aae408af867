/*
 * A comparable list of Rankable2 timeline items. It is built from a JSON array by choosing Post,
 * Poll or Notification2 from each entry's type, and kept current with addOrUpdate, which swaps in
 * an item by id or puts a new one at the front.
 */
package io.aida.plato.models;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import app.feed.ComparableArrayList;
import app.json.Json;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class TimelineList extends ComparableArrayList<Rankable2> {
   // Replaces the item with the same id, or inserts it at the top; returns true when inserted.
   public final boolean addOrUpdate(Rankable2 timelineItem) {
      Intrinsics.checkNotNullParameter(timelineItem, "timelineItem");
      Iterator<Rankable2> iterator = this.iterator();
      boolean added = false;
      // Counts positions during the scan and is set to -1 when the scan ends without an id match.
      int index = 0;

      while(true) {
         if (!iterator.hasNext()) {
            index = -1;
            break;
         }

         // Stops at the first item with an equal id; Intrinsics.areEqual is used, so two null ids
         // also match. Example: ids [a, b, c] and an incoming b give index 1, and that position is
         // replaced.
         if (Intrinsics.areEqual(iterator.next().getId(), timelineItem.getId())) {
            break;
         }

         index++;
      }

      if (index != -1) {
         this.set(index, timelineItem);
      } else {
         this.add(0, timelineItem);
         added = true;
      }

      return added;
   }

   public TimelineList(List<? extends Rankable2> timelineItems) {
      super(timelineItems);
   }

   public TimelineList(JSONArray timelineItems) {
      super();
      Intrinsics.checkNotNullParameter(timelineItems, "timelineItems");
      int i = 0;
      int length = timelineItems.length();
      if (i < length) {
         do {
            int index = i++;
            JSONObject jsonObject = Json.INSTANCE.getObjectAt(timelineItems, index);
            Intrinsics.checkNotNull(jsonObject);
            // Entries whose type matches none of the three names are skipped, so the list can be
            // shorter than the array.
            String typePath = Json.INSTANCE.getString(jsonObject, "type");
            if (Intrinsics.areEqual(Post.companion.getTypeName(), typePath)) {
               this.add(new Post(jsonObject));
            }

            if (Intrinsics.areEqual(Poll.COMPANION.getTypeName(), typePath)) {
               this.add(new Poll(jsonObject));
            }

            if (Intrinsics.areEqual(Notification2.NotificationHelper.getTypeName(), typePath)) {
               this.add(new Notification2(jsonObject));
            }
         } while(i < length);
      }

   }

   public TimelineList() {
   }

   @Override
   public ComparableArrayList<Rankable2> copyEmpty() {
      TimelineList copyList = new TimelineList();
      copyList.addAll((Collection<? extends Rankable2>)this);
      return (ComparableArrayList<Rankable2>)copyList;
   }
}
