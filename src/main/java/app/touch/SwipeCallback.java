/*
 * Adapts RecyclerView's ItemTouchHelper to an ItemActionListener, reporting each move step and
 * each completed swipe with adapter positions. View holders that implement ItemTouchViewHolder are
 * told when a drag or swipe starts and when the touch is released. Three constructor flags decide
 * whether dragging starts on long press, which horizontal swipe directions are allowed, and
 * whether a swipe can start from the whole item view.
 */
package app.touch;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An implementation of ItemTouchHelper.Callback that forwards swipe and move actions to an {@link ItemActionListener}.
 */
public class SwipeCallback extends ItemTouchHelper.Callback {

    private final ItemActionListener listener;

    private final boolean longPressDragEnabled;

    private final boolean swipeEnabled;

    private final boolean itemViewSwipeEnabled;

    /**
     * The arguments come in the order itemViewSwipe, longPressDrag, swipe, which differs from the
     * field order, so callers must pass them in that order.
     */
    public SwipeCallback(ItemActionListener listener, boolean itemViewSwipeEnabled, boolean longPressDragEnabled, boolean swipeEnabled) {
        this.listener = listener;
        this.longPressDragEnabled = longPressDragEnabled;
        this.swipeEnabled = swipeEnabled;
        this.itemViewSwipeEnabled = itemViewSwipeEnabled;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle state is skipped here because release is reported through clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
                itemViewHolder.onItemSelected(actionState);
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        listener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move took place, so the dragged view keeps its
        // new slot.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemSwiped(viewHolder.getAdapterPosition(), direction);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // Items may only be dropped over items of the same view type.
        return current.getItemViewType() == target.getItemViewType();
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The default clearView resets the view before the holder is told the interaction has
        // ended.
        super.clearView(recyclerView, viewHolder);

       if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        // Dragging is always vertical; the swipe direction depends on the enabled flags
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // For example, swipe on with long-press drag off allows only START. With both off, END is
        // still allowed, so the item can still be swiped toward the end when swiping from the item
        // view is enabled.
        final int swipeFlags = (longPressDragEnabled && swipeEnabled) ?
                ItemTouchHelper.START | ItemTouchHelper.END :
                (swipeEnabled) ? ItemTouchHelper.START :
                ItemTouchHelper.END;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Drag on long press is on when either the drag flag or the swipe flag is set.
        return longPressDragEnabled || swipeEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return itemViewSwipeEnabled;
    }

    @Override
    public void onChildDraw(Canvas c,
                            RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder,
                            float dX,
                            float dY,
                            int actionState,
                            boolean isCurrentlyActive) {
        if (ItemTouchHelper.ACTION_STATE_SWIPE == actionState) {
            // During a swipe the view is only shifted horizontally by dX; drags and other states
            // use the default drawing.
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c,
                    recyclerView,
                    viewHolder,
                    dX,
                    dY,
                    actionState,
                    isCurrentlyActive);
        }
    }

}
