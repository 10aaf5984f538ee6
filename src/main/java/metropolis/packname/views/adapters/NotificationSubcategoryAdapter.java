/*
 * Lists the subcategories of one category with notification switches for discounts or events,
 * below a first "all tenants" row that switches all of them at once. An individual switch updates
 * the in-memory Categories object and the database, then checkAllNotification works out whether
 * every item is on and stores that in preferences and on the parent category. The all-tenants
 * switch writes one value to every item and redraws the list so that each row's switch matches.
 */
package metropolis.packname.views.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import metropolis.packname.R;
import metropolis.packname.core.DatabaseCommunication;
import metropolis.packname.data.Categories;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.proxy.PreferencesCommunication;

public class NotificationSubcategoryAdapter extends BaseAdapter {

    private static final String TAG = "NotificationSubcategoryAdapter";
    /**
     * Values for notificationType. Only KEY_DISCOUNT is tested, so any other value selects the
     * event flags.
     */
    public static final int KEY_EVENT = 0;
    public static final int KEY_DISCOUNT = 1;
    private List<Categories> items = new ArrayList<Categories>();
    /**
     * Row kinds; the all-tenants row is type 1 and is always at position 0.
     */
    private static final int CELL_TYPE_NORMAL = 0;
    private static final int CELL_ALL = 1;
    private ImageLoader imageLoader;
    private Context context;
    private int notificationType;

    public NotificationSubcategoryAdapter (Context context, int notificationType) {
		this.context = context;
        this.notificationType = notificationType;
        imageLoader = new ImageLoader(context);
	}

	public int getCount() {
		// One extra row for all tenants, so 3 subcategories give a 4-row list.
		return items.size() + 1;
	}

