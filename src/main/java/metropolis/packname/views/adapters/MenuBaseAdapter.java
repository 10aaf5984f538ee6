/*
 * Builds the rows of a fixed side menu from an array of titles, inflating each row once and
 * keeping its child views in a MenuHolder tag for reuse. Each row gets an icon chosen by its
 * position, and rows 1 and 4 also show a badge with the number of discounts or events read from
 * DataModelProxy. setSelect stores the chosen position and asks the list to redraw, which moves
 * the marker image to that row.
 */
package metropolis.packname.views.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import metropolis.packname.R;
import metropolis.packname.proxy.DataModelProxy;

public final class MenuBaseAdapter extends BaseAdapter {
    private String[] menu;
    private Context context;
    /**
     * Defaults to 0, so the first row is drawn as selected until setSelect is called.
     */
    private int select;
    
    public MenuBaseAdapter(Context context, String[] menu) {
    	this.menu = menu;
    	this.context = context;
    }

	public int getCount() {
		return menu.length;
	}
	
	public Object getItem(int position) {
		// Past the end of the array this returns null instead of throwing.
		if(position < menu.length) {
			return menu[position];
		} else 
			return null;
	}

	public long getItemId(int position) {
		// Every row reports id 0, so rows are told apart by position only.
		return 0;
	}

	public View getView(int position, View view, ViewGroup parent) {
		// A reused view already carries its MenuHolder, so inflation and view lookups run only for
		// new rows.
		if(view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.menu_list_item, null);
			MenuHolder holder = new MenuHolder();
            holder.text = (TextView) view.findViewById(R.id.text);
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.count = (TextView) view.findViewById(R.id.count);
            holder.imageSelect = (ImageView) view.findViewById(R.id.imageSelect);
			view.setTag(holder);
		}
		
		MenuHolder holder = (MenuHolder) view.getTag();
		holder.text.setText(menu[position]);
        // The badge is hidden first so that a reused view which showed a count on row 1 or 4 does
        // not carry it onto another row.
        holder.count.setVisibility(View.GONE);
		
		// Only the row whose position equals select shows the marker; all others hide it but keep
		// their layout space.
		if (position == select) {
            holder.imageSelect.setVisibility(View.VISIBLE);
			Log.d("menuSelect", "Selected menu = " + select);
		} else {
            holder.imageSelect.setVisibility(View.INVISIBLE);
		}
		
		// Icons are chosen by position, so the order of the titles array must match cases 0 to 8.
		switch (position) {
		case 0:
			holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.map_menu_icon));
			break;
		case 1:
            holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.share_menu_icon));
            // The count is taken again on every redraw of this row; for example, 3 discounts show
            // a badge reading "3", and 0 keeps the badge hidden.
            int countDiscount = DataModelProxy.instance().getDiscountsbySelected(context, false).size();
            if (countDiscount != 0) {
                holder.count.setVisibility(View.VISIBLE);
                holder.count.setText(countDiscount + "");
            } else {
                holder.count.setVisibility(View.GONE);
            }
			break;
		case 2:
            holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.magazine_menu_icon));
			break;
		case 3:
            holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.tags_menu_icon));
			break;
        case 4:
            holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.calendar_icon));
            int countEvent = DataModelProxy.instance().getEventbySelected(context,false).size();
            if (countEvent != 0) {
                holder.count.setVisibility(View.VISIBLE);
                holder.count.setText(countEvent + "");
            } else {
                holder.count.setVisibility(View.GONE);
            }
            break;
		case 5:
            holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.favorites_menu_icon));
			break;
		case 6:
            holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.rounded_rectangle_menu_icon));
			break;
		case 7:
            holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.settings_menu_icon));
			break;
		case 8:
            holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.info_menu_icon));
			break;
		}
		
		return view;
	}

	class MenuHolder {
		TextView text;
		ImageView image;
        ImageView imageSelect;
        TextView count;
	}

	/**
	 * Redrawing the whole list is what moves the marker from the old row to the new one.
	 */
	public void setSelect(int i) {
		select = i;
		notifyDataSetChanged();
	}
	
}
