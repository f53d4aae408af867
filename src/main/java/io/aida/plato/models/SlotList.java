package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;
import app.collection.CollectionUtil;

public final class SlotList extends ArrayList<TimeOff> {
    public SlotList() {
    }

    // Builds one slot per JSON object in the array.
    public SlotList(JSONArray post) {
        // Slots keep the array's order, and an empty array gives an empty list. A null from
        // getObjectAt throws and stops construction.
        Intrinsics.checkNotNullParameter(post, "post");
        int i = 0;
        int length = post.length();
        if (length > 0) {
            do {
                i++;
                JSONObject objectAt = JsonHelper.INSTANCE.getObjectAt(post, i-1);
                Intrinsics.checkNotNull(objectAt);
                add(new TimeOff(objectAt));
            } while (i < length);
        }
    }

    // True when no slot is left without a status; also true for an empty list.
    public final boolean getAllBooked() {
        Iterator<TimeOff> it = iterator();
        while (it.hasNext()) {
            if (!it.next().hasStatus()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each date appears once and the dates are sorted ascending. Duplicates are found with
     * contains, so the cost grows with the square of the slot count.
     */
    public final ArrayList<LocalDate> getDistinctDays() {
        ArrayList<LocalDate> arrayList = new ArrayList<>();
        Iterator<TimeOff> it = iterator();
        while (it.hasNext()) {
            LocalDate date = it.next().getDate();
            if (!arrayList.contains(date)) {
                arrayList.add(date);
            }
        }
        Collections.sort(arrayList);
        return arrayList;
    }

    // Slots on the given day that have no status and are not already requested.
    public final SlotList availableSlots(LocalDate day, AppointmentList slotRequests) {
        Intrinsics.checkNotNullParameter(day, "day");
        Intrinsics.checkNotNullParameter(slotRequests, "slotRequests");
        SlotList slots = new SlotList();
        for (TimeOff slot : this) {
            // Two dates count as the same day when both the year and the day of year are equal.
            // For example, day 45 of 2024 matches only slots on that date. The result is a new
            // list that holds the same TimeOff objects.
            if (slot.getDate().getYear() == day.getYear() && slot.getDate().getDayOfYear() == day.getDayOfYear()
                    && !slot.hasStatus() && !slotRequests.containsSlotId(slot.getId())) {
                slots.add(slot);
            }
        }
        return slots;
    }

    public int count() {
        // This must use super.size(), because the overridden size() calls count(). Calling size()
        // here would recurse.
        return super.size();
    }

    // Groups the slots by their date.
    public final TreeMap<LocalDate, SlotList> groupByDay() {
        // The TreeMap returns its keys in ascending date order. Each day's list keeps the slots in
        // this list's order.
        TreeMap<LocalDate, SlotList> reduce = CollectionUtil.reduce(this, new GroupingReducer(), new TreeMap<>());
        // The second argument is only the message used if reduce returns null.
        Intrinsics.checkNotNullExpressionValue(reduce, "reduce(this, object : Reducer<TimeOff, TreeMap<LocalDate, Slots>>() {\n            override fun reduce(slot: TimeOff, acc: TreeMap<LocalDate, Slots>): TreeMap<LocalDate, Slots> {\n                val slots = if (acc[slot.date] == null) Slots() else acc[slot.date]\n                slots!!.add(slot)\n                acc[slot.date] = slots\n                return acc\n            }\n        }, TreeMap())");
        return reduce;
    }

    public boolean containsSlot(TimeOff slot) {
        return super.contains((Object) slot);
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof TimeOff) {
            return containsSlot((TimeOff) obj);
        }
        return false;
    }

    public int indexOfSlot(TimeOff slot) {
        return super.indexOf((Object) slot);
    }

    public int lastIndexOfSlot(TimeOff slot) {
        return super.lastIndexOf((Object) slot);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof TimeOff) {
            return indexOfSlot((TimeOff) obj);
        }
        return -1;
    }

    public boolean removeSlot(TimeOff slot) {
        return super.remove((Object) slot);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof TimeOff) {
            return lastIndexOfSlot((TimeOff) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof TimeOff) {
            return removeSlot((TimeOff) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return count();
    }
}
