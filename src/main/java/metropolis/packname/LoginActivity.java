/*
 * Runs VK's OAuth login in a WebView and hands the result back to the activity that started it.
 * onCreate loads the authorize page. The WebViewClient passes each navigation URL to parseUrl,
 * which waits for the redirect to the blank page. It then reads the token and user id from the
 * part after '#', sets the result and finishes. The progress bar is shown when a page starts and
 * hidden when it finishes.
 */
package metropolis.packname;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * VK's login page in a WebView (OAuth implicit flow). The redirect to the blank page ends it:
 * RESULT_OK with extras "token" (String) and "user_id" (long), or RESULT_CANCELED on an error.
 */
public class LoginActivity extends Activity {

	/** The VK application id; a placeholder until the app is registered with VK. */
	public static final String API_ID = "1234567";
	private static final String REDIRECT_URL = "https://oauth.vk.com/blank.html";
	/**
	 * With response_type=token, VK returns the token in the fragment of the redirect URL, after
	 * '#', not in its query.
	 */
	private static final String AUTHORIZE_URL = "https://oauth.vk.com/authorize?client_id=" + API_ID
			+ "&scope=wall&redirect_uri=" + REDIRECT_URL + "&display=touch&response_type=token";

	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		WebView webView = (WebView) findViewById(R.id.facebookview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// True stops the WebView from loading the blank page once parseUrl has used it;
				// false lets every other page load as usual.
				return parseUrl(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				// Checked here too, because shouldOverrideUrlLoading is not called for every load.
				// When both callbacks see the same URL, the isFinishing test makes the second call
				// return false without setting the result again.
				parseUrl(url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(AUTHORIZE_URL);
	}

	/**
	 * Finishes with the login result when url is the redirect to the blank page, e.g.
	 * blank.html#access_token=T&expires_in=86400&user_id=42, and returns true; returns false for
	 * any other url.
	 */
	private boolean parseUrl(String url) {
		// A null URL or any page other than the redirect is left to load. Once finish has been
		// called, later calls do nothing.
		if (url == null || !url.startsWith(REDIRECT_URL) || isFinishing())
			return false;
		String token = null, userId = null;
		int hash = url.indexOf('#');
		if (hash >= 0) {
			// The fragment is split at '&' and only the two wanted names are kept. Any other pair,
			// such as expires_in, is skipped.
			for (String pair : url.substring(hash + 1).split("&")) {
				if (pair.startsWith("access_token="))
					token = pair.substring("access_token=".length());
				else if (pair.startsWith("user_id="))
					userId = pair.substring("user_id=".length());
			}
		}
		// An error parameter anywhere in the URL, or a missing token or user id, ends the login as
		// cancelled with no data.
		if (url.contains("error=") || token == null || userId == null) {
			setResult(RESULT_CANCELED);
		} else {
			Intent data = new Intent();
			data.putExtra("token", token);
			data.putExtra("user_id", Long.parseLong(userId));
			setResult(RESULT_OK, data);
		}
		// finish runs on both branches, so the caller always gets exactly one answer once the
		// redirect is seen.
		finish();
		return true;
	}
}
