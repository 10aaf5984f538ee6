/*
 * Shows the favorite tenants that belong to the current subcategory. It reuses the subcategory
 * list layout, with the search link hidden and the favorites title shown.
 */
package metropolis.packname.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import metropolis.packname.R;
import metropolis.packname.core.DatabaseCommunication;
import metropolis.packname.data.Tenants;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.views.adapters.TenantsAdapter;

public class TenantListViewFragment extends BaseFragment {

	// ===========
	// == Views ==
	// ===========
	private ListView list;

	// ============
	// == Method ==
	// ============

	@Override
	public View onCreateView(
			final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// Call super class
		super.onCreateView(inflater, container, savedInstanceState);
		KEY = "KEY_LAYOUT_TENANT_LIST";

		// ----------------------
		// -- main content view --
		// ----------------------

		final View view = inflater.inflate(R.layout.content_view_subcategory_list, container, false);
		initContent(view);

		return view;
	}

	private void initContent(final View v) {
		// Found
		list = (ListView) v.findViewById(R.id.list_categories_view);
		TextView searchTitle = (TextView) v.findViewById(R.id.search);
		TextView favoriteTitle = (TextView) v.findViewById(R.id.favorite_title);
		searchTitle.setVisibility(View.GONE);
		favoriteTitle.setVisibility(View.VISIBLE);

		showTenant();
	}

	/**
	 * Asks the database for tenants matching a parameter object with favorite set, then keeps only
	 * those whose category id equals DataModelProxy's current subcategory id.
	 */
	public void showTenant() {
		TenantsAdapter adapter = new TenantsAdapter(getActivity());
		// The adapter is attached before it has items and is filled at the end by setItems.
		list.setAdapter(adapter);

		Tenants param = new Tenants();
		param.setFavorite(true);
		List<Tenants> tenants = DatabaseCommunication.getInstance(
				getActivity()).getTenantList(param);
		List<Tenants> newTenants = new ArrayList<Tenants>();

		// Keep only favorites of the current subcategory
		for (int i = 0; i < tenants.size(); i++)
		{
			Tenants tenant = tenants.get(i);
			// The current subcategory id is compared as a number. With none matching, the list is
			// empty and only the favorites title shows.
			if (tenant.getCategory_id() == DataModelProxy.instance().getCurrentSubCategoryId()) 
			{
				newTenants.add(tenant);
			}
		}

		adapter.setItems(newTenants);
		adapter.notifyDataSetInvalidated();
	}
}
