package app.stickyheaders;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The sticky-header adapter under the name the app's lists import it by: the header-decor adapter, so that its
 * StickyHeaderDecoration draws the headers.
 */
public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> extends ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter<T> {
}
