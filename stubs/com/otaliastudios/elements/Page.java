// Stand-in for Elements (com.otaliastudios:elements, not served by any registry): only the members this app calls.
package com.otaliastudios.elements;

/** One page of the adapter's data set. */
public final class Page {
    private final Adapter adapter;
    private final int number;

    Page(Adapter adapter, int number) {
        this.adapter = adapter;
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    /** True for the most recently opened page. */
    public boolean isLastPage() {
        return adapter.getPageCount() - 1 == number;
    }
}
