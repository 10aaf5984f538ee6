/*
 * Passes -1 as the highlighted index so no item is ever drawn bold, and shrinks the text after the
 * base class has styled the view, replacing its size.
 */
package metropolis.packname.widget.wheel.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Shows longer items (names) in a smaller text, none of them highlighted.
 */
public class CustomLayoutWheelAdapter<T> extends ArrayWheelAdapter<T> {

	public CustomLayoutWheelAdapter(Context context, T[] items) {
		super(context, items, -1);
	}

	@Override
	protected TextView createTextView() {
		TextView view = super.createTextView();
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		return view;
	}
}
