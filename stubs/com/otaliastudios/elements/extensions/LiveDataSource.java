// Stand-in for Elements (com.otaliastudios:elements, not served by any registry): its LiveData source, which the pictionary's lobby and the lounge use.
package com.otaliastudios.elements.extensions;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.otaliastudios.elements.Element;
import com.otaliastudios.elements.Source;

import java.util.ArrayList;
import java.util.List;

/** The list a LiveData holds: the adapter shows it again each time the LiveData takes a new value. */
public class LiveDataSource<T> extends Source<T> {
    private final LiveData<? extends List<T>> data;
    private final int elementType;

    public LiveDataSource(LiveData<? extends List<T>> data, int elementType) {
        this.data = data;
        this.elementType = elementType;
    }

    @Override
    public List<Element<T>> getElements() {
        List<Element<T>> elements = new ArrayList<>();
        List<T> items = data.getValue();
        if (items != null) for (T item : items) elements.add(new Element<>(elementType, item));
        return elements;
    }

    @Override
    protected void onAttached() {
        data.observeForever(new Observer<List<T>>() {
            @Override
            public void onChanged(List<T> items) {
                postChanged();
            }
        });
    }
}
