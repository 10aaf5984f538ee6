/*
 * Top-level notification list: the same two-tab discount/event layout as
 * NotificationSubcategoryViewFragment, but it uses NotificationDiscountAdapter and resets the
 * super category id to 0. initContent sets the id to 0 when the view is built, and each tab click
 * sets it to 0 again before reloading. The categories shown are therefore those that
 * DataModelProxy returns for parent 0. onResume restores the tab from MenuActivity's flag, where
 * true means discount.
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
import metropolis.packname.views.adapters.NotificationDiscountAdapter;

public class NotificationViewFragment extends BaseFragment {

	private ListView list;
	private View arrowDiscount;
	private View arrowEvent;

    protected boolean showCategories;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		KEY = "KEY_LAYOUT_NOTIFICATION";
		View v = inflater.inflate(R.layout.content_view_notification_list, container, false);
		initContent(v);
		return v;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		if (MenuActivity.instance().isFlagNotificationButton()) {
			showCategories(NotificationDiscountAdapter.KEY_DISCOUNT);
		} else {
			showCategories(NotificationDiscountAdapter.KEY_EVENT);
		}
	}
	
	private void initContent(View v) {
		LinearLayout btnDiscount = (LinearLayout) v.findViewById(R.id.btn_discount);
		arrowDiscount = v.findViewById(R.id.arrow_discount);
		btnDiscount.setOnClickListener(new DiscountOnClickListener());
		LinearLayout btnEvent = (LinearLayout) v.findViewById(R.id.btn_event);
		arrowEvent = v.findViewById(R.id.arrow_event);
		btnEvent.setOnClickListener(new EventOnClickListener());
		
		list = (ListView) v.findViewById(R.id.list_notification);
		// The id lives in DataModelProxy and is also read by NotificationSubcategoryViewFragment,
		// so setting 0 here makes this screen list parent 0 rather than whatever value was left
		// there.
		DataModelProxy.instance().setCurrentSuperCategoryId(0);
	}

	public void setShowCategories(boolean showCategories) {
		this.showCategories = showCategories;
	}

	/**
	 * Mostra la lista delle categorie disponibili
	 */
	public void showCategories(final int flagButton) {
		// Any flag other than KEY_EVENT shows the discount arrow.
		if (flagButton == NotificationDiscountAdapter.KEY_EVENT) {
			arrowDiscount.setVisibility(View.INVISIBLE);
			arrowEvent.setVisibility(View.VISIBLE);
		} else {
			arrowDiscount.setVisibility(View.VISIBLE);
			arrowEvent.setVisibility(View.INVISIBLE);
		}
		// The list returned now is shown at once; a later responseOk reruns this method with the
		// same tab and builds a new adapter from a fresh call.
		List<Categories> mCategories = DataModelProxy.instance().getCategoryByParentId(
				getActivity(), 
				DataModelProxy.instance().getCurrentSuperCategoryId(),
				new ResponseListener<List<Categories>>() {
	
					@Override
					public void responseOk(List<Categories> response) {
						NotificationViewFragment.this.showCategories(flagButton);
					}
					
					@Override
					public void responseFail(String error) {}
		});
		NotificationDiscountAdapter adapter = new NotificationDiscountAdapter(getActivity(), flagButton);
		adapter.setItems(mCategories);
		list.setAdapter(adapter);
		adapter.notifyDataSetInvalidated();
	}

	private class DiscountOnClickListener implements View.OnClickListener { 
		@Override 
		public void onClick(View v) { 
			// Reset before reloading because showCategories reads the parent id from
			// DataModelProxy, not from this fragment.
			DataModelProxy.instance().setCurrentSuperCategoryId(0);
			showCategories(NotificationDiscountAdapter.KEY_DISCOUNT);
			MenuActivity.instance().setFlagNotificationButton(true);
		} 
	}

	private class EventOnClickListener implements View.OnClickListener { 
		@Override 
		public void onClick(View v) { 
			DataModelProxy.instance().setCurrentSuperCategoryId(0);
			showCategories(NotificationDiscountAdapter.KEY_EVENT);
			MenuActivity.instance().setFlagNotificationButton(false);
		} 
	}
}
