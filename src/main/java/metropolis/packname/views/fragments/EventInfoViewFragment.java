/*
 * Shows the event that the data proxy holds as current: its image through ImageLoader, its title
 * and text, and a share button. showEvent reads the event once, and the share listener keeps that
 * same event. Sharing therefore uses the event as it was when the view was built, even if the
 * proxy's current event changes later.
 */
package metropolis.packname.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import metropolis.packname.MenuActivity;
import metropolis.packname.R;
import metropolis.packname.data.Event;
import metropolis.packname.proxy.DataModelProxy;

public class EventInfoViewFragment extends BaseFragment {  
  
  private ImageLoader imageLoader;
  
  private ImageView image;     
  private TextView title;
  private TextView info;
    
  private LinearLayout btnShare;  
  
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    super.onCreateView(inflater, container, savedInstanceState);
    KEY = "KEY_LAYOUT_EVENT";
    View v = inflater.inflate(R.layout.content_view_event, container, false);
    
    initContent(v);   
    
    return v;
  }
 
  private void initContent(View v) {    
    imageLoader = new ImageLoader(getActivity());

    image = (ImageView)v.findViewById(R.id.eventImage);    
    title = (TextView) v.findViewById(R.id.event_title);    
    info = (TextView) v.findViewById(R.id.event_discription);    
   
    btnShare = (LinearLayout) v.findViewById(R.id.btnShare);   
    
    showEvent();
  }

  
  public void showEvent(){
    
    // Read once per showEvent call; the title, the text and the share listener below all use this
    // same instance.
    final Event event = DataModelProxy.instance().getCurrentEvent();
    
    imageLoader.DisplayImage(event.getImage(), image);
    
    title.setText(event.getTitle());
    info.setText(event.getText());
    
    // The listener is attached in showEvent rather than in initContent, so each call replaces it
    // with one bound to the newly read event.
    btnShare.setOnClickListener(new View.OnClickListener() {              
      @Override
      public void onClick(View v) {
        // The event text is passed as the content of DIALOG_SHARE, the same dialog the discount
        // screen uses for sharing.
        MenuActivity.instance().showDialog(getActivity(), MenuActivity.DIALOG_SHARE, event.getText());
      }
    });
  }
  
  
}
