/*
 * Lets the user browse shops either by category or as an alphabetical tenant list. MenuActivity's
 * shops-button flag chooses the mode, and the two header buttons flip it. The "type" argument set
 * by newInstance says whether this is plain browsing or choosing a route start or stop for the
 * map; in the map cases the search box is hidden and a start or end title is shown. Categories
 * come straight from DataModelProxy with a listener that rebuilds the list. Tenants load in an
 * AsyncTask behind a spinner dialog, and the items are handed to the adapter on the UI thread.
 */
package metropolis.packname.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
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
import metropolis.packname.data.Tenants;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.proxy.ResponseListener;
import metropolis.packname.views.adapters.AlphabeticalTenantAdapter;
import metropolis.packname.views.adapters.CategoriesAdapter;

public class CategoryViewFragment extends BaseFragment {

	/**
	 * Values of the "type" argument; any other value behaves like KEY_OPEN_CATEGORY in
	 * initContent.
	 */
	public static final int KEY_OPEN_CATEGORY 				= 0;
	public static final int KEY_ENTER_CATEGORY_FOR_MAP_START =1;
	public static final int KEY_ENTER_CATEGORY_FOR_MAP_STOP =2;
	private View arrowCategoryView;
	private View arrowAlphabeticalView;
	private ListView list;
	/**
	 * Set in onCreateView; used to open the search dialog and, cast to Activity, to post the
	 * tenant list back to the UI thread.
	 */
	private Context context;
	
	/**
	 * Kept in a field so the background task's runnable fills the adapter attached by the latest
	 * showAlphabeticalTenants call.
	 */
	private AlphabeticalTenantAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		context = getActivity();
		KEY = "KEY_LAYOUT_CATEGORIES_LIST";
		View v = inflater.inflate(R.layout.content_view_category_list,
				container, false);
		initContent(v);

