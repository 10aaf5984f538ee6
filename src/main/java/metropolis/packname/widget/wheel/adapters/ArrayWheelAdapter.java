/*
 * Wraps an array for the wheel: the count is the array's length and each text is its element's
 * toString(), so a null element throws when its row is built.
 */
package metropolis.packname.widget.wheel.adapters;

import android.content.Context;

/**
 * Shows the items of an array, each by its toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private T[] items;

	/**
	 * @param curentItem index of the highlighted item, -1 for none
	 */
	public ArrayWheelAdapter(Context context, T[] items, int curentItem) {
		super(context, curentItem);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return items[index].toString();
	}
}
