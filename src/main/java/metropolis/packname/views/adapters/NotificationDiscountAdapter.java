/*
 * Lists categories with an on/off switch for discount or event notifications, followed by a
 * favorites row and, in event mode, a news row. notificationType is fixed at construction and
 * picks which flag each row reads and writes. Category switches write the new value both to the
 * in-memory Categories object and, through a Categories carrying only the id and that flag, to
 * DatabaseCommunication. The favorites and news switches write to PreferencesCommunication
 * instead. Each toggle also clears the matching look-for flag in DataModelProxy.
 */
package metropolis.packname.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import metropolis.packname.MenuActivity;
import metropolis.packname.R;
import metropolis.packname.core.DatabaseCommunication;
import metropolis.packname.data.Categories;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.proxy.PreferencesCommunication;
import metropolis.packname.views.fragments.FragmentBackStack;

public class NotificationDiscountAdapter extends BaseAdapter {

    /**
     * Passed to the constructor as notificationType to choose which flag the switches use and
     * whether a news row exists.
     */
    public static final int KEY_EVENT = 0;
    public static final int KEY_DISCOUNT = 1;
	private List<Categories> items = new ArrayList<Categories>();
    /**
     * Row kinds returned by getItemViewType. They double as view type indices, so they must stay
     * below getViewTypeCount.
     */
    private static final int CELL_TYPE_NORMAL = 0;
    private static final int CELL_TYPE_FAVORITE = 1;
    private static final int CELL_TYPE_NEWS = 2;
    private ImageLoader imageLoader;
    private Context context;
    private int notificationType;

    public NotificationDiscountAdapter(Context context, int notificationType) {
		this.context = context;
        this.notificationType = notificationType;
        imageLoader = new ImageLoader(context);
	}

	public int getCount() {
		// Example: 5 categories in event mode give 7 rows (0 to 4 categories, 5 favorites, 6
		// news); in discount mode they give 6 rows and no news row.
		return (notificationType == KEY_EVENT)?(items.size()+2):(items.size()+1);
	}

	public Object getItem(int position) {
		// Only positions below items.size() map to a category. For the favorites and news rows,
		// the list lookup throws IndexOutOfBoundsException, so getItemId does not ask for them.
		return items.get(position);
	}

