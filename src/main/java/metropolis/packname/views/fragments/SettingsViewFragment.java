/*
 * Shows the settings screen: a location on/off switch stored in PreferencesCommunication, plus one
 * radio row each for Twitter, Vkontakte and Facebook. Each row shows the stored account name, or a
 * right-arrow icon when that name is empty. onCreateView inflates the layout, and initContent
 * wires every control to onClick and paints its stored state. Clicking a network unchecks the
 * other two, then either starts that network's login, whose success callback shows the name, or
 * opens showDialogUnLogin. That dialog reads which radio is still checked to decide which account
 * to log out.
 */
package metropolis.packname.views.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import metropolis.packname.MenuActivity;
import metropolis.packname.R;
import metropolis.packname.proxy.FacebookProxy;
import metropolis.packname.proxy.PreferencesCommunication;
import metropolis.packname.proxy.ResponseListener;
import metropolis.packname.proxy.TweeterProxy;

public class SettingsViewFragment extends BaseFragment implements View.OnClickListener {

	// visible
	private ImageView btnLocation;
	/**
	 * Each label has two states, and every method here keeps the pairing: empty text with a right
	 * arrow means no stored name; the name with no drawable means a stored name.
	 */
	private TextView userNameTwitter, userNameVkontakte, userNameFacebook;
	/**
	 * The three radios are kept mutually exclusive in code: onClick unchecks the other two, so
	 * showDialogUnLogin can tell the network from whichever one is checked.
	 */
	private RadioButton radioTwitter, radioVkontakte, radioFacebook;

	// not visible
	private PreferencesCommunication pref;

	// ============
	// == Method ==
	// ============

	@Override
	public View onCreateView(
			final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState)
	{
		// Call super class
		super.onCreateView(inflater, container, savedInstanceState);

		// Names this screen's layout through the inherited KEY field, assigned after the
		// superclass call.
		KEY = "KEY_LAYOUT_SETTINGS";

		// ----------------------
		// -- main content view --
		// ----------------------

		final View view = inflater.inflate(R.layout.content_view_settings,
										   container,
										   false);
		initContent(view);

		return view;
	}


	/**
	 * Общee
	 * 
	 * @param v
	 */
	private void initContent(final View v) {
		
		// pref is created here, before any listener is attached, so onClick and the dialog can use
		// it without a null check.
		pref = new PreferencesCommunication(getActivity());
		
		// InitContent button location
		btnLocation = (ImageView)v.findViewById(R.id.image_on_off);
		btnLocation.setOnClickListener(this);

		// The switch image is chosen from the stored flag, so it reflects the saved state each
		// time the view is created.
		if (pref.isLocation())
			btnLocation.setImageDrawable(getResources().getDrawable(R.drawable.on_button));
		else
			btnLocation.setImageDrawable(getResources().getDrawable(R.drawable.off_button));

		
		// Radio Twitter
		radioTwitter = (RadioButton)v.findViewById(R.id.settings_twitter);
		radioTwitter.setOnClickListener(this);
		// user name
		userNameTwitter = (TextView)v.findViewById(R.id.settings_image_right_twitter);
		// An empty stored name shows the arrow icon and blank text. Otherwise the name is shown,
		// and passing null for all four compound drawables removes the arrow.
		if (pref.getTwitterName().equals(""))
		{
			userNameTwitter.setCompoundDrawablesWithIntrinsicBounds(null, null,
					   												getResources().getDrawable(R.drawable.ic_right_arrow),
					   												null);

			userNameTwitter.setText("");
		}
		else
		{
			userNameTwitter.setText(pref.getTwitterName());
			userNameTwitter.setCompoundDrawablesWithIntrinsicBounds(null, null,
					   												null,
					   												null);
		}
		
		
		// Radio Vkontakte
		radioVkontakte = (RadioButton)v.findViewById(R.id.settings_vkontakte);
		radioVkontakte.setOnClickListener(this);
		// user name
		userNameVkontakte = (TextView)v.findViewById(R.id.settings_image_right_vkontakte);
		if (pref.getVkontakteName().equals(""))
		{
			userNameVkontakte.setCompoundDrawablesWithIntrinsicBounds(null, null,
					   												getResources().getDrawable(R.drawable.ic_right_arrow),
					   												null);

			userNameVkontakte.setText("");
		}
		else
		{
			userNameVkontakte.setText(pref.getVkontakteName());
			userNameVkontakte.setCompoundDrawablesWithIntrinsicBounds(null, null,
					   												null,
					   												null);
		}
		
		
		// Radio Facebook
		radioFacebook = (RadioButton)v.findViewById(R.id.settings_facebook);
		radioFacebook.setOnClickListener(this);
		//user name
		userNameFacebook = (TextView)v.findViewById(R.id.settings_image_right_facebook);
		if (pref.getFacebookName().equals(""))
		{
			userNameFacebook.setCompoundDrawablesWithIntrinsicBounds(null, null,
					   												getResources().getDrawable(R.drawable.ic_right_arrow),
					   												null);

			userNameFacebook.setText("");
		}
		else
		{
			userNameFacebook.setText(pref.getFacebookName());
			userNameFacebook.setCompoundDrawablesWithIntrinsicBounds(null, null,
					   												null,
					   												null);
		}
	}

