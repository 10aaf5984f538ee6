/*
 * Lists the floor_settings titles, each with an on/off switch image, and flips the matching
 * FloorSettings flag when a row is tapped. getView reuses row views through SettingsHolder and
 * reads the flag for the row's position to choose on_button or off_button. After a toggle,
 * notifyDataSetChanged redraws the visible rows from the flags.
 */
package metropolis.packname.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import metropolis.packname.R;
import metropolis.packname.proxy.DataModelProxy;

/**
 * One on/off row per floor_settings title. Row positions are the FloorSettings positions 0 to 8,
 * and the flags live in the proxy's FloorSettings, which the map reads when it draws.
 */
public class FloorSettingsAdapter extends BaseAdapter {

	private String[] items;
	private Context context;

	public FloorSettingsAdapter(Context context) {
		this.context = context;
		items = context.getResources().getStringArray(R.array.floor_settings);
	}

	public int getCount() {
		return items.length;
	}

	public Object getItem(int position) {
		return items[position];
	}

	public long getItemId(int position) {
		// The position serves as the id, because the rows never change order.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.cell_settings_view, null);
			SettingsHolder holder = new SettingsHolder();
			holder.name = (TextView) convertView.findViewById(R.id.cell_text);
			holder.select = (ImageView) convertView.findViewById(R.id.image_right);
			convertView.setTag(holder);
		}
		// Reusing the holder saves a findViewById on every bind.
		SettingsHolder holder = (SettingsHolder) convertView.getTag();
		holder.name.setText(items[position]);
		if (DataModelProxy.instance().getFloorSettings().isON(position)) {
			holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.on_button));
		} else {
			holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.off_button));
		}
		// A tap on the row, its switch included, flips this position's flag.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener is created anew on every bind, because a reused row may now show a
				// different position, and it flips the flag for the position it captured.
				DataModelProxy.instance().getFloorSettings().toggle(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private class SettingsHolder {
		TextView name;
		ImageView select;
	}
}
