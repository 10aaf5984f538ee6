/*
 * Lists the tenants of the current subcategory, sorted by title, with a search field that opens a
 * tenant search dialog. showTenants builds a fresh adapter and fills it with tenants for
 * DataModelProxy's current subcategory id. What a row tap does depends on two flags in
 * DataModelProxy: when a route start or end is being chosen, a tenant with a nonzero floor is
 * stored as the start or stop, that flag is cleared and the map is shown; with neither flag set,
 * the tenant detail view opens.
 */
package metropolis.packname.views.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import metropolis.packname.MenuActivity;
import metropolis.packname.R;
import metropolis.packname.data.Tenants;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.util.Utils;
import metropolis.packname.views.MapView;

public class TenantsListViewFragment extends BaseFragment {
	private ListView list;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Fixed layout key for this screen, unlike TenantViewFragment, which takes it from
		// arguments.
		KEY = "KEY_LAYOUT_TENANTS_LIST";
		final View view = inflater.inflate(R.layout.content_view_subcategory_list, container, false);
		initContent(view);
		return view;
	}

	private void initContent(final View v) {
		list = (ListView) v.findViewById(R.id.list_categories_view);
		TextView textSearch = (TextView) v.findViewById(R.id.search);
		textSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MenuActivity.instance().showDialog(getActivity(), MenuActivity.DIALOG_SEARCH_TENANTS_FROM_SHOP);
			}
		});
		showTenants();
	}

	public void showTenants() {
		// A new adapter on each call replaces any previous one, so calling this again reloads the
		// list from the current subcategory id.
		final TenantsAdapter adapter = new TenantsAdapter();
		list.setAdapter(adapter);
		// setItems sorts the passed list in place and keeps that same list as its data.
		adapter.setItems(DataModelProxy.instance().getTenantsByCategoryId(getActivity(),
				DataModelProxy.instance().getCurrentSubCategoryId()));
		adapter.notifyDataSetInvalidated();
	}

	private class TenantsAdapter extends BaseAdapter {
		private static final String TAG = "TenantsAdapter";
		private List<Tenants> items = new ArrayList<Tenants>();

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(final int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return items.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// Rows are inflated only when no recycled view is given; the holder in the tag avoids
			// repeated findViewById calls.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.cell_category_view, null);
				final TenantsHolder holder = new TenantsHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.cell_category_icon);
				holder.name = (TextView) convertView.findViewById(R.id.cell_category_name);
				convertView.setTag(holder);
			}
			TenantsHolder holder = (TenantsHolder) convertView.getTag();
			final Tenants currentTenant = (Tenants) getItem(position);
			final ImageLoader imageLoader = new ImageLoader(getActivity());
			// The row icon is the icon of the tenant's category, not the tenant's own logo.
			imageLoader.DisplayImage(DataModelProxy.instance()
						.getCategoryById(getActivity(), currentTenant.getCategory_id())
						.getIcon(), holder.icon);
			holder.name.setText(currentTenant.getTitle());
			// The listener is replaced on every bind so a recycled row always acts on the tenant
			// now shown in it.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!FragmentBackStack.isAnimationInProgress()) {
						// The start-node flag is checked first, so if both flags are set the tap
						// picks a start node.
						if (DataModelProxy.instance().isReturnTenantToMapAsStartNode()) {
							boolean showMap = true;
							// A null or empty location, or a floor of 0, makes the tap do nothing
							// and leaves the flag set, so the user can pick another tenant.
							if (currentTenant.getLocation() != null && currentTenant.getLocation().length() > 0) {
								String shapeId = Utils.encodeShapeId(String.valueOf(currentTenant.getLocation()));
								if (MapView.getFloorFromShape(shapeId) == 0) {
									showMap = false;
								}
							} else {
								showMap = false;
							}
							if (showMap) {
								MenuActivity.instance().setShowTenant(MapViewLayoutFragment.KEY_SHOW_TENANT_WITH_BUTTON);
								DataModelProxy.instance().setCurrentTenantLocation(currentTenant.getLocation());
								DataModelProxy.instance().setCurrentTenantStart(currentTenant);
								// Clearing the flag makes later taps open tenant details again
								// instead of picking a route node.
								DataModelProxy.instance().setReturnTenantToMapAsStartNode(false);
								MenuActivity.instance().showMap();								
							}
						} else if (DataModelProxy.instance().isReturnTenantToMapAsEndNode()) {
							boolean showMap = true;
							if (currentTenant.getLocation() != null && currentTenant.getLocation().length() > 0) {
								String shapeId = Utils.encodeShapeId(String.valueOf(currentTenant.getLocation()));
								if (MapView.getFloorFromShape(shapeId) == 0) {
									showMap = false;
								}
							} else {
								showMap = false;
							}
							if (showMap) {
								MenuActivity.instance().setShowTenant(MapViewLayoutFragment.KEY_SHOW_TENANT_WITH_BUTTON);
								DataModelProxy.instance().setCurrentTenantLocation(currentTenant.getLocation());
								DataModelProxy.instance().setCurrentTenantStop(currentTenant);
								// Mirrors the start branch, but stores the tenant as the route
								// stop and clears the end-node flag.
								DataModelProxy.instance().setReturnTenantToMapAsEndNode(false);
								MenuActivity.instance().showMap();								
							}
						} else {
							MenuActivity.instance().showTenantFromTenantslListView(currentTenant.getId());
							Log.d(TAG, "Show tenant FromTenantslListView, tenant_id=" + currentTenant.getId());
						}
					}
				}
			});
			return convertView;
		}

		/**
		 * Sorts the caller's list in place, comparing titles after removing every character that
		 * is not a letter, digit or underscore and lowercasing; e.g. "H&M" becomes "hm", placing
		 * it after "Hall" and before "Hub". Titles must be non-null.
		 */
		public void setItems(List<Tenants> items) {
			Collections.sort(items, new Comparator<Tenants>() {
				@Override
				public int compare(Tenants lhs, Tenants rhs) {
					return lhs.getTitle().replaceAll("[^\\p{L}\\p{N}_]", "").toLowerCase()
							.compareTo(rhs.getTitle().replaceAll("[^\\p{L}\\p{N}_]", "").toLowerCase());
				}
			});
			this.items = items;
		}

		private class TenantsHolder {
			ImageView icon;
			TextView name;
		}
	}
}
