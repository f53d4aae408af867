// Stand-in for StickyHeaderGrid (com.codewaves.stickyheadergrid, not served by any registry): its StickyHeaderGridAdapter
// under the minified name the app extends, with only the members the app calls. Sections are laid out flat: each
// section's header row, then its items.
package com.codewaves.stickyheadergrid;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class a_2 extends RecyclerView.Adapter<a_2.d_2> {
    static final int HEADER = 0;
    static final int ITEM = 1;

    /** A row's view holder. */
    public abstract static class d_2 extends RecyclerView.ViewHolder {
        public d_2(View itemView) {
            super(itemView);
        }
    }

    /** The view holder of a section's header. */
    public abstract static class b_2 extends d_2 {
        public b_2(View itemView) {
            super(itemView);
        }
    }

    /** The view holder of a section's item. */
    public abstract static class c_2 extends d_2 {
        public c_2(View itemView) {
            super(itemView);
        }
    }

    /** The number of sections. */
    public abstract int o();

    /** The number of items of a section. */
    public abstract int r(int section);

    public abstract b_2 z(ViewGroup parent, int headerType);

    public abstract c_2 A(ViewGroup parent, int itemType);

    public abstract void w(b_2 holder, int section);

    public abstract void x(c_2 holder, int section, int offset);

    /** {section, offset} of an adapter position; offset -1 for the header. */
    int[] locate(int position) {
        int start = 0;
        for (int section = 0; section < o(); section++) {
            int size = 1 + r(section);
            if (position < start + size) return new int[]{section, position - start - 1};
            start += size;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int section = 0; section < o(); section++) count += 1 + r(section);
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? HEADER : ITEM;
    }

    @Override
    public d_2 onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == HEADER ? z(parent, 0) : A(parent, 0);
    }

    @Override
    public void onBindViewHolder(d_2 holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) w((b_2) holder, at[0]);
        else x((c_2) holder, at[0], at[1]);
    }
}
