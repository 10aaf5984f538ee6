/*
 * Lists the subcategories of the current super-category from DataModelProxy in a
 * CategoriesAdapter. The header changes with the type argument passed to newInstance. onCreateView
 * inflates the layout, and initContent sets the header and the search link before calling
 * showSubCategories. showSubCategories shows the list returned at once and runs again when the
 * request's listener reports success.
 */
package metropolis.packname.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import metropolis.packname.MenuActivity;
import metropolis.packname.R;
import metropolis.packname.data.Categories;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.proxy.ResponseListener;
import metropolis.packname.views.adapters.CategoriesAdapter;

public class SubcategoryViewFragment extends BaseFragment {

	// ===========
	// == Views ==
	// ===========
	protected ListView list;

	// ============
	// == Method ==
	// ============

	@Override
	public View onCreateView(
			final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// Call super class
		super.onCreateView(inflater, container, savedInstanceState);
		KEY = "KEY_LAYOUT_SUBCATEGORIES_LIST";

		// ----------------------
		// -- main content view --
		// ----------------------

		final View view = inflater.inflate(R.layout.content_view_subcategory_list, container, false);
		initContent(view);

		return view;
	}

	/**
	 * Reads the type stored by newInstance, defaulting to 0. A fragment built without newInstance
	 * has no arguments bundle to read.
	 */
	public int getType() {
		return this.getArguments().getInt("type", 0);
	}

	/**
	 * The type is kept in the arguments bundle so it travels with the fragment's saved state.
	 */
	public static SubcategoryViewFragment newInstance(int type) {
		SubcategoryViewFragment fragment = new SubcategoryViewFragment();

		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);

		return fragment;
	}

	private void initContent(final View v) {
		
		// Found
		list = (ListView) v.findViewById(R.id.list_categories_view);
		TextView searchTitle = (TextView) v.findViewById(R.id.search);
		LinearLayout tenantEnterTitle = (LinearLayout) v.findViewById(R.id.tenantEnterTitle);
		TextView enterTitle = (TextView) v.findViewById(R.id.enterWay);
		
		// Defaults the header to the start_enter_way text inserted into enter_way; type 2 replaces
		// it below.
		enterTitle.setText(String.format(getResources().getString(R.string.enter_way), 
				String.format(getResources().getString(R.string.start_enter_way))));
		
		// Types 1 and 2 hide the search link and show the enter-way header. Type 2 uses the
		// end_enter_way text, type 1 keeps the start text, and any other type keeps the search
		// link.
		if (getType() == 1 || getType() == 2) {
			
			if (getType() == 2)
				enterTitle.setText(String.format(getResources().getString(R.string.enter_way), 
						String.format(getResources().getString(R.string.end_enter_way))));

			searchTitle.setVisibility(View.GONE);
			tenantEnterTitle.setVisibility(View.VISIBLE);
		}

		searchTitle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				MenuActivity.instance().showDialog(getActivity(), MenuActivity.DIALOG_SEARCH_TENANTS_FROM_SHOP);
			}

		});

		showSubCategories();
	}

	/**
	 * The list returned by the call is shown immediately. When the listener reports success, this
	 * method runs again, asks again and builds a new adapter; a failure keeps the current list.
	 */
	public void showSubCategories() {
		List<Categories> category = DataModelProxy.instance()
				.getCategoryByParentId(getActivity(),
						DataModelProxy.instance().getCurrentSuperCategoryId(),
						new ResponseListener<List<Categories>>() {

							@Override
							public void responseOk(List<Categories> response) {
								showSubCategories();
							}

							@Override
							public void responseFail(String error) {
							}
						});

		// A new adapter in KEY_SHOW_TENANTS_LIST mode is built on each call and replaces the
		// previous one.
		CategoriesAdapter adapter = new CategoriesAdapter(getActivity(), CategoriesAdapter.KEY_SHOW_TENANTS_LIST);
		adapter.setItems(category);
		list.setAdapter(adapter);
		adapter.notifyDataSetInvalidated();
	}


}