	public void onClick(View v) {
		
		if ( v == btnLocation )
		{		 
			 // Flips the stored flag, then reads it back to pick the image, so the icon follows
			 // what was saved rather than a local copy.
			 pref.setLocation(!pref.isLocation());
			 if (pref.isLocation())
					btnLocation.setImageDrawable(getResources().getDrawable(R.drawable.on_button));
				else
					btnLocation.setImageDrawable(getResources().getDrawable(R.drawable.off_button));
		}
		else if (v == radioTwitter)
		{
			// Unchecks the other networks so that only Twitter stays checked for
			// showDialogUnLogin.
			radioVkontakte.setChecked(false);
			radioFacebook.setChecked(false);
			
			// With no stored Twitter name this starts a login; with a name it asks whether to log
			// out instead.
			if (pref.getTwitterName().equals(""))
			{	
				// On success the label shows the name read back from preferences, not the response
				// argument.
				TweeterProxy.instance(getActivity()).login( new ResponseListener<String>() {

					@Override
					public void responseOk(String response) {
						
						userNameTwitter.setText(pref.getTwitterName());
						userNameTwitter.setCompoundDrawablesWithIntrinsicBounds(null, null,
				   				 null,
				   				 null);
					}

					// A failed login changes nothing, so the row keeps its arrow and empty text.
					@Override
					public void responseFail(String error) 
					{
					}
				});
			}
			else
			{
				showDialogUnLogin();
			}
		}
		
		else if (v == radioVkontakte)
		{
			radioTwitter.setChecked(false);
			radioFacebook.setChecked(false);
			
			if (pref.getVkontakteName().equals(""))
			{	
				// The Vkontakte proxy is reached through the MenuActivity instance, unlike the
				// Twitter and Facebook proxies, which have their own instance(...) accessors.
				MenuActivity.instance().getVkontakteProxy().login( new ResponseListener<String>() {

					@Override
					public void responseOk(String response) {
						MenuActivity.instance().getVkontakteProxy().getName();
						userNameVkontakte.setText(pref.getVkontakteName());
						userNameVkontakte.setCompoundDrawablesWithIntrinsicBounds(null, null,
				   				 null,
				   				 null);
					}

					@Override
					public void responseFail(String error) 
					{
					}
				});
			}
			else
			{
				showDialogUnLogin();
			}
		}
		
		else if (v == radioFacebook)
		{
			radioTwitter.setChecked(false);
			radioVkontakte.setChecked(false);
			
			if (pref.getFacebookName().equals(""))
			{
				FacebookProxy.instance(getActivity()).login(
						new ResponseListener<String>() {

							@Override
							public void responseOk(final String name) {
								
								// The Facebook callback shows the name passed to responseOk and
								// switches to the UI thread with runOnUiThread before touching the
								// label.
								getActivity().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										userNameFacebook.setText(name);
										userNameFacebook.setCompoundDrawablesWithIntrinsicBounds(null, null,
								   				 null,
								   				 null);
									}
								});
							}

							@Override
							public void responseFail(
									final String error) {
							}
						});
			}
			else
			{
				showDialogUnLogin();	
			}
		}
	}

	/**
	 * Builds a titleless yes/no dialog asking whether to log out of the network whose radio is
	 * checked. On yes it resets that row to the logged-out look and calls the matching proxy's
	 * logOut.
	 */
	private void showDialogUnLogin() 
	{
		// custom dialog
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_yes_no);
		// Not cancelable, so back or an outside touch does not close it; only the two buttons do.
		dialog.setCancelable(false);

		// set text dialog
		dialog.findViewById(R.id.titleDialog).setVisibility(View.GONE);

		String share;
		TextView textDialog = (TextView) dialog.findViewById(R.id.textDialog);
		// The first checked radio wins. If neither Twitter nor Vkontakte is checked, Facebook is
		// assumed by falling through to the else branch.
		if (radioTwitter.isChecked()) 
		{
			share = getResources().getString(R.string.share_twitter);
		}
		else if (radioVkontakte.isChecked())
		{
			share = getResources().getString(R.string.share_vkontakte);
		}
		else
		{
			share = getResources().getString(R.string.share_facebook);
		}
		// The dialog_unlogin format string receives the chosen network's display name as its one
		// argument.
		textDialog.setText(String.format(getResources().getString(R.string.dialog_unlogin), share));

		Button btnNO = (Button) dialog.findViewById(R.id.btnNO);
		btnNO.setText(getResources().getString(R.string.cancel));
		btnNO.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.cancel();
			}
		});

		Button btnYES = (Button) dialog.findViewById(R.id.btnYES);
		btnYES.setText(getResources().getString(R.string.btn_Ok));
		btnYES.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The dialog is cancelled first. The row is then reset before logOut, so the label
				// is already cleared even if logOut throws; any exception is caught and ignored.
				try {
					dialog.cancel();

					if (radioTwitter.isChecked()) 
					{
						userNameTwitter.setCompoundDrawablesWithIntrinsicBounds(null, null,
					   				 									getResources().getDrawable(R.drawable.ic_right_arrow),
					   				 									null);
						userNameTwitter.setText("");
						TweeterProxy.instance(getActivity()).logOut();
					}
					else if (radioVkontakte.isChecked())
					{
						userNameVkontakte.setCompoundDrawablesWithIntrinsicBounds(null, null,
					   				 									getResources().getDrawable(R.drawable.ic_right_arrow),
					   				 									null);
						userNameVkontakte.setText("");
						MenuActivity.instance().getVkontakteProxy().logOut();
					}
					else
					{
						userNameFacebook.setCompoundDrawablesWithIntrinsicBounds(null, null,
					   				 									getResources().getDrawable(R.drawable.ic_right_arrow),
					   				 									null);
						userNameFacebook.setText("");
						FacebookProxy.instance(getActivity()).logOut();
					}
				} catch (Exception e) {
				}

			}
		});

		// now that the dialog is set up, it's time to show it
		dialog.show();
	}
}
