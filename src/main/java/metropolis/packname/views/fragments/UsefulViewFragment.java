/*
 * Shows a list menu whose entries come from the useful_menu string array resource, displayed
 * through UsefulBaseAdapter, and sets KEY to "KEY_LAYOUT_USEFUL_LIST" before inflating.
 */
package metropolis.packname.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import metropolis.packname.R;
import metropolis.packname.views.adapters.UsefulBaseAdapter;

public class UsefulViewFragment extends BaseFragment {

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		KEY = "KEY_LAYOUT_USEFUL_LIST";
		final View view = inflater.inflate(R.layout.content_view_useful_menu, container, false);
		initContent(view);
		return view;
	}

	private void initContent(final View v) {
		ListView listViewMenu = (ListView) v.findViewById(R.id.list);
		// The menu entries come from resources, so changing the list means editing the array, not
		// this code.
		String[] menuItems = getResources().getStringArray(R.array.useful_menu);
		UsefulBaseAdapter adapter = new UsefulBaseAdapter(getActivity(), menuItems);
		listViewMenu.setAdapter(adapter);
	}
}
