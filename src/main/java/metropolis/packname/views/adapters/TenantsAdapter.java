/*
 * Shows tenants as rows with their title and the icon of their category, which is looked up
 * through DataModelProxy by the tenant's category id. Tapping a row opens that tenant through
 * MenuActivity unless a fragment animation is running. setItems replaces the list that getCount,
 * getItem and getView read.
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
import metropolis.packname.data.Tenants;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.views.fragments.FragmentBackStack;

public class TenantsAdapter extends BaseAdapter {

	private List<Tenants> items = new ArrayList<Tenants>();
    private ImageLoader imageLoader;
	private Context context;

	public TenantsAdapter( Context context) {
		this.context = context;
        imageLoader = new ImageLoader(context);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		Tenants tenant = (Tenants) getItem(position);
		// Rows report the tenant's own id.
		return tenant.getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = View.inflate(context, R.layout.cell_category_view, null);
			TenantsHolder holder = new TenantsHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.cell_category_icon);
			holder.name = (TextView) convertView.findViewById(R.id.cell_category_name);
			convertView.setTag(holder);
		}
		TenantsHolder holder = (TenantsHolder) convertView.getTag();
		final Tenants currentTenant = (Tenants) getItem(position);
		// The icon comes from the tenant's category, so tenants of the same category show the same
		// image.
		imageLoader.DisplayImage(DataModelProxy.instance().getCategoryById(context, currentTenant.getCategory_id()).getIcon(), holder.icon);
			
		holder.name.setText(currentTenant.getTitle());
		// The listener is replaced on every bind so that a reused row opens the tenant it now
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
                if (FragmentBackStack.isAnimationInProgress()){
                    return;
                }
                MenuActivity.instance().showTenantFromTenantslListView(currentTenant.getId());
			}
		});
		return convertView;
	}
	
	public void setItems(List<Tenants> newTenants) {
		// Swaps the list reference only; the adapter does not notify the list itself.
		this.items = newTenants;
		}
	
	private class TenantsHolder {
		TextView name;
		ImageView icon;
	}
}
