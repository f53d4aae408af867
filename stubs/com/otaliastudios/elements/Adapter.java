// Stand-in for Elements (com.otaliastudios:elements, not served by any registry): only the members this app calls.
package com.otaliastudios.elements;

import java.util.ArrayList;
import java.util.List;

/** The adapter: opens pages, one after another, when its pager asks. */
public class Adapter {
    private final List<Page> pages = new ArrayList<>();

    public Adapter(Pager pager) {
        pager.adapter = this;
        pages.add(new Page(this, 0));
    }

    public int getPageCount() {
        return pages.size();
    }

    public void requestPage() {
        pages.add(new Page(this, pages.size()));
    }
}
