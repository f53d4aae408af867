// Stand-in for Elements (com.otaliastudios:elements, not served by any registry): Element under its minified name (Element extends it).
package com.otaliastudios.elements;

public abstract class c_2<T> {
    /** getData under the minified name. */
    public abstract T a();
}
