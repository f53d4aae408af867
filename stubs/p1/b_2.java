// Stand-in: header-decor's StickyHeaderDecoration under the package and name the minified build gave it (the user
// profile's sessions list); hands on to the header-decor stand-in.
package p1;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

public class b_2 extends StickyHeaderDecoration {
    public b_2(StickyHeaderAdapter adapter) {
        super(adapter);
    }
}
