// Stand-in for Elements (com.otaliastudios:elements, not served by any registry): only the members this app calls.
package com.otaliastudios.elements;

/** An item shown by the adapter: its element type (which presenter lays it out) and its data. */
public class Element<T> {
    private final int type;
    private final T data;

    public Element(int type, T data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public T getData() {
        return data;
    }
}
