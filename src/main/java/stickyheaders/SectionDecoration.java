package stickyheaders;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

/** The sticky section headers under the name the offline contacts list imports them by: header-decor's decoration. */
public class SectionDecoration extends StickyHeaderDecoration {
    public SectionDecoration(StickyHeaderAdapter adapter) {
        super(adapter);
    }
}
