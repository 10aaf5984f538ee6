package metropolis.packname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import metropolis.packname.views.fragments.FragmentBackStack;
import metropolis.packname.views.fragments.TenantViewFragment;
import metropolis.packname.views.fragments.UsefulViewFragment;
import server.MallServer;

/** The sliding menu of MenuActivity and the pictures the image loader fetches from the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuAndImagesTest {
	private MallServer server;
	private MenuActivity menu;
	private View scroll;

	@Before
	public void setUp() throws Exception {
		server = AppRun.startServer();
		// the flag is static: a screen switch of an earlier test must not block this one
		FragmentBackStack.setAnimationInProgress(false);
		menu = AppRun.startMenu();
		scroll = menu.findViewById(R.id.scroll);
		settle();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Lets the screen switch and the menu's smooth scroll run out, as the next frames would. */
	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		scroll.computeScroll();
	}

	@Test
	public void topBarButtonMenuPickAndBackSlideTheMenu() throws Exception {
		int menuWidth = menu.findViewById(R.id.menu).getWidth();
		assertEquals(menuWidth, scroll.getScrollX());
		View button = menu.findViewById(R.id.topBarLeftBtn);

		button.performClick();
		settle();
		assertTrue(menu.isMenuOut());
		assertEquals(0, scroll.getScrollX());
		AppRun.screenshot(menu, "menu-open");

		button.performClick();
		settle();
		assertFalse(menu.isMenuOut());
		assertEquals(menuWidth, scroll.getScrollX());

		button.performClick();
		settle();
		ListView list = (ListView) menu.findViewById(R.id.list);
		list.performItemClick(list.getChildAt(3), 3, 0);
		settle();
		assertFalse(menu.isMenuOut());
		assertEquals(menuWidth, scroll.getScrollX());
		assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.content) instanceof UsefulViewFragment);

		menu.onBackPressed();
		settle();
		assertTrue(menu.isMenuOut());
		assertEquals(0, scroll.getScrollX());
	}

	@Test
	public void shopFoundInMenuSearchShowsItsLogoFromTheServer() throws Exception {
		menu.findViewById(R.id.search).performClick();
		menu.textSearch.setText("Пиксель");
		final Dialog dialog = ShadowDialog.getLatestDialog();
		final ListView results = (ListView) dialog.findViewById(R.id.list_search);
		AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return results.getChildCount() == 1;
			}
		});
		results.getChildAt(0).performClick();
		settle();
		assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.content) instanceof TenantViewFragment);
		final ImageView logo = (ImageView) menu.findViewById(R.id.tenantImage);
		AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return logo.getDrawable() instanceof BitmapDrawable;
			}
		});
		// tenant_3.png as the server's replacement serves it
		assertEquals(64, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
		AppRun.screenshot(menu, "shop-logo");
	}
}
