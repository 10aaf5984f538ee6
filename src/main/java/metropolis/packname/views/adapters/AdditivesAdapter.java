/*
 * Feeds a ListView with additives grouped under header rows, followed by one trailing info row.
 * setItems flattens the groups into Item rows, each either a header carrying a name or a plain row
 * carrying an Additive. getItemViewType picks the row kind from that list and the position, and
 * getView inflates and binds a layout for each kind, caching child views in an AdditiveHolder tag.
 * getCount reports one more row than the list holds, so the last position never reaches getItem.
 */
package metropolis.packname.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import metropolis.packname.R;
import metropolis.packname.data.Additive;
import metropolis.packname.data.Group;

public class AdditivesAdapter extends BaseAdapter {

	/**
	 * These are the values getItemViewType returns; ListView needs them to stay within 0 to
	 * getViewTypeCount()-1.
	 */
	private static final int CELL_TYPE_HEADER = 0;
	private static final int CELL_TYPE_NORMAL = 1;
	private static final int CELL_TYPE_INFO = 2;

	/**
	 * Filled only by setItems and never cleared here, so every call appends to the rows already
	 * present.
	 */
	private List<Item> items = new ArrayList<Item>();
	private Context context;

	public AdditivesAdapter(Context context) {
		this.context = context;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ListView hands back only views of the same type as this position, so the tag on a
		// recycled view holds the right holder shape.
		if (convertView == null) {

			if (getItemViewType(position) == CELL_TYPE_NORMAL) {
				convertView = View.inflate(context, R.layout.content_view_addetives_list, null);
				AdditiveHolder holder = new AdditiveHolder();

				holder.code = (TextView) convertView.findViewById(R.id.cell_addetives_code);
				holder.name = (TextView) convertView.findViewById(R.id.cell_addetives_name);
				holder.background = (LinearLayout) convertView.findViewById(R.id.cell_addetives_background);


				convertView.setTag(holder);
			} else if (getItemViewType(position) == CELL_TYPE_HEADER) {
				convertView = View.inflate(context, R.layout.cell_category_header, null);
				// A header holder fills only name; code and background stay null and are never
				// read for header rows.
				AdditiveHolder holder = new AdditiveHolder();

				holder.name = (TextView) convertView.findViewById(R.id.cell_header_name);

				convertView.setTag(holder);
			}
			else if (getItemViewType(position) == CELL_TYPE_INFO) {
				// The info row gets no holder and no binding, so it shows the layout exactly as
				// inflated.
				convertView = View.inflate(context, R.layout.cell_info_additives, null);				
			}
		}




		if (getItemViewType(position) == CELL_TYPE_NORMAL) {
			AdditiveHolder holder = (AdditiveHolder) convertView.getTag();

			final Item currentItem = getItem(position);

			holder.name.setText(currentItem.additive.getRussian_name());
			holder.code.setText(currentItem.additive.getIndex());


			// A null status, or one other than these three, gets the plain background.
			if(currentItem.additive.getStatus()!=null)
			{
				if (currentItem.additive.getStatus().equals("nr")){ 
					holder.background.setBackgroundResource(R.color.additive_color_yellow);			
				} 
				else if (currentItem.additive.getStatus().equals("external")){
					holder.background.setBackgroundResource(R.color.additive_color_grey);
				} 
				else if (currentItem.additive.getStatus().equals("forbidden")){
					holder.background.setBackgroundResource(R.color.additive_color_red);
				}
				else holder.background.setBackgroundResource(R.color.bg);
			}
			else holder.background.setBackgroundResource(R.color.bg);

		} else if (getItemViewType(position) == CELL_TYPE_HEADER) {
			AdditiveHolder holder = (AdditiveHolder) convertView.getTag();
			final Item currentItem = getItem(position);
			holder.name.setText(currentItem.header);
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Must count the three CELL_TYPE values.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {

		// The extra last position from getCount lands here and is checked before getItem, because
		// items.get would throw at that index.
		if (position >= items.size())
			return CELL_TYPE_INFO;

		return getItem(position).isHeader ? CELL_TYPE_HEADER : CELL_TYPE_NORMAL;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		// With no items the count is 1, and the list shows only the info row.
		return items.size() + 1;
	}

	/**
	 * Example: groups A (2 additives), B (1), A (1) give header A, a1, a2, header B, b1, a3; the
	 * second A gets no header because the map already holds that name.
	 */
	public void setItems(List<Group> items) {
		HashMap<String, Boolean> headers = new HashMap<String, Boolean>();

		for (int i = 0; i < items.size(); i++) {
			String currentHeader =  items.get(i).getName();

			Boolean headerExists = headers.get(currentHeader);

			// Only true is ever stored, so this test reduces to the name not yet being in the map.
			if (headerExists == null || !headerExists) {
				Item item = new Item();
				item.isHeader = true;
				item.header = currentHeader;
				this.items.add(item);
				headers.put(currentHeader, true);
			}
			for(int j=0;j<items.get(i).getAdditive().size(); j++)
			{
				Item item = new Item();
				item.additive = items.get(i).getAdditive().get(j);
				this.items.add(item);
			}

		}
	}

	/**
	 * Header rows set isHeader and header; additive rows leave isHeader false and header null.
	 */
	private class Item {
		boolean isHeader;
		String header;

		Additive additive;
	}

	private class AdditiveHolder {
		LinearLayout background;
		TextView name;
		TextView code;
	}
}
