/*
 * Connects the screens to a FacebookClient and keeps the signed-in account name in preferences.
 * instance keeps one proxy per activity and replaces it when a different activity asks, so
 * getString always uses the current activity. login signs in only when no name is stored, and
 * logOut signs out and clears the name. login and postMessage answer their listener directly on
 * the calling thread.
 */
package metropolis.packname.proxy;

import android.app.Activity;
import android.util.Log;

import metropolis.packname.R;
import social.facebook.FacebookClient;

/**
 * Facebook login and wall posts for the settings and share screens. The account name is kept in
 * preferences, so a login survives resetInstance.
 */
public class FacebookProxy {

	private static final String TAG = "FacebookProxy";
	private static FacebookProxy instance;

	private Activity activity;
	private PreferencesCommunication pref;
	private FacebookClient client;

	private FacebookProxy(Activity activity) {
		this.activity = activity;
		pref = new PreferencesCommunication(activity);
		// The client starts with the stored name, which is "" when signed out.
		client = new FacebookClient(pref.getFacebookName());
	}

	public static FacebookProxy instance(Activity activity) {
		if (instance == null || instance.activity != activity)
			instance = new FacebookProxy(activity);
		return instance;
	}

	public static void resetInstance() {
		instance = null;
	}

	/**
	 * Answers with the account name, signing in first when none is stored. The name is stored
	 * before the answer.
	 */
	public void login(ResponseListener<String> listener) {
		String name = pref.getFacebookName();
		if ("".equals(name)) {
			name = client.signIn();
			pref.setFacebookName(name);
		}
		listener.responseOk(name);
	}

	/** Posts message to the wall; answers with the toast text share_add or share_err. */
	public void postMessage(String message, ResponseListener<String> listener) {
		boolean posted;
		try {
			client.post(message);
			posted = true;
		} catch (RuntimeException e) {
			// Any runtime failure of the post is logged and reported to the listener as share_err
			// instead of being thrown.
			Log.e(TAG, e.getMessage(), e);
			posted = false;
		}
		if (posted)
			listener.responseOk(activity.getString(R.string.share_add));
		else
			listener.responseFail(activity.getString(R.string.share_err));
	}

	public void logOut() {
		client.signOut();
		pref.setFacebookName("");
	}
}
