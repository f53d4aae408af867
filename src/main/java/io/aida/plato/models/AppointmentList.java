/*
 * A list of appointments parsed from a JSON array, with lookups by slot id. Each array element
 * becomes one Appointment, in array order. Both searches scan the list linearly and compare slot
 * ids with Objects.equals, so a null argument matches appointments whose slot id is null.
 */
package io.aida.plato.models;

import app.json.JsonHelper;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppointmentList extends AgendaModel<Appointment> {

    public AppointmentList() {
        super();
    }

    public final boolean containsSlotId(String slotId) {
        boolean result;
        // The empty check returns false straight away; the loop below would also give false for an
        // empty list.
        if (!((Collection)this).isEmpty()) {
            Iterator iterator = ((Iterable)this).iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                Appointment it = (Appointment)element;
                boolean matches = Objects.equals(it.getSlotId(), slotId);
                if (matches) {
                    result = true;
                    return result;
                }
            }
        }

        result = false;
        return result;
    }

    /**
     * Returns the first appointment whose slot id matches, or null when none matches or the list
     * is empty.
     */
    public final Appointment findBySlotId(String slotId) {
        Iterator iterator = ((Iterable)this).iterator();

        Appointment result;
        while(true) {
            if (iterator.hasNext()) {
                Object element = iterator.next();
                Appointment it = (Appointment)element;
                boolean matches = Objects.equals(it.getSlotId(), slotId);
                if (!matches) {
                    continue;
                }

                result = (Appointment)element;
                break;
            }

            result = null;
            break;
        }

        return result;
    }

    /**
     * Runs the loop only when length > 0, so an empty array gives an empty list. If any element
     * gives a null object or an Appointment without an id, the constructor throws and no list is
     * produced.
     */
    public AppointmentList(JSONArray post) {
        super();
        int length = post.length();
        if (length > 0) {
            int i = 0;

            while(true) {
                JSONObject item = JsonHelper.INSTANCE.getObjectAt(post, i);
                ++i;
                Appointment appointment = new Appointment(Objects.requireNonNull(item));
                this.add(appointment);
                if (i >= length) {
                    break;
                }
            }
        }

    }

}
