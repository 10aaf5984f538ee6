/*
 * Builds list rows for events. setItems groups events under day-and-month headers in input order,
 * and getView binds header rows, event rows and one trailing mark-all button row, each with its
 * own layout. Tapping an unread event marks it read, passes its id to the proxy and opens it
 * through MenuActivity. The button marks every unread event read, stores each one through
 * DatabaseCommunication, passes all their ids to the proxy in one call and redraws the list.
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import metropolis.packname.MenuActivity;
import metropolis.packname.R;
import metropolis.packname.core.CuttingTextView;
import metropolis.packname.core.DatabaseCommunication;
import metropolis.packname.data.Event;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.views.fragments.FragmentBackStack;

public class EventsAdapter extends BaseAdapter {

	private static final String TAG = "EventsAdapter";

	/**
	 * Header, event and button types run from 0 to 2 to fit getViewTypeCount, so recycled views
	 * come back with the tag their type expects.
	 */
	private static final int CELL_TYPE_HEADER = 0;
	private static final int CELL_TYPE_NORMAL = 1;
	private static final int CELL_TYPE_BUTTON = 2;
	/**
	 * The list last given to setItems; the mark-all button updates these events directly.
	 */
	private List<Event> eventList;
	private Context context;
	private ImageLoader imageLoader;
	private float textViewWidth;
	private List<Item> items;

	public EventsAdapter(Context context) {
		this.textViewWidth = MenuActivity.instance().getDisplayWidth() - 120;
		this.items = new ArrayList<EventsAdapter.Item>();
		this.context = context;
		imageLoader = new ImageLoader(context);
		Resources r = context.getResources();
		// The width kept for text cutting is the display width less 140 dp in pixels, for example
		// 280 pixels less at density 2.0.
		textViewWidth = MenuActivity.instance().getDisplayWidth()
				- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140,
						r.getDisplayMetrics());
	}

	private class Item {
		boolean isHeader;
		String header;
		Event event;
	}

	@Override
	public int getCount() {
		// The extra last position is the mark-all button row, which has no Item.
		return items.size() + 1;
	}

	@Override
	public Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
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

		Log.d(TAG, items.size()+"");
		// A view is inflated only when none is recycled. The tag holds an EventHolder for event
		// and header rows and the Button for the button row, and the casts below rely on it.
		if (convertView == null) {
			if (getItemViewType(position) == CELL_TYPE_NORMAL) {
				convertView = View.inflate(context,
						R.layout.content_view_events_list, null);
				EventHolder holder = new EventHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.cell_event_icon);
				holder.name = (TextView) convertView
						.findViewById(R.id.event_title);
				holder.discription = (TextView) convertView
						.findViewById(R.id.event_discription);
				holder.selected = (ImageView) convertView
						.findViewById(R.id.event_selected);
				convertView.setTag(holder);
			} else if (getItemViewType(position) == CELL_TYPE_HEADER) {
				convertView = View.inflate(context,
						R.layout.cell_category_header, null);
				EventHolder holder = new EventHolder();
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
			// Declared final so the click listener can hide this row's marker when the event is
			// opened.
			final EventHolder holder = (EventHolder) convertView.getTag();
			final Item currentEvent = getItem(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!FragmentBackStack.isAnimationInProgress()) {
						// a missing read flag counts as unread
						if (currentEvent.event.getRead() == null
								|| !currentEvent.event.getRead()) {
							int[] id = new int[1];
							id[0] = currentEvent.event.getId();
							currentEvent.event.setRead(true);
							holder.selected.setVisibility(View.GONE);
							DataModelProxy.instance().setFlagLookForEvent(false);
							// The proxy gets a one-element id array with a count of 1.
							DataModelProxy.instance().setMarkAsRead(context, id,
									1);
						}
						MenuActivity.instance().showEvent(currentEvent.event);
					}
				}
			});
			// Marker rule: a null read flag shows it and true hides it. False shows it only if the
			// event's id is among those getEventbySelected(context, false) returns, and that query
			// is made again for each bound row.
			if (currentEvent.event.getRead() != null) {
				if (!currentEvent.event.getRead()) {
					holder.selected.setVisibility(View.GONE);
					List<Event> events = DataModelProxy.instance()
							.getEventbySelected(context, false);
					for (int i = 0; i < events.size(); i++) {
						int tmp = currentEvent.event.getId();
						if (tmp == events.get(i).getId()) {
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
			Log.d(TAG, getCount() + " " + items.size() + " CELL_TYPE_NORMAL: i=" + position
					+ " event, tenant_id="+ currentEvent.event.getTenant_id());
			imageLoader.DisplayImage(currentEvent.event.getImage(), holder.icon);
			holder.name.setText(CuttingTextView.getTextCutting(textViewWidth,
					1, context, currentEvent.event.getTitle(), holder.name));
			holder.discription
					.setText(CuttingTextView.getTextCutting(textViewWidth, 4,
							context, currentEvent.event.getText(),
							holder.discription));
		} else if (getItemViewType(position) == CELL_TYPE_HEADER) {
			Log.d(TAG, getCount() + " CELL_TYPE_NORMAL: i=" + position
					+ " header=");
			EventHolder holder = (EventHolder) convertView.getTag();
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
						// markedCount counts the events newly marked read and is passed to the proxy
						// as the count. markedIds holds their ids in its first markedCount slots, and
						// only those are passed on.
						int markedCount = 0;
						int[] markedIds = new int[eventList.size()];
						for (int i = 0; i < eventList.size(); i++) {
							if (eventList.get(i).getRead() != null) {
								if (eventList.get(i).getRead() == false) {
									eventList.get(i).setRead(true);
									markedIds[markedCount] = eventList.get(i).getId();
									DatabaseCommunication
											.getInstance(context).updateEvenRead(
													eventList.get(i));
									markedCount++;
								}
							} else {
								eventList.get(i).setRead(true);
								markedIds[markedCount] = eventList.get(i).getId();
								DatabaseCommunication
										.getInstance(context).updateEvenRead(
												eventList.get(i));
								markedCount++;
							}
						}
						DataModelProxy.instance().setFlagLookForEvent(false);
						// For example, with five events of which two are unread, markedIds has
						// five slots and two are filled. The proxy then gets a two-element array
						// and a count of 2.
						DataModelProxy.instance().setMarkAsRead(context, Arrays.copyOf(markedIds, markedCount),
								markedCount);
						notifyDataSetInvalidated();
					}
				});
			} else {
				selectedAll.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	private class EventHolder {
		public TextView name, discription;
		public ImageView icon;
		public ImageView selected;
	}

	/**
	 * Unlike the promo list, events keep their input order, and rows are appended without clearing
	 * items. The header is the day number and the second word, so "07 X Y" gives "7 X". A null
	 * date, or one that fails to parse, gets the empty header. A header is added only the first
	 * time its text is met, so a later event with a header seen before follows the row before it.
	 */
	public void setItems(List<Event> value) {
		this.eventList = value;
		int i;
		String tmp, currentHeader;
		String[] splitDate;
		int day;
		Boolean headerExists;
		HashMap<String, Boolean> headers = new HashMap<String, Boolean>();
		Item item;
		for (i = 0; i < value.size(); i++) {
			tmp = eventList.get(i).getDate();
			currentHeader = "";
			if (tmp != null && tmp != "") {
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
			item.event = value.get(i);
			this.items.add(item);
		}
	}

}