	// Position 0 is the "all tenants" row
	public Object getItem(int position) {
		// Items are shifted by one; for example, position 3 gives items.get(2).
		return items.get(position-1);
	}

	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}


	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = View.inflate(context, R.layout.cell_category_view, null);
			CategoryHolder holder = new CategoryHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.cell_category_icon);
			holder.name = (TextView) convertView.findViewById(R.id.cell_category_name);
            holder.select = (ImageView) convertView.findViewById(R.id.image_right);
			convertView.setTag(holder);
		}
        int itemType = getItemViewType(position);
		if(itemType == CELL_TYPE_NORMAL) {
            final Categories currentCategory = (Categories) getItem(position);
			CategoryHolder holder = (CategoryHolder) convertView.getTag();

				imageLoader.DisplayImage(currentCategory.getIcon(),	holder.icon);
				holder.name.setText(currentCategory.getTitle());

                boolean flag;
                if(notificationType == KEY_DISCOUNT){
                    flag = currentCategory.isNotificationDiscount();
                } else {
                    flag = currentCategory.isNotificationEvent();
                }
                if (flag) {
                    holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.on_button));
                } else {
                    holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.off_button));
                }
                // Each tap flips the flag for the current mode, then recomputes the all-tenants
                // state from the whole list.
                holder.select.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Categories param = new Categories();
                        param.setId(currentCategory.getId());
                        boolean flag;
                        if(notificationType == KEY_DISCOUNT){
                            flag = !currentCategory.isNotificationDiscount();
                            param.setNotificationDiscount(flag);
                            currentCategory.setNotificationDiscount(flag);
                            DataModelProxy.instance().setFlagLookForDiscount(false);
                        } else {
                            flag = !currentCategory.isNotificationEvent();
                            param.setNotificationEvent(flag);
                            currentCategory.setNotificationEvent(flag);
                            DataModelProxy.instance().setFlagLookForEvent(false);
                        }
                        DatabaseCommunication.getInstance(context).updateCategoryNotification(param);
                        if(flag){
                            holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.on_button));
                        } else {
                            holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.off_button));
                        }
                        // Keeps the all-tenants row in step with single toggles: turning one item
                        // off turns it off, and turning the last one on turns it on.
                        checkAllNotification();
                    }
                });

            Log.d(TAG, "" + currentCategory.getParent());
        } else if(itemType == CELL_ALL){
            CategoryHolder holder = (CategoryHolder) convertView.getTag();
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.alltenants_icon));
            holder.name.setText(context.getResources().getString(R.string.all_tenants));
            // The all-tenants state lives in preferences, with one value per notification type.
            final PreferencesCommunication pref = new PreferencesCommunication(context);
            boolean flag;
            if(notificationType == KEY_DISCOUNT){
                flag = pref.isNatificationAllTenantsDiscount();
            } else {
                flag = pref.isNatificationAllTenantsEvent();
            }
            if (flag) {
                holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.on_button));
            } else {
                holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.off_button));
            }
            holder.select.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The new value is the negation of the stored all-tenants preference, not of
                    // any item, so items that were set one by one are all forced to that value.
                    boolean flag;
                    if((notificationType == KEY_DISCOUNT)){
                        flag = !pref.isNatificationAllTenantsDiscount();
                    } else {
                        flag = !pref.isNatificationAllTenantsEvent();
                    }
                    // One Categories object is reused for every update, with only its id and flag
                    // changed on each pass.
                    Categories param = new Categories();
                    // Each item gets its own database update. The preference is written inside the
                    // loop, so with an empty list only the switch image changes.
                    for (int i = 0; i < items.size(); i++) {
                        param.setId(items.get(i).getId());
                        if((notificationType == KEY_DISCOUNT)){
                            pref.setNatificationAllTenantsDiscount(flag);
                            param.setNotificationDiscount(flag);
                            items.get(i).setNotificationDiscount(flag);
                            DataModelProxy.instance().setFlagLookForDiscount(false);
                        } else {
                            pref.setNatificationAllTenantsEvent(flag);
                            param.setNotificationEvent(flag);
                            items.get(i).setNotificationEvent(flag);
                            DataModelProxy.instance().setFlagLookForEvent(false);
                        }
                        DatabaseCommunication.getInstance(context).updateCategoryNotification(param);
                    }
                    if(flag){
                        holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.on_button));
                    } else {
                        holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.off_button));
                    }
                    // Redraws every row so that the item switches show the new value.
                    notifyDataSetChanged();
                }
            });
        }
		return convertView;
	}

    public void checkAllNotification() {
        boolean flag = true;
        // Logical AND over all items: flags true, false, true give false, and all true give true.
        for (int i = 0; i < items.size(); i++) {
            flag &= (notificationType == KEY_DISCOUNT)?(items.get(i).isNotificationDiscount()):(items.get(i).isNotificationEvent());
        }
        Categories param = new Categories();
        // The combined value is also stored on the row of the items' parent category.
        // items.get(0) needs a non-empty list.
        param.setId(items.get(0).getParent());
        PreferencesCommunication pref = new PreferencesCommunication(context);
        if((notificationType == KEY_DISCOUNT)){
            param.setNotificationDiscount(flag);
            pref.setNatificationAllTenantsDiscount(flag);
        } else {
            param.setNotificationEvent(flag);
            pref.setNatificationAllTenantsEvent(flag);
        }
        DatabaseCommunication.getInstance(context).updateCategoryNotification(param);
        // Redraws so that the all-tenants row shows the recomputed value.
        notifyDataSetChanged();
    }

    public void setItems(List<Categories> items) {
            // Keeps the given list itself, and the toggles and checkAllNotification change these
            // same objects; the list is not redrawn here.
            this.items = items;
    }


    private class CategoryHolder {
        TextView name;
        ImageView icon;
        ImageView select;
    }



    @Override
    public int getViewTypeCount() {
        // Two kinds: the all-tenants row and the item rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0) {
            return CELL_ALL;
        } else {
            return CELL_TYPE_NORMAL;
        }
    }
}
