package adapters;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.AdapterWrapper;

/** A list's adapter wrapped for a RecyclerView: the app's AdapterWrapper under the name the challenge and quiz lists use. */
public class ListAdapterWrapper extends AdapterWrapper {
    public ListAdapterWrapper(RecyclerView.Adapter<?> adapter) {
        super(adapter);
    }
}
