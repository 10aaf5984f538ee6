/*
 * Lists all promos from the data proxy in a ListView through a DiscountsAdapter. showDiscounts
 * renders whatever getAllPromos returns right away and passes a listener whose success callback
 * calls showDiscounts again, so the list is rebuilt when new data arrives. The response argument
 * itself is not used; the proxy is simply queried afresh. A failure leaves the current list as it
 * is.
 */
package metropolis.packname.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import metropolis.packname.R;
import metropolis.packname.data.Promos;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.proxy.ResponseListener;
import metropolis.packname.views.adapters.DiscountsAdapter;

public class DiscountsListViewFragment extends BaseFragment {
  
  private ListView list;  
  
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    super.onCreateView(inflater, container, savedInstanceState);
    KEY = "KEY_LAYOUT_DISCOUNTS_LIST";
    View v = inflater.inflate(R.layout.content_view_discounts_list, container, false);
    
    initContent(v);   
    
    return v;
  }
 
  private void initContent( View v ) {
    list = (ListView)v.findViewById(R.id.list_discounts);        
   
    showDiscounts();
  }

  /**
   * Each call builds a new adapter and swaps it into the list instead of updating the previous
   * one.
   */
  public void showDiscounts() {
    
    List<Promos> promos = DataModelProxy.instance().getAllPromos(getActivity(), new ResponseListener<List<Promos>>() {
      
      @Override
      public void responseOk(List<Promos> response) {
        showDiscounts();        
      }
      
      @Override
      public void responseFail(String msg) {
      }
    });
    
    DiscountsAdapter adapter = new DiscountsAdapter(getActivity());
    adapter.setItems(promos);
    list.setAdapter(adapter);
    adapter.notifyDataSetInvalidated();
  }
  
  
}
