// Stand-in for Elements (com.otaliastudios:elements, not served by any registry): only the members this app calls.
package com.otaliastudios.elements;

/** Creates and binds the views of elements. */
public abstract class Presenter<T> {
}
