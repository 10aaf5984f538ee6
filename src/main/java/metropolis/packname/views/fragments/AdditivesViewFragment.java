/*
 * Lists additive groups, reusing the labels layout with its title changed to additives. On
 * creation the list view is looked up, then showAdditive attaches an AdditivesAdapter and fills it
 * with the groups from DataModelProxy.getAdditives.
 */
package metropolis.packname.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import metropolis.packname.R;
import metropolis.packname.data.GroupList;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.views.adapters.AdditivesAdapter;

public class AdditivesViewFragment extends BaseFragment {

	private ListView list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		KEY = "KEY_LAYOUT_SUPPLEMENTS";

		View v = inflater.inflate(R.layout.content_view_labels, container, false);
		initContent(v);

		return v;
	}

	private void initContent(View v) {
		((TextView) v.findViewById(R.id.labels_title)).setText(R.string.additives);

		list = (ListView) v.findViewById(R.id.list);

        // Must run after list is assigned, because showAdditive attaches the adapter to it.
        showAdditive();
	}

	public void showAdditive() {
		// A new adapter is created on each call and attached before it has items; setItems
		// followed by the invalidate makes the list redraw with the groups.
		AdditivesAdapter adapter = new AdditivesAdapter(this.getActivity());
		list.setAdapter(adapter);

		GroupList groupList = DataModelProxy.instance().getAdditives(getActivity());
		adapter.setItems(groupList.getGroup());

		adapter.notifyDataSetInvalidated();
	}
}
