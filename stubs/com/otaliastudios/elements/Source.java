// Stand-in for Elements (com.otaliastudios:elements, not served by any registry): only the members this app calls.
package com.otaliastudios.elements;

import com.otaliastudios.elements.extensions.LiveDataSource;

import java.util.ArrayList;
import java.util.List;

/** Where the adapter's elements come from. */
public abstract class Source<T> {
    private Adapter adapter;

    /** The elements this source holds now. */
    public abstract List<Element<T>> getElements();

    /** Called by the adapter that shows this source. */
    void attach(Adapter adapter) {
        this.adapter = adapter;
        onAttached();
    }

    /** A source whose data can change starts following it here (see LiveDataSource). */
    protected void onAttached() {
    }

    /** The source's elements changed: the adapter shows them again. */
    protected void postChanged() {
        if (adapter != null) adapter.refresh();
    }

    public static <T> Source<T> fromList(List<T> list) {
        return fromList(list, 0);
    }

    /** A fixed list: one element of the given type per item. */
    public static <T> Source<T> fromList(final List<T> list, final int elementType) {
        return new Source<T>() {
            @Override
            public List<Element<T>> getElements() {
                List<Element<T>> elements = new ArrayList<>();
                for (T item : list) elements.add(new Element<>(elementType, item));
                return elements;
            }
        };
    }

    /** Source.Companion: the sources the compiled callers reach through the companion. */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public <T> Source<T> fromList(java.util.List<T> list, int elementType) {
            return Source.fromList(list, elementType);
        }

        /** The list a LiveData holds, followed as it changes. */
        public <T> LiveDataSource<T> fromLiveData(androidx.lifecycle.LiveData<? extends java.util.List<T>> data, int elementType) {
            return new LiveDataSource<>(data, elementType);
        }
    }
}
