// Stand-in for Elements (com.otaliastudios:elements, not served by any registry): the list sources under the minified names the session screens call.
package com.otaliastudios.elements;

import androidx.lifecycle.LiveData;

import java.util.List;

public final class l_2 {
    public static final a_2 d = new a_2();

    private l_2() {
    }

    public static final class a_2 {
        /** A fixed list (Source.fromList). */
        public <T> Source<T> a(List<T> list, int elementType) {
            return Source.fromList(list, elementType);
        }

        /** The list a LiveData holds, followed as it changes (LiveDataSource, minified uf.b_2). */
        public <T> uf.b_2<T> c(LiveData<? extends List<T>> data, int elementType) {
            return new uf.b_2<>(data, elementType);
        }

        /** The list a LiveData holds, followed as it changes (Source.fromLiveData with its default arguments). */
        public static <T> Source<T> d(a_2 companion, final LiveData<List<T>> data, final int elementType, int defaults, Object marker) {
            return new uf.b_2<>(data, elementType);
        }
    }
}
