// Stand-in for a Twitter client, a sign-in/social service that is not rebuilt here. It holds only
// what TweeterProxy calls, does no network I/O and needs no key: signing in gives a fixed demo
// account, and a tweet of 1 to 140 characters is accepted and logged while signed in.
package social.twitter;

import android.util.Log;

public class TwitterClient {

	private static final String DEMO_USER = "demo_user";
	public static final int MAX_LENGTH = 140;
	private static final String TAG = "TwitterClient";

	private String account;

	/** account: the name of a session signed in before, or null / "" for none. */
	public TwitterClient(String account) {
		this.account = account;
	}

	/** Signs in and returns the account name. */
	public String signIn() {
		account = DEMO_USER;
		return account;
	}

	/** Tweets text; refuses an empty text, one over MAX_LENGTH, or no session. */
	public void post(String text) {
		if (account == null || account.length() == 0)
			throw new IllegalStateException("not signed in");
		if (text == null || text.length() == 0 || text.length() > MAX_LENGTH)
			throw new IllegalArgumentException("a tweet has 1 to " + MAX_LENGTH + " characters");
		Log.i(TAG, account + " tweeted: " + text);
	}

	public void signOut() {
		account = null;
	}
}
