/*
 * Lets the user record a parking spot as a four-digit number and one of eleven zones, each with
 * its own colour. Four cyclic digit wheels and one cyclic zone wheel share one scroll listener.
 * When any scroll ends, setValue rebuilds the number text, background colour and zone name from
 * the wheels' positions. updateViews fills the wheels and restores their positions from
 * PreferencesCommunication. The save button and the colour panel both write the current zone index
 * and number back to preferences and then return to the last screen.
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
import metropolis.packname.widget.wheel.OnWheelScrollListener;
import metropolis.packname.widget.wheel.WheelView;
import metropolis.packname.widget.wheel.adapters.AbstractWheelTextAdapter;
import metropolis.packname.widget.wheel.adapters.ArrayWheelAdapter;
import metropolis.packname.widget.wheel.adapters.CustomLayoutWheelAdapter;

public class EnterParkingViewFragment extends BaseFragment implements
    View.OnClickListener {
  private LinearLayout parkingColor;
  private TextView number;
  private TextView country;
  private PreferencesCommunication pref;
  
  private WheelView thouWheel;
  private WheelView hunWheel;
  private WheelView countryWheel;
  private WheelView decWheel;
  private WheelView edWheel;
  
  protected LinearLayout wheelLayout;
  
  protected TextView location;
  protected Button next;
  protected String locationId;
  protected String locId;
  
  /**
   * Zone names for the zone wheel. An item's index is also the colour key in setValue and the
   * country id saved in preferences, so this order must stay in step with the eleven cases there.
   */
  public static final String countriesArray[] = new String[] {

      "НЬЮ-ЙОРК", "ЛОНДОН", "ПАРИЖ", "РИМ", "БЕРЛИН", "СТАМБУЛ",
      "НЬЮ-ДЕЛИ", "АСТАНА", "МОСКВА", "КАИР", "СИДНЕЙ"    
      };

  
  // Wheel scrolled listener
  OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
      // Digit wheels mark their current item as soon as they start moving; the zone wheel is left
      // out here and gets setHighlightCenter(true) in initContent instead.
      public void onScrollingStarted(WheelView wheel) {
        if( wheel != countryWheel ){
          setColorCurrentItem(wheel);
        }
      }

      @Override
      public void onScrollingFinished(WheelView wheel) {
        // isAdded guards setValue, which calls getResources and would throw if the fragment were
        // detached while a scroll finishes. A finished scroll on any wheel refreshes the whole
        // display from the zone wheel's current index.
        if( isAdded() ){
          setValue(countryWheel.getCurrentItem());
        if( wheel != countryWheel ){
            setColorCurrentItem(wheel);
          }
        }
      }
  };

  public View onCreateView(final LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    KEY = "KEY_LAYOUT_ENTER_PARKING";
    View v = inflater.inflate(R.layout.enter_place_parking, container, false);
    initContent(v);

    return v;
  }

  private void initContent(View v) {
    // findViewById
    wheelLayout = (LinearLayout) v.findViewById(R.id.wheelLayout);
    thouWheel = (WheelView) v.findViewById(R.id.wheelThousend);
    hunWheel = (WheelView) v.findViewById(R.id.wheelHundred);
    countryWheel = (WheelView) v.findViewById(R.id.wheelCountry);
    countryWheel.setHighlightCenter(true);
    decWheel = (WheelView) v.findViewById(R.id.wheelDec);
    edWheel = (WheelView) v.findViewById(R.id.wheelEd);
    parkingColor = (LinearLayout) v.findViewById(R.id.parking_background);
    // Tapping the colour panel saves exactly as the save button does, because onClick does not
    // check which view was clicked.
    parkingColor.setOnClickListener(this);
    number = (TextView) v.findViewById(R.id.parking_number);
    country = (TextView) v.findViewById(R.id.parking_country);

    Button enterPlaceBtn = (Button) v.findViewById(R.id.parking_save_place);
    enterPlaceBtn.setOnClickListener(this);
    
    updateViews();
  }

  /**
   * Tells the wheel's text adapter which index is current, invalidates that item's view, and
   * redraws the wheel so the adapter can style the current item. The adapter must be an
   * AbstractWheelTextAdapter, which holds for the ArrayWheelAdapters set in updateViews.
   */
  public void setColorCurrentItem(WheelView wheel) {
    AbstractWheelTextAdapter adapter = (AbstractWheelTextAdapter) wheel.getViewAdapter();
    adapter.setCurentItem(wheel.getCurrentItem());
    adapter.getItem(wheel.getCurrentItem(), wheel.getRecycling().getEmptyItem(), wheel.getItemsLayout()).invalidate();
    wheel.invalidateWheel(true);
  }
  
  /**
   * Updates views
   */
  protected void updateViews() {

    // Each digit wheel uses numArray, so a wheel's item index equals the digit it shows.
    thouWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), numArray, -1));
    thouWheel.addScrollingListener(scrolledListener);
    thouWheel.setCyclic(true);

    hunWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), numArray, -1));
    hunWheel.addScrollingListener(scrolledListener);
    hunWheel.setCyclic(true);

    decWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), numArray, -1));
    decWheel.addScrollingListener(scrolledListener);
    decWheel.setCyclic(true);

    edWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), numArray, -1));
    edWheel.addScrollingListener(scrolledListener);
    edWheel.setCyclic(true);
    
    countryWheel.setViewAdapter(new CustomLayoutWheelAdapter<String>(getActivity(), countriesArray));
    countryWheel.addScrollingListener(scrolledListener);
    countryWheel.setCyclic(true);
    // pref is created only here and is also used by onClick, so saving depends on updateViews
    // having run.
    pref = new PreferencesCommunication(getActivity());
    
    // The stored number must have at least four characters, each a decimal digit: "0427" puts the
    // wheels on 0, 4, 2 and 7. A shorter string throws StringIndexOutOfBoundsException, and a
    // non-digit throws NumberFormatException.
    String num = pref.getParkingNumber();
    thouWheel.setCurrentItem(Integer.parseInt(""+num.charAt(0)));
    setColorCurrentItem(thouWheel);
    hunWheel.setCurrentItem(Integer.parseInt(""+num.charAt(1)));
    setColorCurrentItem(hunWheel);
    decWheel.setCurrentItem(Integer.parseInt(""+num.charAt(2)));
    setColorCurrentItem(decWheel);
    edWheel.setCurrentItem(Integer.parseInt(""+num.charAt(3)));
    setColorCurrentItem(edWheel);
    // The stored zone index sets both the zone wheel's position and the colour; setValue then
    // reads the zone name from the wheel.
    int colorKey = pref.getParkingCountryId();
    countryWheel.setCurrentItem(pref.getParkingCountryId());
    setValue(colorKey);
 
  }
  
  
  /**
   * Reads the four digit wheels into the number text, so positions 1, 0, 5, 3 give "1053". It then
   * maps colorKey 0 to 10 to a colour resource; any other key leaves color at 0, which is fully
   * transparent as an ARGB value. The zone text comes from the zone wheel, not from colorKey.
   */
  public void setValue(int colorKey) {
    String num = "";
    num += numArray[thouWheel.getCurrentItem()];
    num += numArray[hunWheel.getCurrentItem()];
    num += numArray[decWheel.getCurrentItem()];
    num += numArray[edWheel.getCurrentItem()];
    number.setText(num);
    
    int color = 0;
    switch (colorKey) {
    case 0:
      color = getResources().getColor(R.color.blue);
      break;
    case 1:
      color = getResources().getColor(R.color.orange);
      break;
    case 2:
      color = getResources().getColor(R.color.green);
      break;
    case 3:
      color = getResources().getColor(R.color.violet);
      break;
    case 4:
      color = getResources().getColor(R.color.red);
      break;
    case 5:
      color = getResources().getColor(R.color.lightBlue);
      break;
    case 6:
      color = getResources().getColor(R.color.yellow);
      break;
    case 7:
      color = getResources().getColor(R.color.lightGreen);
      break;
    case 8:
      color = getResources().getColor(R.color.lightViolet);
      break;
    case 9:
      color = getResources().getColor(R.color.darkGreen);
      break;
    case 10:
      color = getResources().getColor(R.color.darkYellow);
      break;
    }
    parkingColor.setBackgroundColor(color);
    country.setText(countriesArray[countryWheel.getCurrentItem()]);
  }

  /**
   * Index i holds the digit i as text, and both the wheel positions and the displayed number go
   * through it.
   */
  String[] numArray = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };

  @Override
  public void onClick(View v) {
    if (FragmentBackStack.isAnimationInProgress()) {
      return;
    }
    // The saved number is the text setValue last wrote, so it reflects the wheels as of the most
    // recent finished scroll or restore.
    pref.setParking(countryWheel.getCurrentItem(), (String) number.getText());
    MenuActivity.instance().showLastScreen();
  }



}
