// Stand-in for Elements (com.otaliastudios:elements, not served by any registry): only the members this app calls.
package com.otaliastudios.elements;

/** Decides, as elements are bound, when the adapter should open the next page. */
public abstract class Pager {
    Adapter adapter;

    public abstract void onElementBound(Page page, Element<?> element, Presenter<?> presenter, int absolutePosition, int pagePosition);

    public final void requestPage() {
        adapter.requestPage();
    }
}
