// Stand-in for Elements (com.otaliastudios:elements, not served by any registry): only the members this app calls.
package com.otaliastudios.elements;

/** An item shown by the adapter. */
public class Element<T> {
}
