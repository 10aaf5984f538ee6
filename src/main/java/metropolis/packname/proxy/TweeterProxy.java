/*
 * Connects the screens to a TwitterClient and keeps the signed-in account name in preferences.
 * instance keeps one proxy per activity and replaces it when another activity asks. login signs in
 * only when no name is stored, and postToWall cuts the text and posts it. Both answer their
 * listener directly on the calling thread. logOut signs out and clears the name.
 */
package metropolis.packname.proxy;

import android.app.Activity;
import android.util.Log;

import metropolis.packname.R;
import social.twitter.TwitterClient;

/**
 * Twitter login and tweets for the settings and share screens. The account name is kept in
 * preferences, so a login survives resetInstance.
 */
public class TweeterProxy {

	private static final String TAG = "TweeterProxy";
	private static TweeterProxy instance;

	private Activity activity;
	private PreferencesCommunication pref;
	private TwitterClient client;

	private TweeterProxy(Activity activity) {
		this.activity = activity;
		pref = new PreferencesCommunication(activity);
		client = new TwitterClient(pref.getTwitterName());
	}

	public static TweeterProxy instance(Activity activity) {
		if (instance == null || instance.activity != activity)
			instance = new TweeterProxy(activity);
		return instance;
	}

	public static void resetInstance() {
		instance = null;
	}

	/**
	 * Answers with the account name, signing in first when none is stored. The name is stored
	 * before the answer, because the settings screen reads it from preferences.
	 */
	public void login(ResponseListener<String> listener) {
		String name = pref.getTwitterName();
		if ("".equals(name)) {
			name = client.signIn();
			pref.setTwitterName(name);
		}
		listener.responseOk(name);
	}

	/**
	 * Tweets text, cut to the tweet length; answers with the toast text share_add or share_err.
	 */
	public void postToWall(String text, ResponseListener<String> listener) {
		// A text longer than MAX_LENGTH keeps only its first MAX_LENGTH characters, and the rest
		// is dropped without notice.
		if (text.length() > TwitterClient.MAX_LENGTH)
			text = text.substring(0, TwitterClient.MAX_LENGTH);
		boolean posted;
		try {
			client.post(text);
			posted = true;
		} catch (RuntimeException e) {
			// Failures are logged and turned into share_err instead of being thrown.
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
		pref.setTwitterName("");
	}
}
