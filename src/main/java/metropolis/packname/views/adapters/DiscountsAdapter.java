/*
 * Builds the list rows for a set of promos. setItems turns the promo list into a flat list of date
 * header rows and promo rows, and getView binds each position to one of three row layouts, with
 * one extra position past the end for a select-all button row. Tapping a promo row marks it
 * selected, stores it through DatabaseCommunication, clears the proxy's look-for-discount flag and
 * opens the promo through MenuActivity. The button row does the same marking for every promo and
 * redraws the list.
 */
package metropolis.packname.views.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import metropolis.packname.MenuActivity;
import metropolis.packname.R;
import metropolis.packname.core.CuttingTextView;
import metropolis.packname.core.DatabaseCommunication;
import metropolis.packname.data.Promos;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.views.fragments.FragmentBackStack;

public class DiscountsAdapter extends BaseAdapter {

	private static final String TAG = "DiscountsAdapter";
	private static final int CELL_TYPE_NORMAL = 0;
	private static final int CELL_TYPE_BUTTON = 1;
	private static final int CELL_TYPE_HEADER = 2;
	private Context context;
	private ImageLoader imageLoader;
	private float textViewWidth;
	private List<Item> items;
	/**
	 * The list last given to setItems, kept so the select-all button can walk and update those
	 * promos directly.
	 */
	private List<Promos> listPromos;

