package app.sort;

import bp.e_2;

import java.io.Serializable;
import java.util.Comparator;

public class ValueComparator implements Comparator<e_2>, Serializable {

    /**
     * A fixed UID keeps serialized instances readable after edits to this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Ascending by b(); equal values give 0, so a stable sort keeps their input order.
     */
    @Override
    public int compare(e_2 a, e_2 b) {

        if (a.b() < b.b()) {
            return -1;
        } else if (a.b() > b.b()) {
            return 1;
        } else {
            return 0;
        }

    }
}
