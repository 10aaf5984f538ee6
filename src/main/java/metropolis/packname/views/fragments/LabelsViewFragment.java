/*
 * Shows labels in a list: onCreateView inflates the layout and keeps the ListView, then showLabels
 * fills it with the markers that DataModelProxy.getLabels returns.
 */
package metropolis.packname.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import metropolis.packname.R;
import metropolis.packname.data.MarkerList;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.views.adapters.LabelAdapter;

public class LabelsViewFragment extends BaseFragment {
	private ListView list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		KEY = "KEY_LAYOUT_LABELS";
		View v = inflater.inflate(R.layout.content_view_labels, container, false);
		initContent(v);
		return v;
    }
	
	private void initContent(View v) {
		list = (ListView) v.findViewById(R.id.list);
		showLabels();
	}
	
	/**
	 * Can be called again to refresh. Each call builds a new adapter instead of updating the old
	 * one. list must already have been set by initContent.
	 */
	public void showLabels() {
		LabelAdapter adapter = new LabelAdapter(getActivity());
		list.setAdapter(adapter);
		MarkerList markerList = DataModelProxy.instance().getLabels(getActivity());
		adapter.setItems(markerList.getMarkers());
		adapter.notifyDataSetInvalidated();
	}
}
