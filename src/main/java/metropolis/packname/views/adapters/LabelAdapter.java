/*
 * Lists marker values grouped under category headers. setItems flattens each Markers entry into a
 * category header row followed by one row per value, and getView binds header rows and value rows
 * to two layouts, reusing recycled views through a holder tag. A value row shows its text and an
 * icon looked up by drawable name.
 */
package metropolis.packname.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import metropolis.packname.R;
import metropolis.packname.data.Markers;
import metropolis.packname.data.Values;

public class LabelAdapter extends BaseAdapter {
	
	private static final String TAG = "LabelAdapter";
	private static final int CELL_TYPE_HEADER = 0;
	private static final int CELL_TYPE_NORMAL = 1;
	private Context context;

	public LabelAdapter(Context context) {
		this.items = new ArrayList<LabelAdapter.Item>();
		this.context = context;
	}

	private class Item {
		boolean isHeader;
		String header;
		Values values;
	}

	@Override
	public int getCount() {
		// There is no button row here, so every position has an Item.
		return items.size();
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
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Header type 0 and value type 1 fit the two types reported by getViewTypeCount.
		return getItem(position).isHeader ? CELL_TYPE_HEADER
				: CELL_TYPE_NORMAL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			if (getItemViewType(position) == CELL_TYPE_NORMAL) {
				convertView = View.inflate(context,
						R.layout.content_view_labels_list, null);
				LabelHolder holder = new LabelHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.cell_label_icon);
				holder.name = (TextView) convertView
						.findViewById(R.id.cell_label_name);
				convertView.setTag(holder);
			} else if (getItemViewType(position) == CELL_TYPE_HEADER) {
				convertView = View.inflate(context,
						R.layout.cell_category_header, null);
				LabelHolder holder = new LabelHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.cell_header_name);
				convertView.setTag(holder);
			}
		}

		if (getItemViewType(position) == CELL_TYPE_NORMAL) {
			LabelHolder holder = (LabelHolder) convertView.getTag();
			Item currentLabel = getItem(position);
			holder.name.setText(currentLabel.values.getText());
			// Looks up the drawable whose name is the value's image string in the package
			// "metropolis.packname"; getIdentifier returns 0 when no such resource exists.
			int resId = context.getResources().getIdentifier(
					currentLabel.values.getImage(), "drawable",
					"metropolis.packname");
			holder.icon.setImageResource(resId);
		} else if (getItemViewType(position) == CELL_TYPE_HEADER) {
			LabelHolder holder = (LabelHolder) convertView.getTag();
			Item currentLabel = getItem(position);
			holder.name.setText(currentLabel.header);
		}
		return convertView;
	}

	private class LabelHolder {
		public TextView name;
		public ImageView icon;
	}

	private List<Item> items;

	/**
	 * Appends without clearing items. A header is added only the first time a category is met, so
	 * a repeated category's values follow the rows before them with no new header. A Markers entry
	 * with no values still gets its header if the category is new.
	 */
	public void setItems(List<Markers> value) {
		int i,j;
		String currentHeader;
		Boolean headerExists;
		HashMap<String, Boolean> headers = new HashMap<String, Boolean>();
		Item item;
		for (i = 0; i < value.size(); i++) {
			currentHeader = value.get(i).getCategory();
			headerExists = headers.get(currentHeader);
			if (headerExists == null || headerExists == false) {

				item = new Item();
				item.isHeader = true;
				item.header = currentHeader;
				this.items.add(item);
				headers.put(currentHeader, true);
			}
			for (j = 0; j < value.get(i).getValues().size(); j++) {
				item = new Item();
				item.values = value.get(i).getValues().get(j);
				this.items.add(item);
			}
		}
	}
}
