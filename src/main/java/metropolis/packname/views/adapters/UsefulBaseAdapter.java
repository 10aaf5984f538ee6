/*
 * Backs a fixed menu whose rows show a title from the given array and an icon picked by position.
 * A tap works out which screen to open by comparing the row's current title with the first five
 * entries of the array, then asks MenuActivity to show that screen. Taps are ignored while
 * FragmentBackStack reports an animation. Rows are recycled through a MenuHolder stored as the
 * view's tag.
 */
package metropolis.packname.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import metropolis.packname.MenuActivity;
import metropolis.packname.R;
import metropolis.packname.views.fragments.FragmentBackStack;

public final class UsefulBaseAdapter extends BaseAdapter {
    private Context context;
    /*
     * Data
     */
    private String[] menu;


    public UsefulBaseAdapter(Context context, String[] objects) {
        this.menu = objects;
        this.context = context;
    }

    public int getCount() {
        return menu.length;
    }

    public Object getItem(int position) {
        // Returns null past the end of the array rather than throwing.
        return position < menu.length ? menu[position] : null;
    }

    public long getItemId(int position) {
        // Every row reports id 0, so the list cannot tell rows apart by id.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.useful_list_item, null);

            final MenuHolder holder = new MenuHolder();
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.image = (ImageView) convertView.findViewById(R.id.image);

            convertView.setTag(holder);
        }
        // The listener does not capture position; it reads the title from the tapped view's
        // holder, so it acts on whatever the row shows when it is tapped.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!FragmentBackStack.isAnimationInProgress()) {
                    // the clicked row is identified by its title
                    final MenuHolder holder = (MenuHolder) view.getTag();
                    // Entries are tried in array order and the first equal title wins, so if two
                    // entries have the same title, both rows open the earlier entry's screen.
                    if (holder.text.getText().equals(menu[0])) {
                        MenuActivity.instance().showTableSize();
                    } else if (holder.text.getText().equals(menu[1])) {
                        MenuActivity.instance().showLabels();
                    } else if (holder.text.getText().equals(menu[2])) {
                        MenuActivity.instance().showParking();
                    } else if (holder.text.getText().equals(menu[3])) {
                        MenuActivity.instance().showAdditives();
                    } else if (holder.text.getText().equals(menu[4])) {
                        MenuActivity.instance().showCinema();
                    }
                }
            }
        });
        final MenuHolder holder = (MenuHolder) convertView.getTag();
        // The title is set before the icon so the click handler, which matches on text, sees the
        // current row.
        holder.text.setText(menu[position]);

        // The icon depends only on position, from 0 to 4, matching the order of the click
        // handler's checks.
        switch (position) {
            case 0:
                holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.useful_icon_sizes));
                break;
            case 1:
                holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.useful_icon_markers));
                break;
            case 2:
                holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.useful_icon_parking));
                break;
            case 3:
                holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.useful_icon_additivies));
                break;

            case 4:
                holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_movie));
                break;
        }

        return convertView;
    }

    class MenuHolder {
        ImageView image;
        TextView text;
    }
}