		return v;
	}

	public int getType() {
		// Needs arguments to be present, as set by newInstance; a missing "type" key falls back to
		// KEY_OPEN_CATEGORY.
		return getArguments().getInt("type", KEY_OPEN_CATEGORY);
	}

	public static CategoryViewFragment newInstance(int type, boolean showCategories) {
		CategoryViewFragment myFragment = new CategoryViewFragment();

		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putBoolean("showCategories", showCategories);
		myFragment.setArguments(args);

		return myFragment;
	}

	private void initContent(View v) {
		// A clickable root takes the taps itself, so they do not reach views beneath this fragment
		// in the container.
		v.setClickable(true);
		LinearLayout btnCategoryView = (LinearLayout) v
				.findViewById(R.id.btn_categories_view);
		arrowCategoryView = v.findViewById(R.id.arrow_categories_view);
		btnCategoryView.setOnClickListener(new SuperCategoryOnClickListener());
		
		LinearLayout btnAlphabeticalView = (LinearLayout) v
				.findViewById(R.id.btn_alphabetical_view);
		arrowAlphabeticalView = v
				.findViewById(R.id.arrow_alphabetical_view);
		btnAlphabeticalView
				.setOnClickListener(new AlphabeticalCategoryOnClickListener());
		list = (ListView) v.findViewById(R.id.list_categories_view);
		
		TextView textSearch = (TextView) v.findViewById(R.id.search);
		LinearLayout tenantEnterTitle = (LinearLayout)v.findViewById(R.id.tenantEnterTitle);
		TextView enterWay = (TextView)v.findViewById(R.id.enterWay);

		textSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuActivity.instance().showDialog(context, MenuActivity.DIALOG_SEARCH_TENANTS_FROM_SHOP);

			}
		});
		// The start wording is the default; the stop type replaces it just below.
		enterWay.setText(String.format(getResources().getString(R.string.enter_way), String.format(getResources().getString(R.string.start_enter_way))));

		// Both map-picking types hide the search box and show the enter-way title instead.
		if(getType() == KEY_ENTER_CATEGORY_FOR_MAP_START || getType() == KEY_ENTER_CATEGORY_FOR_MAP_STOP)
		{
			if(getType()== KEY_ENTER_CATEGORY_FOR_MAP_STOP){
				enterWay.setText(String.format(getResources().getString(R.string.enter_way), String.format(getResources().getString(R.string.end_enter_way))));
			}
			textSearch.setVisibility(View.GONE);
			tenantEnterTitle.setVisibility(View.VISIBLE);
			
		}
		
		// The shops-button flag, held by MenuActivity, decides the opening mode, so the fragment
		// opens in the mode last selected.
		if (MenuActivity.instance().isFlagShopsButton()) {
			showCategories();
		} else {
			showAlphabeticalTenants();
		}
	}

	public void showCategories() {
		// The arrows mark which of the two header buttons is active.
		arrowCategoryView.setVisibility(View.VISIBLE);
		arrowAlphabeticalView.setVisibility(View.INVISIBLE);

		// the listener reloads the list once fresh data has arrived
		List<Categories> category = DataModelProxy.instance().getCategoryByParentId(
				getActivity(),
				DataModelProxy.instance().getCurrentSuperCategoryId(),
				new ResponseListener<List<Categories>>() {

					@Override
					public void responseFail(String error) {

					}

					@Override
					public void responseOk(List<Categories> response) {
						showCategories();
					}
				});
		if(getType() == KEY_ENTER_CATEGORY_FOR_MAP_START||getType() != KEY_ENTER_CATEGORY_FOR_MAP_STOP){
			
		}
		// A new adapter is built on each call, so no earlier category items carry over.
		CategoriesAdapter adapter = new CategoriesAdapter(getActivity(), CategoriesAdapter.KEY_SHOW_SUBCATEGORY);
		adapter.setItems(category);
		list.setAdapter(adapter);

		adapter.notifyDataSetInvalidated();
	}

	public void showAlphabeticalTenants() {
		arrowCategoryView.setVisibility(View.INVISIBLE);
		arrowAlphabeticalView.setVisibility(View.VISIBLE);
		// The new adapter is attached empty; the background task fills it later, and the spinner
		// covers the wait.
		adapter = new AlphabeticalTenantAdapter(this.getActivity());
		list.setAdapter(adapter);
		new AsyncTask<Void, Void, List<Tenants>>() {

			protected void onPreExecute() {
			
				// DIALOG_SPINNING_WHEEL is shown before loading starts. It is hidden on the UI thread once
				// the items are in, not in onPostExecute.
				MenuActivity.instance().showDialog(getActivity(), MenuActivity.DIALOG_SPINNING_WHEEL);
			};

			@Override
			protected void onPostExecute(List<Tenants> result) {
	
			}

			@Override
			protected List<Tenants> doInBackground(Void... params) {
				// Runs on the AsyncTask's worker thread; its listener starts a whole new
				// showAlphabeticalTenants pass, with a new adapter and task, when it reports
				// success.
				final List<Tenants> tenants = DataModelProxy.instance().getAllTenants(getActivity(),
						new ResponseListener<List<Tenants>>() {

							@Override
							public void responseFail(String error) {

							}

							@Override
							public void responseOk(List<Tenants> response) {
								showAlphabeticalTenants();
							}
						});
				// adapter is read from the field when this runs, so a newer call's adapter
				// receives the items. Both setItems and the invalidate run on the UI thread,
				// where the list reads the items.
				((Activity)context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						adapter.setItems(tenants);
						adapter.notifyDataSetInvalidated();
						
						MenuActivity.instance().hideDialog();
					}
				});
				// The result goes to onPostExecute, which does nothing; the UI update is the
				// runnable above.
				return tenants;
			}
		}.execute();
	}

	
	/**
	 * Switches to the alphabetical list, but only from category mode, so a repeated tap does not
	 * reload the list.
	 */
	private class AlphabeticalCategoryOnClickListener implements View.OnClickListener {

		
		public AlphabeticalCategoryOnClickListener(){
			super();
		}
		
		
		@Override
		public void onClick(View v) {
			if (MenuActivity.instance().isFlagShopsButton()) {
				MenuActivity.instance().setFlagShopsButton(false);
				showAlphabeticalTenants();
			}
		}

	}

	private class SuperCategoryOnClickListener implements View.OnClickListener {

		public SuperCategoryOnClickListener() {
			super();
		}

		@Override
		public void onClick(View v) {
			// Acts only from alphabetical mode; the super category id is set to 0 first, so
			// showCategories loads the children of id 0 rather than the category last opened.
			if (!MenuActivity.instance().isFlagShopsButton()) {
				DataModelProxy.instance().setCurrentSuperCategoryId(0);
				MenuActivity.instance().setFlagShopsButton(true);
				showCategories();
			}
		}
	}
}
