// Stand-in for a Facebook client, a sign-in/social service that is not rebuilt here. It holds only
// what FacebookProxy calls, does no network I/O and needs no key: signing in gives a fixed demo
// account, and a post is accepted and logged while signed in.
package social.facebook;

import android.util.Log;

public class FacebookClient {

	private static final String DEMO_USER = "Demo User";
	private static final String TAG = "FacebookClient";

	private String account;

	/** account: the name of a session signed in before, or null / "" for none. */
	public FacebookClient(String account) {
		this.account = account;
	}

	/** Signs in and returns the account name. */
	public String signIn() {
		account = DEMO_USER;
		return account;
	}

	/** Posts text to the signed-in account's wall; refuses an empty text or no session. */
	public void post(String text) {
		if (account == null || account.length() == 0)
			throw new IllegalStateException("not signed in");
		if (text == null || text.length() == 0)
			throw new IllegalArgumentException("empty post");
		Log.i(TAG, account + " posted: " + text);
	}

	public void signOut() {
		account = null;
	}
}
