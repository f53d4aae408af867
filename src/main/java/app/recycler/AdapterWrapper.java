/*
 * Delegates view creation, binding, item count, view types and ids to a wrapped adapter, and adds
 * a fade-in to binding. Only positions beyond the highest one already faded are animated, so
 * scrolling back never fades a row again. That highest position is kept in lastAnimatedPosition
 * and is never reset in this class. Each data observer is registered on the wrapped adapter as
 * well, so its notify calls reach the RecyclerView directly.
 */
package app.recycler;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps a screen's adapter and fades each newly bound row in (as the recycler-animators' alpha-in
 * adapter does) to the alpha the wrapped adapter set. Data changes of the wrapped adapter are passed on to the list.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class AdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final long DURATION = 300L;

    private final RecyclerView.Adapter adapter;
    private int lastAnimatedPosition = -1;

    public AdapterWrapper(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
        // This runs in the constructor, before any observer registers, which setHasStableIds
        // requires. It mirrors the wrapped adapter so getItemId is honoured the same way.
        super.setHasStableIds(adapter.hasStableIds());
    }

    public RecyclerView.Adapter<?> getWrappedAdapter() {
        return adapter;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A recycled holder may still carry a dimmed or mid-fade alpha. Resetting it first means
        // the value read after binding is the one the wrapped adapter chose, or 1 if it set none.
        holder.itemView.setAlpha(1f);
        adapter.onBindViewHolder(holder, position);
        // The row fades in to the alpha the wrapped adapter gave it (a read notification stays dimmed).
        float alpha = holder.itemView.getAlpha();
        int adapterPosition = holder.getAdapterPosition();
        // For example, the first layout fades rows 0 to 5 and leaves the highest at 5. Rebinding
        // row 3 later skips the fade, while row 6 fades and raises the highest to 6. A position of
        // -1 (no position) never animates.
        if (adapterPosition > lastAnimatedPosition) {
            holder.itemView.setAlpha(0f);
            holder.itemView.animate().alpha(alpha).setDuration(DURATION).start();
            lastAnimatedPosition = adapterPosition;
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public void registerAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        // Registering the same observer on the wrapped adapter forwards its notifyItem calls to
        // the list without this wrapper re-posting them.
        adapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        adapter.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        adapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        adapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        adapter.onViewRecycled(holder);
        // Cancelling the running fade and restoring full alpha keeps the recycled view from
        // finishing an old animation after it is reused.
        holder.itemView.animate().cancel();
        holder.itemView.setAlpha(1f);
    }
}
