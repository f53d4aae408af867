package app.sort;

import org.ocpsoft.prettytime.TimeUnit;

import java.io.Serializable;
import java.util.Comparator;

public class ValueComparator implements Comparator<TimeUnit>, Serializable {

    /**
     * A fixed UID keeps serialized instances readable after edits to this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Ascending by getMillisPerUnit(); equal values give 0, so a stable sort keeps their input order.
     */
    @Override
    public int compare(TimeUnit a, TimeUnit b) {

        if (a.getMillisPerUnit() < b.getMillisPerUnit()) {
            return -1;
        } else if (a.getMillisPerUnit() > b.getMillisPerUnit()) {
            return 1;
        } else {
            return 0;
        }

    }
}
