/*
 * Shows one tenant's details, chosen by DataModelProxy's current tenant id, with buttons for
 * website, call, share, favorite and map. initContent finds the views, registers this fragment as
 * their click listener and calls showTenant. showTenant loads the tenant into the shared tenant
 * field that onClick and showImageFavorite read. onClick ignores clicks during fragment back-stack
 * animations, then dispatches on the view that was clicked.
 */
package metropolis.packname.views.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import metropolis.packname.MenuActivity;
import metropolis.packname.R;
import metropolis.packname.core.DatabaseCommunication;
import metropolis.packname.data.Tenants;
import metropolis.packname.proxy.DataModelProxy;

public class TenantPercentViewFragment extends BaseFragment implements View.OnClickListener{

	// ===========
	// == Views ==
	// ===========
	private static final String TAG = "TenantView";
	private TextView title;
	private ImageView image;
	private ImageView imageSave;
	protected ImageView percent;
	private TextView info;
	private LinearLayout btnWebSite;
	private LinearLayout btnCall;
	private LinearLayout btnShare;
	private LinearLayout btnFavorite;
	private LinearLayout tenantBtnOnMap;

	// ===============
	// == Variables ==
	// ===============
	private String phone;
	/**
	 * Filled by showTenant; onClick and showImageFavorite assume it is set, which initContent
	 * ensures by calling showTenant before any click.
	 */
	public Tenants tenant;

	// ============
	// == Method ==
	// ============

	@Override
	public View onCreateView(
			final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// Call super class
		super.onCreateView(inflater, container, savedInstanceState);
		KEY = "KEY_LAYOUT_TENANT_PERCENT";

		// ----------------------
		// -- main content view --
		// ----------------------

		final View view = inflater.inflate(R.layout.content_view_tenant, container, false);
		initContent(view);

		return view;
	}

 	/**
	 * Общee
	 * 
	 * @param v
	 */
	private void initContent(final View v) 
	{

		
		//Found
		title = (TextView)v.findViewById(R.id.tenantTitle);
		image = (ImageView)v.findViewById(R.id.tenantImage);
		percent = (ImageView)v.findViewById(R.id.tenantPercent);	
		percent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
			}
		});
		percent.setVisibility(View.VISIBLE);
		info = (TextView)v.findViewById(R.id.tenantInfo);	

		btnWebSite = (LinearLayout)v.findViewById(R.id.tenantBtnWebSite);
		btnWebSite.setOnClickListener(this);
		
		btnCall = (LinearLayout)v.findViewById(R.id.tenantBtnCall);
		btnCall.setOnClickListener(this);
		
		btnFavorite = (LinearLayout)v.findViewById(R.id.tenantBtnSave);
		btnFavorite.setOnClickListener(this);
		imageSave = (ImageView)v.findViewById(R.id.tenantImageSave);
		
		btnShare = (LinearLayout)v.findViewById(R.id.tenantBtnShare);
		btnShare.setOnClickListener(this);
		
		tenantBtnOnMap = (LinearLayout)v.findViewById(R.id.tenantBtnOnMap);
		tenantBtnOnMap.setOnClickListener(this);

		showTenant(); 
	}
	
	/**
	 * Picks the saved-state icon from the tenant's favorite flag, so it must be called after every
	 * change to that flag.
	 */
	private void showImageFavorite()
	{
		if (tenant.isFavorite())
			imageSave.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.favorites_menu_icon));
		else
			imageSave.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.favorites_icon));
	}
	
	public void showTenant() 
	{	 
		// Loads the tenant by the id DataModelProxy currently holds. The logo is fetched by a new
		// ImageLoader into the image view on each call.
		tenant = DataModelProxy.instance().getTenantsById(getActivity(), DataModelProxy.instance().getCurrentTenantId());
		Log.d(TAG, "Show tenant, tenant_id=" + tenant.getId());
		
		showImageFavorite();
		title.setText(tenant.getTitle());
		ImageLoader imageLoader=new ImageLoader(getActivity());      
		imageLoader.DisplayImage(tenant.getLogo(), image);
        info.setText(tenant.getDescription());
	}

	public void onClick(View v) 
	{
		// Ignoring clicks while FragmentBackStack reports an animation keeps buttons from acting
		// mid-transition.
		if (FragmentBackStack.isAnimationInProgress())
			return;
		
		if ( v == btnWebSite )
		{
			String url = tenant.getWebsite();
			
			// A null URL or one failing isUrlValid shows the same url_invalid dialog; only an http
			// or https URL opens the browser through ACTION_VIEW.
			if (url!=null)
			{
				if (isUrlValid(url)){
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		        	getActivity().startActivity(intent);
				}else{
					MenuActivity.instance().showDialog(getActivity(), MenuActivity.DIALOG_OK,getActivity().getString(R.string.url_invalid));
				}
			}
			else
			{
				MenuActivity.instance().showDialog(getActivity(), 
						   						   MenuActivity.DIALOG_OK,
						   						   getActivity().getString(R.string.url_invalid));
			}
		}
		
		else if ( v == btnCall)
		{
			phone = tenant.getPhone();
			
			// With no phone number the call button does nothing.
			if (phone!=null)
			{		
				MenuActivity.instance().showDialogCall(phone, tenant.getTitle());
			}
		}
		
		else if ( v == btnShare )
		{
			MenuActivity.instance().showDialog(getActivity(), 
											   MenuActivity.DIALOG_SHARE, 
											   tenant.getDescription());
		}
		
		else if ( v == btnFavorite ){
			// Если не избранное, то делаем избранное
			if (!tenant.isFavorite())
			{
				// Each branch sets the flag and refreshes the icon, then persists it with
				// updateTenantFavorite before showing the confirmation dialog.
				tenant.setFavorite(true);
				showImageFavorite();
				DatabaseCommunication.getInstance(getActivity()).updateTenantFavorite(tenant);
				MenuActivity.instance().showDialog( getActivity(), 
						   							MenuActivity.DIALOG_OK, 
						   							getActivity().getResources().getString(R.string.favorite_selected_true));
			}
			// Была избранное. убрать из избранного
			else
			{
				tenant.setFavorite(false);
				showImageFavorite();
				DatabaseCommunication.getInstance(getActivity()).updateTenantFavorite(tenant);
				// Only removing a favorite calls startTenantFromFavorite on MenuActivity; adding
				// one stays on this screen.
				MenuActivity.instance().startTenantFromFavorite();
				MenuActivity.instance().showDialog( getActivity(), 
													MenuActivity.DIALOG_OK, 
													getActivity().getResources().getString(R.string.favorite_selected_false));
			}
		}
		else if ( v == tenantBtnOnMap)
		{
			// Sets the show mode and the right-content key before showMap, so the map opens
			// showing this tenant with its button.
			MenuActivity.instance().setShowTenant(MapViewLayoutFragment.KEY_SHOW_TENANT_WITH_BUTTON);
			MenuActivity.instance().setRightContent("KEY_LAYOUT_MAP");
			MenuActivity.instance().showMap();
		}
	}
	
	public boolean isUrlValid(String url){
		return (url.startsWith("http://") || url.startsWith("https://"));
	}
}
