/*
 * Lists the events from the data proxy through an EventsAdapter. showEvents shows whatever
 * getEventList returns at once. A successful response runs showEvents again, rebuilding the list
 * with a fresh query rather than using the response list. A failure leaves the list unchanged.
 */
package metropolis.packname.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import metropolis.packname.R;
import metropolis.packname.data.Event;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.proxy.ResponseListener;
import metropolis.packname.views.adapters.EventsAdapter;

public class EventsListViewFragment extends BaseFragment {
  
  private ListView list;  
  
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    super.onCreateView(inflater, container, savedInstanceState);
    KEY = "KEY_LAYOUT_EVENTS_LIST";
    View v = inflater.inflate(R.layout.content_view_events, container, false);
    
    initContent(v);   
    
    return v;
  }
 
  private void initContent( View v ) {
    list = (ListView)v.findViewById(R.id.list_events);        
   
    showEvents();
  }

  /**
   * Builds a new adapter on every call and swaps it in; the listener passed here is what triggers
   * the next rebuild.
   */
  public void showEvents() {
    
    List<Event> events = DataModelProxy.instance().getEventList(getActivity(), new ResponseListener<List<Event>>() {
      
      @Override
      public void responseOk(List<Event> response) {
        showEvents();        
      }
      
      @Override
      public void responseFail(String msg) {
      }
    });
    
    EventsAdapter adapter = new EventsAdapter(getActivity());
    adapter.setItems(events);
    list.setAdapter(adapter);
    adapter.notifyDataSetInvalidated();
  }
  
  
}
