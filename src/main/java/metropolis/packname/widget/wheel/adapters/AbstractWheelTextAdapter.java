/*
 * Builds TextView items for WheelView. getItem reuses a recycled TextView or makes a new one with
 * createTextView, then sets its colour, weight and text from getItemText. getEmptyItem blanks one
 * for the padding slots. Subclasses supply the count and the texts and may restyle createTextView.
 * The highlighted index is independent of the wheel's current item, so callers keep the two in
 * step through setCurentItem.
 */
package metropolis.packname.widget.wheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives a wheel its items as text views built in code. The item set by setCurentItem is shown in
 * a darker bold text.
 */
public abstract class AbstractWheelTextAdapter {
	public static final int TEXT_COLOR = 0xFF888888;
	public static final int CURRENT_TEXT_COLOR = 0xFF000000;

	protected Context context;
	/** Index of the highlighted item, -1 for none. */
	protected int curentItem;

	protected AbstractWheelTextAdapter(Context context, int curentItem) {
		this.context = context;
		this.curentItem = curentItem;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public void setCurentItem(int index) {
		curentItem = index;
	}

	/**
	 * The view of item index, convertView filled again when it is a text view.
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = textView(convertView);
		// Colour and weight are set on every call because a reused view may still carry another
		// item's style.
		boolean current = index == curentItem;
		view.setTextColor(current ? CURRENT_TEXT_COLOR : TEXT_COLOR);
		view.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
		view.setText(getItemText(index));
		return view;
	}

	/** A blank view as tall as an item, for the slots past the ends. */
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = textView(convertView);
		view.setText("");
		return view;
	}

	private TextView textView(View convertView) {
		return convertView instanceof TextView ? (TextView) convertView : createTextView();
	}

	protected TextView createTextView() {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		// one line, not setSingleLine: its text only scrolls into view in a window, and items are drawn
		// from a layout that is never attached
		view.setLines(1);
		// Six density-independent pixels converted to device pixels, applied on every side.
		int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		return view;
	}
}