	public DiscountsAdapter(Context context) {
		this.textViewWidth = MenuActivity.instance().getDisplayWidth() - 120 - 20;
		this.items = new ArrayList<Item>();
		this.context = context;
		imageLoader = new ImageLoader(context);
		Resources r = context.getResources();
		// The width kept for text cutting is this one: the display width less 141 dp turned into
		// pixels by the screen density, so at density 2.0 it subtracts 282 pixels.
		textViewWidth = MenuActivity.instance().getDisplayWidth()
				- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 141,
						r.getDisplayMetrics());
	}

	/**
	 * One list position: a header row carries only its text, and a promo row only its promo.
	 */
	private class Item {
		boolean isHeader;
		String header;
		Promos promo;
	}

	/**
	 * Walks the promos from last to first, so they appear in reverse order, and appends to items
	 * without clearing it. A header row is added only the first time its text is met, so a later
	 * promo whose text was seen before follows whatever row is last. For example, promos p1, p2,
	 * p3 with headers A, B, A give the rows A, p3, B, p2, p1.
	 */
	public void setItems(List<Promos> items) {
		int i;
		listPromos = items;
		String tmp, currentHeader;
		String[] splitDate;
		int day;
		Boolean headerExists;
		Item item;
		HashMap<String, Boolean> headers = new HashMap<String, Boolean>();
		for (i = items.size() - 1; i >= 0; i--) {
			tmp = items.get(i).getBegin();
			currentHeader = "";
			if (tmp != null && !tmp.equals("")) {
				// A begin value that cannot be parsed gets the header "...", and a null or empty
				// begin gets "". For example, "05 March 2014" gives "5 March", because parseInt
				// drops the leading zero.
				currentHeader = "...";
				try {
					splitDate = tmp.split(" ");
					day = Integer.parseInt(splitDate[0]);
					currentHeader = day + " " + splitDate[1];
				} catch (Exception e) {
				}
			}
			headerExists = headers.get(currentHeader);
			if (headerExists == null || headerExists == false) {
				item = new Item();
				item.isHeader = true;
				item.header = currentHeader;
				this.items.add(item);
				headers.put(currentHeader, true);
				Log.d(TAG, "i=" + i + " heder");
			}
			item = new Item();
			item.promo = items.get(i);
			this.items.add(item);
		}
	}

	@Override
	public int getCount() {
		// One more than the row list: the last position is the select-all button row, which has no
		// Item.
		return items.size() + 1;
	}

	@Override
	public Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions at or past the end of items map to the button. The types run from 0 to 2 to
		// fit getViewTypeCount, so recycled views come back with the matching layout.
		int result;
		if (position >= items.size())
			result = CELL_TYPE_BUTTON;
		else
			result = items.get(position).isHeader ? CELL_TYPE_HEADER
					: CELL_TYPE_NORMAL;
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view is inflated only when none is recycled. The tag set here is a DiscountHolder for
		// promo and header rows and the Button for the button row, and the casts below rely on it.
		if (convertView == null) {
			if (getItemViewType(position) == CELL_TYPE_NORMAL) {

				convertView = View.inflate(context, R.layout.cell_discount_view,
						null);
				// find views
				DiscountHolder holder = new DiscountHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.cell_discount_icon);
				holder.name = (TextView) convertView
						.findViewById(R.id.discount_title);
				holder.begin = (TextView) convertView
						.findViewById(R.id.discount_begin);
				holder.selected = (ImageView) convertView
						.findViewById(R.id.discount_selected);
				holder.end = (TextView) convertView
						.findViewById(R.id.discount_end);
				holder.description = (TextView) convertView
						.findViewById(R.id.discount_discription);
				convertView.setTag(holder);
			} else if (getItemViewType(position) == CELL_TYPE_HEADER) {
				convertView = View.inflate(context,
						R.layout.cell_category_header, null);
				DiscountHolder holder = new DiscountHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.cell_header_name);
				convertView.setTag(holder);
			} else if (getItemViewType(position) == CELL_TYPE_BUTTON) {
				convertView = View.inflate(context,
						R.layout.cell_event_discount_button, null);
				Button selectedAll = (Button) convertView
						.findViewById(R.id.cell_button);
				convertView.setTag(selectedAll);
			}
		}
		if (getItemViewType(position) == CELL_TYPE_NORMAL) {
			final Promos currentPromos = getItem(position).promo;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!FragmentBackStack.isAnimationInProgress()) {
						DiscountHolder holder = (DiscountHolder)v.getTag();
						holder.selected.setVisibility(View.GONE);
						// Only a null or "false" selected value becomes "true" and is stored. Any
						// other value is left alone, but the promo is opened in every case.
						if (currentPromos.getSelected() != null) {
							if (currentPromos.getSelected().equals("false")) {
								currentPromos.setSelected("true");
								DataModelProxy.instance()
										.setFlagLookForDiscount(false);
								DatabaseCommunication
										.getInstance(context)
										.updatePromoSelected(currentPromos);
								Log.d(TAG,
										"select discount tenant_id="
												+ currentPromos.getTenant_id());
							}
						} else {
							currentPromos.setSelected("true");
							DataModelProxy.instance()
									.setFlagLookForDiscount(false);
							DatabaseCommunication.getInstance(context)
									.updatePromoSelected(currentPromos);
							Log.d(TAG,
									"select discount tenant_id="
											+ currentPromos.getTenant_id());
						}
						MenuActivity.instance().showDiscount(currentPromos);
					}
				}
			});
			DiscountHolder holder = (DiscountHolder) convertView.getTag();
			// Marker rule: a null selected value shows it and "true" hides it. Any other value
			// shows it only when the promo's id is among those getDiscountsbySelected(context,
			// false) returns, and that query is made again for each bound row.
			if (currentPromos.getSelected() != null) {
				if (!currentPromos.getSelected().equals("true")) {
					holder.selected.setVisibility(View.GONE);
					List<Promos> promos = DataModelProxy.instance()
							.getDiscountsbySelected(context, false);
					for (int i = 0; i < promos.size(); i++) {
						if (promos.get(i).getId().equals(currentPromos.getId())) {
							holder.selected.setVisibility(View.VISIBLE);
							break;
						}
					}
				} else {
					holder.selected.setVisibility(View.GONE);
				}
			} else {
				holder.selected.setVisibility(View.VISIBLE);
			}
			imageLoader.DisplayImage(currentPromos.getImage(), holder.icon);
			Log.d(TAG,
					currentPromos.getTitle() + " url image="
							+ currentPromos.getImage());
			holder.begin.setText(formatDate(currentPromos.getBegin()));
			holder.end.setText(formatDate(currentPromos.getEnd()));
			holder.description.setText(currentPromos.getDescription());
			// This cut text replaces the full description set on the line above; the title below
			// is cut to the same width.
			holder.description.setText(CuttingTextView.getTextCutting(
					textViewWidth, 3, context, currentPromos.getDescription(),
					holder.description));
			holder.name.setText(CuttingTextView.getTextCutting(textViewWidth,
					1, context, currentPromos.getTitle(), holder.name));
		} else if (getItemViewType(position) == CELL_TYPE_HEADER) {
			Log.d(TAG, getCount() + " CELL_TYPE_NORMAL: i=" + position
					+ " header=");
			DiscountHolder holder = (DiscountHolder) convertView.getTag();
			Item currentItem = getItem(position);
			holder.name.setText(currentItem.header);

		} else if (getItemViewType(position) == CELL_TYPE_BUTTON) {
			Button selectedAll = (Button) convertView.getTag();
			// The button is hidden, still keeping its space, only when setItems has produced no
			// rows.
			if (items.size() > 0) {
				selectedAll.setVisibility(View.VISIBLE);
				selectedAll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Acts on listPromos, the list as given to setItems, not on the row list.
						// Each promo still null or "false" becomes "true" and is stored one at a
						// time, then the flag is cleared once and the list is redrawn.
						for (int i = 0; i < listPromos.size(); i++) {
							if (listPromos.get(i).getSelected() != null) {
								if (listPromos.get(i).getSelected()
										.equals("false")) {
									listPromos.get(i).setSelected("true");
									DatabaseCommunication.getInstance(context)
											.updatePromoSelected(
													listPromos.get(i));
								}
							} else {
								listPromos.get(i).setSelected("true");
								DatabaseCommunication.getInstance(context)
										.updatePromoSelected(listPromos.get(i));
							}
						}
						DataModelProxy.instance().setFlagLookForDiscount(false);
						notifyDataSetInvalidated();
					}
				});
			} else {
				selectedAll.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	private class DiscountHolder {
		public TextView name, description, begin, end;
		public ImageView icon, selected;
	}

	/**
	 * Keeps the first three space-separated parts, with the day parsed as a number, so "07 X Y"
	 * gives "7 X Y". A null input, a non-numeric day or fewer than three parts gives "...", and
	 * any parts after the third are dropped.
	 */
	private String formatDate(String date) {
		String result = "...";
		if (date != null) {
			String[] splitDate;
			int day;
			try {
				splitDate = date.split(" ");
				day = Integer.parseInt(splitDate[0]);
				result = day + " " + splitDate[1] + " " + splitDate[2];
			} catch (Exception e) {
			}
		}
		return result;
	}
}
