/*
 * Two FIFO queues of detached item views: WheelView fills them at the start of buildItems and
 * drains them when it asks its adapter for views, and clearAll empties both when the adapter
 * changes.
 */
package metropolis.packname.widget.wheel;

import android.view.View;

import java.util.LinkedList;

/**
 * Item views a wheel took down, kept to be filled again. Empty items (the slots past the ends of a
 * wheel that does not cycle) are kept apart from the others.
 */
public class WheelRecycle {
	private LinkedList<View> items = new LinkedList<View>();
	private LinkedList<View> emptyItems = new LinkedList<View>();

	/**
	 * WheelView passes the flag from the view's tag, so an empty-slot view only goes back to
	 * getEmptyItem callers.
	 */
	void recycle(View view, boolean empty) {
		(empty ? emptyItems : items).add(view);
	}

	/** A kept item view, or null if there is none. */
	public View getItem() {
		return items.poll();
	}

	/** A kept empty item view, or null if there is none. */
	public View getEmptyItem() {
		return emptyItems.poll();
	}

	void clearAll() {
		items.clear();
		emptyItems.clear();
	}
}
