/*
 * Inflates the info screen and wires its only button. Each click builds a new
 * PreferencesCommunication, reads the location setting from it and passes the result to
 * MenuActivity's showMap. KEY is assigned after BaseFragment's onCreateView has run, so the value
 * left once the view exists is this screen's.
 */
package metropolis.packname.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import metropolis.packname.MenuActivity;
import metropolis.packname.R;
import metropolis.packname.proxy.PreferencesCommunication;

/**
 * Static mall info; the button opens an external map, with directions from the last known
 * location when the location setting is on.
 */
public class InfoViewFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		KEY = "KEY_LAYOUT_INFO";
		View v = inflater.inflate(R.layout.content_view_info, container, false);
		initContent(v);
		return v;
	}

	private void initContent(View v) {
		Button showMapBtn = (Button) v.findViewById(R.id.show_map);
		showMapBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The setting is read at click time rather than when the view is built, so a
				// change made while this screen is open still takes effect.
				MenuActivity.instance().showMap(new PreferencesCommunication(getActivity()).isLocation());
			}
		});
	}
}
