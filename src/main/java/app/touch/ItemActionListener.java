package app.touch;

/**
 * Receives swipe and move actions performed on the items of an adapter.
 */
public interface ItemActionListener {

	/*
	 * An item has been swiped. 
	 */
	void onItemSwiped(int position, int direction);

	/*
	 * An item has been moved
	 */
	boolean onItemMoved(int dragFromPosition, int dragToPosition);
	
}
