/*
 * Lists the child categories of the super category id held in DataModelProxy, for either discounts
 * or events, chosen by a two-tab header. onResume picks the tab from the flag kept in
 * MenuActivity, and each tab click reloads the list and then stores the new choice there.
 * showCategories moves the arrow and fills the list with the categories returned at once. It also
 * passes a listener whose success callback reruns it with the same tab. This screen does not reset
 * the super category id, so it shows the children of whatever parent is set when it opens.
 */
package metropolis.packname.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import metropolis.packname.MenuActivity;
import metropolis.packname.R;
import metropolis.packname.data.Categories;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.proxy.ResponseListener;
import metropolis.packname.views.adapters.NotificationSubcategoryAdapter;

public class NotificationSubcategoryViewFragment extends BaseFragment {

	private ListView list;
	private View arrowDiscount;
	private View arrowEvent;

    protected boolean showCategories;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		KEY = "KEY_LAYOUT_NOTIFICATION_SUBCATEGORIES";
		View v = inflater.inflate(R.layout.content_view_notification_list, container, false);
		initContent(v);
		return v;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// The last tab choice is kept in MenuActivity, so coming back restores it: true means
		// KEY_DISCOUNT, false means KEY_EVENT.
		if (MenuActivity.instance().isFlagNotificationButton()) {
			showCategories(NotificationSubcategoryAdapter.KEY_DISCOUNT);
		} else {
			showCategories(NotificationSubcategoryAdapter.KEY_EVENT);
		}
	}
	
	/**
	 * Only finds views and attaches listeners; the list is first filled in onResume, which runs
	 * after onCreateView.
	 */
	private void initContent(View v) {
		LinearLayout btnDiscount = (LinearLayout) v.findViewById(R.id.btn_discount);
		arrowDiscount = v.findViewById(R.id.arrow_discount);
		btnDiscount.setOnClickListener(new DiscountOnClickListener());
		LinearLayout btnEvent = (LinearLayout) v.findViewById(R.id.btn_event);
		arrowEvent = v.findViewById(R.id.arrow_event);
		btnEvent.setOnClickListener(new EventOnClickListener());
		
		list = (ListView) v.findViewById(R.id.list_notification);
	}

	public void setShowCategories(boolean showCategories) {
		this.showCategories = showCategories;
	}

	/**
	 * Mostra la lista delle categorie disponibili
	 */
	public void showCategories(final int flagButton) {
		// KEY_EVENT puts the arrow under the event button; any other value puts it under the
		// discount button.
		if (flagButton == NotificationSubcategoryAdapter.KEY_EVENT) {
			arrowDiscount.setVisibility(View.INVISIBLE);
			arrowEvent.setVisibility(View.VISIBLE);
		} else {
			arrowDiscount.setVisibility(View.VISIBLE);
			arrowEvent.setVisibility(View.INVISIBLE);
		}
		// The returned list is used right away; if DataModelProxy later calls responseOk, the
		// whole method runs again with the same flagButton and replaces this adapter with one
		// built from a fresh call.
		List<Categories> mCategories = DataModelProxy.instance().getCategoryByParentId(
				getActivity(), 
				DataModelProxy.instance().getCurrentSuperCategoryId(),
				new ResponseListener<List<Categories>>() {
	
					@Override
					public void responseOk(List<Categories> response) {
						NotificationSubcategoryViewFragment.this.showCategories(flagButton);
					}
					
					// A failure leaves the list as it was just filled from the returned value.
					@Override
					public void responseFail(String error) {}
		});
		NotificationSubcategoryAdapter adapter = new NotificationSubcategoryAdapter(getActivity(), flagButton);
		adapter.setItems(mCategories);
		list.setAdapter(adapter);
		adapter.notifyDataSetInvalidated();
	}

	private class DiscountOnClickListener implements View.OnClickListener { 
		@Override 
		public void onClick(View v) { 
			// The list is refreshed before the choice is stored, so MenuActivity's flag matters
			// only on the next onResume.
			showCategories(NotificationSubcategoryAdapter.KEY_DISCOUNT);
			MenuActivity.instance().setFlagNotificationButton(true);
		} 
	}

	private class EventOnClickListener implements View.OnClickListener { 
		@Override 
		public void onClick(View v) { 
			showCategories(NotificationSubcategoryAdapter.KEY_EVENT);
			MenuActivity.instance().setFlagNotificationButton(false);
		} 
	}
}
