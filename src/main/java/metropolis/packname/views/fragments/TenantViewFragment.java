/*
 * Shows the details of the tenant whose id DataModelProxy holds as current: title, logo,
 * description, a discount badge and action buttons for website, call, favourite, share and map.
 * initContent binds the views, queries promos to show or hide the badge, loads the tenant, and
 * picks active or inactive icons from the phone length, the URL scheme and a floor derived from
 * the location; showTenant then fills in text and logo. onClick sends each button to MenuActivity
 * or DataModelProxy, and clicks are ignored while FragmentBackStack reports an animation in
 * progress. The floor computed once in initContent decides later whether the map button acts.
 */
package metropolis.packname.views.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.List;

import metropolis.packname.MenuActivity;
import metropolis.packname.R;
import metropolis.packname.core.DatabaseCommunication;
import metropolis.packname.data.Promos;
import metropolis.packname.data.Tenants;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.util.Utils;
import metropolis.packname.views.MapView;

public class TenantViewFragment extends BaseFragment implements OnClickListener {
	private static final String TAG = "TenantView";

	private TextView title;
	private ImageView image;
	/**
	 * Loaded in initContent from the current tenant id; showTenant and onClick read it, so they
	 * must run after initContent.
	 */
	public Tenants tenant;
	private TextView info;
	private LinearLayout btnWebSite;
	private LinearLayout btnCall;
	private LinearLayout btnFavorite;
	private ImageView imageSave;
	private LinearLayout btnShare;
	private LinearLayout tenantBtnOnMap;
	private String phone;
	protected ImageView percent;
	/**
	 * Set only when the tenant has a non-empty location; otherwise it keeps its default 0, which
	 * leaves the map button inactive in onClick.
	 */
	private int floor;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View view = inflater.inflate(R.layout.content_view_tenant, container, false);
		initContent(view);
		return view;
	}

	/**
	 * Copies the "type" argument into the inherited KEY, falling back to "KEY_LAYOUT_TENANT" for
	 * null or "". It reads getArguments(), so the fragment needs an arguments bundle, as
	 * newInstance supplies.
	 */
	public void setType() {
		KEY = getArguments().getString("type");
		if (KEY == null || KEY.equals("")) {
			KEY = "KEY_LAYOUT_TENANT";
		}
	}

	public static TenantViewFragment newInstance(String type) {
		final TenantViewFragment f = new TenantViewFragment();
		final Bundle args = new Bundle();
		args.putString("type", type);
		f.setArguments(args);
		return f;
	}

	private void initContent(final View v) {
		// Runs first, so KEY is set before any view work.
		setType();
		title = (TextView) v.findViewById(R.id.tenantTitle);
		image = (ImageView) v.findViewById(R.id.tenantImage);
		percent = (ImageView) v.findViewById(R.id.tenantPercent);
		// The query object carries only the current tenant id; the resulting list drives both the
		// badge visibility and the discount shown on tap.
		final Promos param = new Promos();
		param.setTenant_id(DataModelProxy.instance().getCurrentTenantId());
		final List<Promos> promos = DatabaseCommunication.getInstance(getActivity()).getPromoList(param);
		// The badge is visible only when at least one promo comes back; with an empty list it is
		// GONE.
		if (promos.size() > 0) {
			percent.setVisibility(View.VISIBLE);
		} else {
			percent.setVisibility(View.GONE);
		}
		percent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!FragmentBackStack.isAnimationInProgress()) {
					// Shows the last promo of the list captured in initContent; promos added later
					// are not seen until the view is rebuilt.
					MenuActivity.instance().showDiscount(promos.get(promos.size() - 1));
				}
			}
		});
		info = (TextView) v.findViewById(R.id.tenantInfo);
		btnWebSite = (LinearLayout) v.findViewById(R.id.tenantBtnWebSite);
		btnWebSite.setOnClickListener(this);
		btnCall = (LinearLayout) v.findViewById(R.id.tenantBtnCall);
		btnCall.setOnClickListener(this);
		btnFavorite = (LinearLayout) v.findViewById(R.id.tenantBtnSave);
		btnFavorite.setOnClickListener(this);
		imageSave = (ImageView) v.findViewById(R.id.tenantImageSave);
		btnShare = (LinearLayout) v.findViewById(R.id.tenantBtnShare);
		btnShare.setOnClickListener(this);
		tenantBtnOnMap = (LinearLayout) v.findViewById(R.id.tenantBtnOnMap);
		tenantBtnOnMap.setOnClickListener(this);
		// Loaded after the listeners are attached, but before any of the icon checks below that
		// depend on it.
		tenant = DataModelProxy.instance().getTenantsById(getActivity(), DataModelProxy.instance().getCurrentTenantId());
		ImageView imageCall = (ImageView) v.findViewById(R.id.callImage);
		ImageView imageWeb = (ImageView) v.findViewById(R.id.webImage);
		ImageView imageMap = (ImageView) v.findViewById(R.id.mapImage);
		// A phone counts as callable only when longer than 4 characters, the same test onClick
		// uses; e.g. "1234" gets the inactive icon.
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
		Log.e("TenantView", "tenant.getLocation()" + tenant.getLocation());
		LinearLayout actionBar = (LinearLayout) v.findViewById(R.id.action_bar);
		actionBar.setVisibility(View.VISIBLE);
		// With no location the whole action bar is INVISIBLE, keeping its space in the layout, and
		// floor stays 0.
		if (tenant.getLocation() != null && tenant.getLocation().length() > 0) {
			String shapeId = Utils.encodeShapeId(String.valueOf(tenant.getLocation()));
			floor = MapView.getFloorFromShape(shapeId);
			// A floor of 0 from getFloorFromShape is treated as not mappable, both for this icon
			// and for the map button.
			if (floor != 0) {
				imageMap.setImageDrawable(getResources().getDrawable(R.drawable.map_icon));
			} else {
				imageMap.setImageDrawable(getResources().getDrawable(R.drawable.map_icon_2));
			}
		} else {
			actionBar.setVisibility(View.INVISIBLE);
		}
		showTenant();
	}

	/**
	 * Picks the save icon from the tenant's favourite flag; called on display and again after each
	 * toggle so the icon follows the flag.
	 */
	private void showImageFavorite() {
		if (tenant.isFavorite()) {
			imageSave.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.favorites_menu_icon));
		} else {
			imageSave.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.favorites_icon));
		}
	}

	public void showTenant() {
		Log.d(TAG, "Show tenant, tenant_id=" + tenant.getId());
		showImageFavorite();
		title.setText(tenant.getTitle());
		// A new ImageLoader is created on every call; it loads the logo URL into the image view.
		final ImageLoader imageLoader = new ImageLoader(getActivity());
		imageLoader.DisplayImage(tenant.getLogo(), image);
		info.setText(tenant.getDescription());
	}

	@Override
	public void onClick(View v) {
		if (!FragmentBackStack.isAnimationInProgress()) {
			if (v == btnWebSite) {
				String url = tenant.getWebsite();
				if (url != null && isUrlValid(url)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					getActivity().startActivity(intent);
				}
			} else if (v == btnCall) {
				phone = tenant.getPhone();
				// Same more-than-4-characters rule as the call icon, so a short number makes the
				// button do nothing.
				if (phone != null && tenant.getPhone().length() > 4) {
					MenuActivity.instance().showDialogCall(phone, tenant.getTitle());
				}
			} else if (v == btnShare) {
				MenuActivity.instance().showDialog(getActivity(), MenuActivity.DIALOG_SHARE,
						tenant.getDescription());
			} else if (v == btnFavorite) {
				// The flag is changed in memory and the icon refreshed before the database update;
				// removing a favourite also calls startTenantFromFavorite before the confirmation
				// dialog.
				if (!tenant.isFavorite()) {
					tenant.setFavorite(true);
					showImageFavorite();
					DatabaseCommunication.getInstance(getActivity()).updateTenantFavorite(tenant);
					MenuActivity.instance().showDialog(getActivity(), MenuActivity.DIALOG_OK, getActivity().getResources().getString(R.string.favorite_selected_true));
				} else {
					tenant.setFavorite(false);
					showImageFavorite();
					DatabaseCommunication.getInstance(getActivity()).updateTenantFavorite(tenant);
					MenuActivity.instance().startTenantFromFavorite();
					MenuActivity.instance().showDialog(getActivity(), MenuActivity.DIALOG_OK, getActivity().getResources().getString(R.string.favorite_selected_false));
				}
			} else if (v == tenantBtnOnMap) {
				// Acts only when initContent found a nonzero floor; the display mode and tenant
				// location are stored before showMap so the map can read them.
				if (floor != 0) {
					MenuActivity.instance().setShowTenant(MapViewLayoutFragment.KEY_SHOW_TENANT_WITH_BUTTON);
					DataModelProxy.instance().setCurrentTenantLocation(tenant.getLocation());
					MenuActivity.instance().showMap();
				}
			}
		}
	}
	
	public boolean isUrlValid(String url){
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return true;
		} else {
			return false;
		}
	}
}
