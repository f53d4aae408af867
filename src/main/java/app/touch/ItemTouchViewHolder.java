package app.touch;

/**
 * An interface to allow the ViewHolder to react to touch state.
 */
public interface ItemTouchViewHolder {

    /*
     * A view item has been selected and is being dragged or swiped
     */
    void onItemSelected(int actionState);

    /*
     * The ItemTouchHelper has finished interacting with a view (touched was released)
     */
    void onItemClear();

}
