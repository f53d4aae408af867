/*
 * Folds TimeOff slots into a date-keyed TreeMap, changing and returning the same accumulator it is
 * given, so the keys come out in date order.
 */
package io.aida.plato.models;

import java.util.TreeMap;

import kotlin.jvm.internal.Intrinsics;
import org.threeten.bp.LocalDate;
import app.collection.Reducer;

// Adds each slot to the list kept for its date.
public final class GroupingReducer extends Reducer<TimeOff, TreeMap<LocalDate, SlotList>> {
    GroupingReducer() {
    }

    @Override
    public TreeMap<LocalDate, SlotList> reduce(TimeOff slot, TreeMap<LocalDate, SlotList> acc) {
        Intrinsics.checkNotNullParameter(slot, "slot");
        Intrinsics.checkNotNullParameter(acc, "acc");
        SlotList arrayList = acc.get(slot.getDate()) == null ? new SlotList() : acc.get(slot.getDate());
        Intrinsics.checkNotNull(arrayList);
        arrayList.add(slot);
        // The put stores a newly made list; for an existing one it puts back the same object.
        acc.put(slot.getDate(), arrayList);
        return acc;
    }
}
