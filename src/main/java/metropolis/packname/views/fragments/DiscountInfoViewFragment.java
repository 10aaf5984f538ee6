/*
 * Shows the discount that the data proxy holds as current, together with its tenant, and offers
 * four actions: open the tenant's website, call, share the description and show the tenant on the
 * map. initContent binds the views, loads the discount, and then loads the tenant by the
 * discount's tenant id. It picks each action icon using the same test its click handler applies
 * later, so a greyed icon matches a button that does nothing or shows an error. The floor is
 * worked out once there and kept in a field for the map button, and every handler returns early
 * while a fragment transition animation runs.
 */
package metropolis.packname.views.fragments;

import android.content.Intent;
import android.net.Uri;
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
import metropolis.packname.data.Promos;
import metropolis.packname.data.Tenants;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.util.Utils;
import metropolis.packname.views.MapView;

public class DiscountInfoViewFragment extends BaseFragment implements View.OnClickListener {   
  
  private ImageLoader imageLoader;
  private TextView title;
  private TextView info;
  private ImageView percent;      
  private ImageView image;
  
  private Promos discount;
  
  private LinearLayout btnWebSite;
  private LinearLayout btnCall;
  private LinearLayout btnShare;
  private LinearLayout btnOnMap;
  
  /**
   * Set from the tenant each time the call button is pressed, so the phone is read at click time
   * rather than at view creation.
   */
  private String phone;
  /**
   * Floor of the tenant's location as returned by MapView; 0 means no usable map position, and
   * both the map icon and the map button test against 0.
   */
  private int floor;
  
  private Tenants tenant;  

  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    super.onCreateView(inflater, container, savedInstanceState);
    // KEY is assigned after super.onCreateView, so the base call runs before this screen's key is
    // set.
    KEY = "KEY_LAYOUT_DISCOUNT_INFO";
    View v = inflater.inflate(R.layout.content_view_discount, container, false);
    
    initContent(v);   
    
    return v;
  }
 
  private void initContent(View v) {    
    imageLoader = new ImageLoader(getActivity());
    image = (ImageView)v.findViewById(R.id.discountImage);    
    title = (TextView) v.findViewById(R.id.discount_title);    
    info = (TextView) v.findViewById(R.id.discount_discription);    
    percent = (ImageView) v.findViewById(R.id.discount_percent);    
    // The percent badge opens the discount's tenant in the tenant list, and like the other buttons
    // it ignores taps during transition animations.
    percent.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        if (!FragmentBackStack.isAnimationInProgress()) {
          MenuActivity.instance().showTenantFromTenantslListView(discount.getTenant_id());
        }
      }
    });
    btnWebSite = (LinearLayout) v.findViewById(R.id.discountBtnWebSite);
    btnWebSite.setOnClickListener(this);
    btnCall = (LinearLayout) v.findViewById(R.id.discountBtnCall);
    btnCall.setOnClickListener(this);
    btnShare = (LinearLayout) v.findViewById(R.id.discountBtnShare);
    btnShare.setOnClickListener(this);
    btnOnMap = (LinearLayout) v.findViewById(R.id.discountBtnOnMap);
    btnOnMap.setOnClickListener(this);
    
    ImageView imageCall = (ImageView)v.findViewById(R.id.callImage);
    ImageView imageWeb = (ImageView)v.findViewById(R.id.webImage);
    ImageView imageMap = (ImageView)v.findViewById(R.id.mapImage);    
    
    // The discount must be loaded before the tenant, because the tenant is looked up by the
    // discount's tenant id; both are kept in fields for the click handlers.
    discount = DataModelProxy.instance().getCurrentDiscount();
    tenant = DataModelProxy.instance().getTenantsById(getActivity(), discount.getTenant_id());
    
    // The icon treats a phone of four characters or fewer as unavailable, and so does the call
    // handler below.
    if (tenant.getPhone() != null && tenant.getPhone().length() > 4) {
      imageCall.setImageDrawable(getResources().getDrawable(R.drawable.access_call_icon));
    } else {
      imageCall.setImageDrawable(getResources().getDrawable(R.drawable.access_call_icon_2));
    }
    
    if (tenant.getWebsite() != null && isUrlValid(tenant.getWebsite())) {
      imageWeb.setImageDrawable(getResources().getDrawable(R.drawable.web_site_icon));
    } else {
      imageWeb.setImageDrawable(getResources().getDrawable(R.drawable.web_site_icon_2));
    }
    
    // The location string is encoded into a shape id and MapView returns its floor; a null or
    // empty location skips the lookup and sets floor to 0 directly, which greys the map icon.
    if (tenant.getLocation() != null && tenant.getLocation().length() > 0) {
      String shapeId = Utils.encodeShapeId(String.valueOf(tenant.getLocation()));
      floor = MapView.getFloorFromShape( shapeId );
    
      if (floor != 0) {
        imageMap.setImageDrawable(getResources().getDrawable(R.drawable.map_icon));
      } else {
        imageMap.setImageDrawable(getResources().getDrawable(R.drawable.map_icon_2));
      }
    } else {
      imageMap.setImageDrawable(getResources().getDrawable(R.drawable.map_icon_2));
      floor = 0;
    }
   
    // Runs last because it needs imageLoader and discount, both set above.
    showDiscount();
  }
  
  /**
   * Puts the current discount's image, title and description into the views; the image is fetched
   * through ImageLoader using the value of getImage.
   */
  public  void showDiscount(){
    imageLoader.DisplayImage(discount.getImage(), image);
    title.setText(discount.getTitle());
    info.setText(discount.getDescription());    
  }

  @Override
  public void onClick(View v) {
    if (FragmentBackStack.isAnimationInProgress()) {
      return;
    }
    if ( v == btnWebSite)
    {
      String url = tenant.getWebsite();

      // A missing or non-http(s) website shows an OK dialog with the url_invalid message instead
      // of starting ACTION_VIEW.
      if( url != null && isUrlValid(url) ) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getActivity().startActivity(intent);
      } else {
        MenuActivity.instance().showDialog(getActivity(), MenuActivity.DIALOG_OK, getActivity().getString(R.string.url_invalid));
      }
    }
    else if ( v == btnShare ) {
      // Share passes the discount's description, not its title, as the dialog content.
      MenuActivity.instance().showDialog(getActivity(), MenuActivity.DIALOG_SHARE, discount.getDescription());
    }
    else if ( v == btnCall ) {
      phone = tenant.getPhone();
      // A phone of four characters or fewer is ignored with no message, unlike the website case,
      // which shows a dialog.
      if ( phone != null && phone.length() > 4 ) {
        MenuActivity.instance().showDialogCall(phone, discount.getTitle());
      }
    }
    else if ( v == btnOnMap ) {
      // The map opens only for a nonzero floor; the show-tenant mode and the tenant's location are
      // set on the activity and proxy before showMap is called.
      if ( floor != 0 ) {
        MenuActivity.instance().setShowTenant(MapViewLayoutFragment.KEY_SHOW_TENANT_WITH_BUTTON);
        DataModelProxy.instance().setCurrentTenantLocation(tenant.getLocation());
        MenuActivity.instance().showMap();
      }      
    }
  }    
  
  public boolean isUrlValid( String url ) {
    if ( url.startsWith("http://") || url.startsWith("https://")) {
      return true;
    } else {
      return false;
    }
  }
  
}
