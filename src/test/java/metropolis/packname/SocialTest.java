/*
 * Exercises social accounts through MenuActivity in three tests. One logs in and out of Facebook
 * and Twitter in the settings screen, one checks the VK login activity's handling of OAuth
 * redirects, and one posts an edited discount text to all three networks. Each test starts from
 * AppRun.startServerAndMenu and stops the server after. The view helper finds views in the menu
 * and fails with the id's resource name when one is missing. The share test reads what was posted
 * from Robolectric's captured log, one tag per network, and expects the posted text after a final
 * ": ".
 */
package metropolis.packname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.proxy.PreferencesCommunication;
import metropolis.packname.views.fragments.DiscountInfoViewFragment;
import metropolis.packname.views.fragments.ShareViewFragment;

/** Social accounts in settings, VK's login screen, and sharing a discount to each network. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialTest {
	private MenuActivity menu;

	@Before
	public void setUp() throws Exception {
		menu = AppRun.startServerAndMenu();
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
	}

	@Test
	public void settingsLogInShowsNameAndLogOutClearsIt() throws Exception {
		AppRun.openMenuRow(menu, 7);
		// Each row pairs the radio to tap with the text view showing the logged-in name; accounts
		// gives, at the same index, the network name the log-out dialog must mention and the name
		// expected after log-in.
		int[][] rows = { { R.id.settings_facebook, R.id.settings_image_right_facebook },
				{ R.id.settings_twitter, R.id.settings_image_right_twitter } };
		String[][] accounts = { { "Facebook", "Demo User" }, { "Twitter", "demo_user" } };
		for (int i = 0; i < rows.length; i++) {
			View radio = view(rows[i][0]);
			TextView name = (TextView) view(rows[i][1]);
			assertEquals("", name.getText().toString());
			radio.performClick();
			AppRun.settle(menu);
			assertEquals(accounts[i][1], name.getText().toString());
			if (i == 1)
				AppRun.screenshot(menu, "screenshot-settings-accounts");

			// A second tap on a logged-in radio asks for confirmation, and YES must empty the name
			// again.
			radio.performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertTrue(AppRun.textOf(dialog.findViewById(R.id.textDialog)).contains(accounts[i][0]));
			dialog.findViewById(R.id.btnYES).performClick();
			AppRun.settle(menu);
			assertEquals("", name.getText().toString());
		}
		// Log-out must also clear the stored names, not only the screen.
		PreferencesCommunication pref = new PreferencesCommunication(menu);
		assertEquals("", pref.getFacebookName());
		assertEquals("", pref.getTwitterName());
	}

	@Test
	public void vkLoginScreenReturnsTokenAndUserIdFromRedirect() throws Exception {
		// Tapping VK in settings opens its login screen; its result is not delivered back, because
		// the menu would then ask VK's public API for the name.
		AppRun.openMenuRow(menu, 7);
		view(R.id.settings_vkontakte).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

		// Robolectric records the started activity instead of launching it, so LoginActivity is
		// built here from the same intent.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		WebView webView = (WebView) login.findViewById(R.id.facebookview);
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://oauth.vk.com/authorize"));
		// An authorize URL is left to the WebView (false) and must not finish the screen; only the
		// blank.html redirect is intercepted.
		assertTrue(!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
				"https://oauth.vk.com/authorize?client_id=1"));
		assertTrue(!login.isFinishing());

		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
				"https://oauth.vk.com/blank.html#access_token=abc123&expires_in=86400&user_id=4242"));
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		Intent data = shadowOf(login).getResultIntent();
		// Token and user id are taken from the redirect's fragment, and user_id comes back as a
		// long extra.
		assertEquals("abc123", data.getStringExtra("token"));
		assertEquals(4242L, data.getLongExtra("user_id", 0));
	}

	@Test
	public void shareDiscountToEachNetworkPostsEditedTextAndReturns() throws Exception {
		// A stored VK token, so the share needs neither the login screen nor VK's public API.
		PreferencesCommunication pref = new PreferencesCommunication(menu);
		pref.setVkontakteAccessToken("token1");
		pref.setVkontakteUserID(4242);

		String longText = "";
		// Pieces of 13, then 14, then 15 chars bring the length to 13, 27, 41 … 111, 126, 141,
		// 156, so longText ends 156 chars long.
		while (longText.length() < 150)
			longText += "Скидка дня " + longText.length() + " ";
		int[] buttons = { R.id.btnFacebook, R.id.btnTweeter, R.id.btnVkontakte };
		String[] tags = { "FacebookClient", "TwitterClient", "VkApi" };

		AppRun.openMenuRow(menu, 1);
		final ListView list = (ListView) view(R.id.list_discounts);
		// Waits for the discount list to hold more than two rows, so row 1 exists to tap.
		AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 2;
			}
		});
		list.getChildAt(1).performClick();
		AppRun.settle(menu);
		String description = DataModelProxy.instance().getCurrentDiscount().getDescription();

		for (int i = 0; i < buttons.length; i++) {
			view(R.id.discountBtnShare).performClick();
			ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
			AppRun.settle(menu);
			assertTrue(menu.getCurrnetView() instanceof ShareViewFragment);
			EditText message = (EditText) view(R.id.message);
			assertEquals(description, message.getText().toString());
			if (i == 0)
				AppRun.screenshot(menu, "screenshot-share");

			// The user edits the text; Twitter's is made longer than a tweet.
			String text = i == 1 ? longText : "Смотрите: " + description;
			message.setText(text);
			view(R.id.sendMessage).performClick();
			final String tag = tags[i];
			// Waits until the network's client has logged a post and a toast has shown; for VK,
			// with the token stored above, the log comes from the VkApi tag of
			// com.vkontakte.android.api.Api.
			AppRun.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return !ShadowLog.getLogsForTag(tag).isEmpty() && ShadowToast.getLatestToast() != null;
				}
			});
			AppRun.settle(menu);
			List<ShadowLog.LogItem> posts = ShadowLog.getLogsForTag(tag);
			assertEquals(1, posts.size());
			// Twitter's post is expected cut to the first 140 of the 156 chars; the others post
			// the edited text unchanged.
			String posted = i == 1 ? longText.substring(0, 140) : text;
			assertTrue(posts.get(0).msg, posts.get(0).msg.endsWith(": " + posted));
			assertEquals(menu.getString(R.string.share_add), ShadowToast.getTextOfLatestToast());
			// Cleared so the next network's wait sees only its own toast.
			ShadowToast.reset();
			assertTrue(menu.getCurrnetView() instanceof DiscountInfoViewFragment);
		}
	}

	private View view(int id) {
		View v = menu.findViewById(id);
		assertTrue(menu.getResources().getResourceEntryName(id), v != null);
		return v;
	}
}
