/*
 * Shows a list of floor settings in a ListView. The FloorSettingsAdapter is built from the
 * activity alone and set once in initContent. This fragment passes it no items and never refreshes
 * it, so the rows depend entirely on the adapter.
 */
package metropolis.packname.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import metropolis.packname.R;
import metropolis.packname.views.adapters.FloorSettingsAdapter;

public class FloorSettingsFragment extends BaseFragment {
  
  protected ListView list;

  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    super.onCreateView(inflater, container, savedInstanceState);
    KEY = "KEY_LAYOUT_FLOOR_SETTINGS";
    View v = inflater.inflate(R.layout.content_view_floor_settings, container, false);
    
    initContent(v);   
    
    return v;
  }
 
  private void initContent( View v ) {
    list = (ListView)v.findViewById(R.id.list_floor_settings);        
    
    FloorSettingsAdapter adapter = new FloorSettingsAdapter(getActivity());

    list.setAdapter(adapter);
  }

  
}