	public long getItemId(int position) {
        // The favorites and news rows have no category: their position is their id.
        if (position >= items.size()) {
            return position;
        }
        Categories category = (Categories) getItem(position);
        // Category rows report their parent category's id.
        return category.getParent();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.cell_category_view, null);
			CategoryHolder holder = new CategoryHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.cell_category_icon);
			holder.name = (TextView) convertView.findViewById(R.id.cell_category_name);
            holder.select = (ImageView) convertView.findViewById(R.id.image_right);
			convertView.setTag(holder);
		}
        // Since getViewTypeCount covers every row kind, the list only hands back a reused view of
        // the same kind, so the row click listener set on category rows never ends up on the
        // favorites or news row.
        int itemType = getItemViewType(position);

		if(itemType == CELL_TYPE_NORMAL) {
            final Categories currentCategory = (Categories) getItem(position);
			CategoryHolder holder = (CategoryHolder) convertView.getTag();

            imageLoader.DisplayImage(currentCategory.getIcon(), holder.icon);
			holder.name.setText(currentCategory.getTitle());
            // The row listener is replaced on every bind so that it refers to the category now
            // shown; taps are dropped while a fragment animation runs.
            convertView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (FragmentBackStack.isAnimationInProgress()) {
                    return;
                }
                if (currentCategory.getTitle().equals("Магазины")) {
                    MenuActivity.instance().showNatificationSubCategories(currentCategory.getId());
                }
            }

        });

            // The category with this title opens its subcategories on tap and shows the arrow,
            // with no switch, as a freshly inflated row does.
            if (!currentCategory.getTitle().equals("Магазины")) {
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
                // setOnClickListener makes the switch clickable again, undoing the
                // setClickable(false) left by a reused row of the title category.
                holder.select.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The update is sent as a new Categories that carries only the id and the
                        // toggled flag.
                        Categories param = new Categories();
                        param.setId(currentCategory.getId());
                        boolean flag;
                        if(notificationType == KEY_DISCOUNT){
                            flag = !currentCategory.isNotificationDiscount();
                            param.setNotificationDiscount(flag);
                            // Setting the flag on currentCategory as well keeps later redraws of
                            // this row in step with the stored value without reloading the list.
                            currentCategory.setNotificationDiscount(flag);
                            DataModelProxy.instance().setFlagLookForDiscount(false);
                        } else {
                            flag = !currentCategory.isNotificationEvent();
                            param.setNotificationEvent(flag);
                            currentCategory.setNotificationEvent(flag);
                            DataModelProxy.instance().setFlagLookForEvent(false);
                        }
                        DatabaseCommunication.getInstance(context).updateCategoryNotification(param);
                        // The image is updated directly here instead of redrawing the whole list.
                        if(flag){
                            holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.on_button));
                        } else {
                            holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.off_button));
                        }
                    }
                });
            } else {
                holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_right_arrow));
                holder.select.setOnClickListener(null);
                holder.select.setClickable(false);
            }
        } else if(itemType == CELL_TYPE_FAVORITE){
            CategoryHolder holder = (CategoryHolder) convertView.getTag();
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.fav_icon));
            holder.name.setText(context.getResources().getString(R.string.favorite));
            // The favorites row has no Categories object; its state lives in preferences, with one
            // value per notification type.
            final PreferencesCommunication pref = new PreferencesCommunication(context);
            boolean flag;
            if(notificationType == KEY_DISCOUNT){
                flag = pref.isNatificationFavoriteDiscount();
            } else {
                flag = pref.isNatificationFavoriteEvent();
            }
            if (flag) {
                holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.on_button));
            } else {
                holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.off_button));
            }
            holder.select.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    boolean flag;
                    if(notificationType == KEY_DISCOUNT){
                        flag = !pref.isNatificationFavoriteDiscount();
                        pref.setNatificationFavoriteDiscount(flag);
                        DataModelProxy.instance().setFlagLookForDiscount(false);
                    } else {
                        flag = !pref.isNatificationFavoriteEvent();
                        pref.setNatificationFavoriteEvent(flag);
                        DataModelProxy.instance().setFlagLookForEvent(false);
                    }
                    if(flag){
                        holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.on_button));
                    } else {
                        holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.off_button));
                    }
                }
            });

        } else if(itemType == CELL_TYPE_NEWS && notificationType == KEY_EVENT){
            CategoryHolder holder = (CategoryHolder) convertView.getTag();
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.news_icon));
            holder.name.setText(context.getResources().getString(R.string.news));
            final PreferencesCommunication pref = new PreferencesCommunication(context);
            if (pref.isNatificationNews()) {
                holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.on_button));
            } else {
                holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.off_button));
            }
            holder.select.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The new value is read back from preferences to pick the image, after which
                    // the event look-for flag is cleared.
                    pref.setNatificationNews(!pref.isNatificationNews());
                    if(pref.isNatificationNews()){
                        holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.on_button));
                    } else {
                        holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.off_button));
                    }
                    DataModelProxy.instance().setFlagLookForEvent(false);
                }
            });
        }
		return convertView;
	}

    public void setItems(List<Categories> items) {
            this.items = items;
    }

    private class CategoryHolder {
        TextView name;
        ImageView icon;
        ImageView select;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return: 3 kinds in event mode, and 2 in
        // discount mode, where the news row does not exist.
        return (notificationType == KEY_EVENT)?3:2;
    }

    // The favorite row follows the categories, then the news row
    @Override
    public int getItemViewType(int position) {
        if(items.size() == position) {
            return CELL_TYPE_FAVORITE;
        } else if (items.size()+1 == position){
            return CELL_TYPE_NEWS;
        } else {
            return CELL_TYPE_NORMAL;
        }
    }
}
