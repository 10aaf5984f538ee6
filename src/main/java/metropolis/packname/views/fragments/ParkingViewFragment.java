/*
 * Shows the saved parking place. setValue reads the number and a country index from
 * PreferencesCommunication, shows the number, looks up the country name in
 * EnterParkingViewFragment.countriesArray and colors the background by the same index. The button
 * opens the parking entry screen through MenuActivity, but only when FragmentBackStack is not in a
 * transition.
 */
package metropolis.packname.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import metropolis.packname.MenuActivity;
import metropolis.packname.R;
import metropolis.packname.proxy.PreferencesCommunication;

public class ParkingViewFragment extends BaseFragment {
	
	private TextView numberView;
	private TextView countryView;
	private LinearLayout parkingColor;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		KEY = "KEY_LAYOUT_PARKING";
		View v = inflater.inflate(R.layout.content_view_parking, container, false);
		initContent(v);
		return v;
    }
	
	private void initContent(View v) {
		parkingColor = (LinearLayout) v.findViewById(R.id.parking_background);
		numberView = (TextView) v.findViewById(R.id.parking_number);
		countryView = (TextView) v.findViewById(R.id.parking_country);
		Button enterPlaceBtn = (Button) v.findViewById(R.id.parking_place_btn);
		enterPlaceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the shared FragmentBackStack lock, so a tap during a slide does not start
				// another navigation.
				if (!FragmentBackStack.isAnimationInProgress()) {
					MenuActivity.instance().showEnterParking();
				}
			}
		});
		
		setValue();
	}
	
	
	/**
	 * Reads preferences on every call, so calling it again refreshes the shown place; the views
	 * must already be set by initContent.
	 */
	public void setValue() {
		PreferencesCommunication pref = new PreferencesCommunication(getActivity());
		String number = pref.getParkingNumber();
		// The stored id is used directly as an array index, so it must lie within countriesArray.
		// Example: id 2 gives countriesArray[2] and, below, the green background.
		String country = EnterParkingViewFragment.countriesArray[pref.getParkingCountryId()];
		int colorKey = pref.getParkingCountryId();
		
		numberView.setText(number);
		countryView.setText(country);
		
		// Ids 0 to 10 each map to one color; any other id leaves color at 0, which is fully
		// transparent in Android's ARGB format, so no background color shows.
		int color = 0;
		switch(colorKey){
			case 0: color = getResources().getColor(R.color.blue); break;
			case 1: color = getResources().getColor(R.color.orange); break;
			case 2: color = getResources().getColor(R.color.green); break;
			case 3: color = getResources().getColor(R.color.violet); break;
			case 4: color = getResources().getColor(R.color.red); break;
			case 5: color = getResources().getColor(R.color.lightBlue); break;
			case 6: color = getResources().getColor(R.color.yellow); break;
			case 7: color = getResources().getColor(R.color.lightGreen); break;
			case 8: color = getResources().getColor(R.color.lightViolet); break;
			case 9: color = getResources().getColor(R.color.darkGreen); break;
			case 10: color = getResources().getColor(R.color.darkYellow); break;
					
		}
		parkingColor.setBackgroundColor(color);
	}
}
