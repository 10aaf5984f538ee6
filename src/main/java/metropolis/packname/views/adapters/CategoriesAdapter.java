/*
 * Shows categories as icon-and-title rows sorted by a normalized title, and routes a click through
 * MenuActivity according to the mode fixed at construction. setItems sorts the given list in place
 * and keeps that same list as the backing data. getView inflates a single row layout, caches its
 * views in a CategoryHolder tag, reloads the icon through ImageLoader and rebinds the click
 * listener on every call.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import metropolis.packname.MenuActivity;
import metropolis.packname.R;
import metropolis.packname.data.Categories;
import metropolis.packname.views.fragments.FragmentBackStack;

/**
 * The mode passed in, one of the KEY_SHOW_ values, decides only what a click opens.
 */
public class CategoriesAdapter extends BaseAdapter {

    public static final int KEY_SHOW_SUBCATEGORY = 0;
    public static final int KEY_SHOW_TENANTS_LIST = 1;
    public static final int KEY_SHOW_TENANT_LIST = 2;
    public static final int KEY_SHOW_SUBCATEGORY_FOR_MAP_START = 3;
    public static final int KEY_SHOW_SUBCATEGORY_FOR_MAP_STOP = 4;

    private static final String TAG = "CategoriesAdapter";

    private List<Categories> items = new ArrayList<Categories>();
    private Context context;
    private int mode;
    private ImageLoader imageLoader;

    boolean flagInvalidate = true;

    public CategoriesAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        flagInvalidate=true;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.cell_category_view, null);
            CategoryHolder holder = new CategoryHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.cell_category_icon);
            holder.name = (TextView) convertView.findViewById(R.id.cell_category_name);


            convertView.setTag(holder);
        }

        //holder and set custom items
        final  Categories currentCategory = (Categories) getItem(position);
        // A new listener on each bind captures the category now at this position, so recycled rows
        // open the right entry.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   // Clicks are dropped while a fragment transition animation runs.
                   if (!FragmentBackStack.isAnimationInProgress()) {
                       // In the three subcategory modes, only the category whose title equals that
                       // exact literal opens subcategories; every other category goes straight to
                       // its tenants list.
                       if (mode == KEY_SHOW_SUBCATEGORY || mode == KEY_SHOW_SUBCATEGORY_FOR_MAP_START || mode == KEY_SHOW_SUBCATEGORY_FOR_MAP_STOP) {
                           if (currentCategory.getTitle().equals("Магазины")) {
                               if (mode == KEY_SHOW_SUBCATEGORY) {

                                   // The second argument is 0, 1 or 2 for the plain, map-start and
                                   // map-stop modes respectively.
                                   MenuActivity.instance().showSubCategories(currentCategory.getId(),0);
                               }
                               else
                               if (mode == KEY_SHOW_SUBCATEGORY_FOR_MAP_START) {

                                   MenuActivity.instance().showSubCategories(currentCategory.getId(),1);
                               }
                               else {

                                   MenuActivity.instance().showSubCategories(currentCategory.getId(),2);
                               }
                           } else {
                               MenuActivity.instance().showTenantsList(currentCategory.getId());
                           }
                       } else if (mode == KEY_SHOW_TENANTS_LIST) {
                           MenuActivity.instance().showTenantsList(currentCategory.getId());
                       } else {
                           MenuActivity.instance().showTenantList(currentCategory.getId());
                       }
                   }
            }
        });

        CategoryHolder holder = (CategoryHolder) convertView.getTag();

        // The icon is requested again on every bind, so a recycled row is given the current
        // category's url.
        imageLoader.DisplayImage(currentCategory.getIcon(), holder.icon);
        holder.name.setText(currentCategory.getTitle());
        Log.d(TAG, "" + currentCategory.getParent());

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Returns the parent id, so sibling categories share one id; a null parent throws when it
        // is unboxed through intValue.
        return ((Categories) getItem(position)).getParent().intValue();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void setItems(List<Categories> items) {

        // Sorts the caller's list in place using only letters, digits and '_' in lower case, so
        // "Кафе & бары" sorts as "кафебары".
        Collections.sort(items, new Comparator<Categories>() {
            @Override
            public int compare(Categories lhs, Categories rhs) {
                return lhs.getTitle().replaceAll("[^\\p{L}\\p{N}_]", "").toLowerCase().compareTo(rhs.getTitle().replaceAll("[^\\p{L}\\p{N}_]", "").toLowerCase());
            }
        });

        // The sorted list is kept by reference and notifyDataSetChanged is not called here, so the
        // caller must trigger the refresh.
        this.items = items;
    }

    private class CategoryHolder {
        ImageView icon;
        TextView name;
    }
}
