// Stand-in for Elements (com.otaliastudios:elements, not served by any registry): Presenter and its Holder under their minified names (they extend these).
package com.otaliastudios.elements;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class i_2<T> {
    public static class b_2 extends RecyclerView.ViewHolder {
        public b_2(View view) {
            super(view);
        }

        private final java.util.Map<String, Object> values = new java.util.HashMap<>();

        /** Keeps a value on the holder under a key (set). */
        public void b(String key, Object value) {
            values.put(key, value);
        }

        /** The value kept under the key, or null (get). */
        @SuppressWarnings("unchecked")
        public <K> K a(String key) {
            return (K) values.get(key);
        }
    }
}
