/*
 * Shows the size-table screen: after BaseFragment's onCreateView it only sets this screen's KEY
 * and returns the inflated layout, with no listeners or state of its own.
 */
package metropolis.packname.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import metropolis.packname.R;

/**
 * A static screen: the size table picture is set in the layout itself.
 */
public class TableSizeViewFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		KEY = "KEY_LAYOUT_TABLE_SIZE";
		return inflater.inflate(R.layout.content_view_table_sizes, container, false);
	}
}
