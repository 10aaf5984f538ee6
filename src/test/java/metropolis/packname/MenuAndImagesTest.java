package metropolis.packname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import metropolis.packname.views.fragments.TenantViewFragment;
import metropolis.packname.views.fragments.UsefulViewFragment;

/** The sliding menu of MenuActivity and the pictures the image loader fetches from the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuAndImagesTest {
	private MenuActivity menu;
	private View scroll;

	@Before
	public void setUp() throws Exception {
		menu = AppRun.startServerAndMenu();
		scroll = menu.findViewById(R.id.scroll);
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
	}

	@Test
	public void topBarButtonMenuPickAndBackSlideTheMenu() throws Exception {
		int menuWidth = menu.findViewById(R.id.menu).getWidth();
		assertEquals(menuWidth, scroll.getScrollX());
		View button = menu.findViewById(R.id.topBarLeftBtn);

		button.performClick();
		AppRun.settle(menu);
		assertTrue(menu.isMenuOut());
		assertEquals(0, scroll.getScrollX());
		AppRun.screenshot(menu, "menu-open");

		button.performClick();
		AppRun.settle(menu);
		assertFalse(menu.isMenuOut());
		assertEquals(menuWidth, scroll.getScrollX());

		button.performClick();
		AppRun.settle(menu);
		AppRun.openMenuRow(menu, 3);
		assertFalse(menu.isMenuOut());
		assertEquals(menuWidth, scroll.getScrollX());
		assertTrue(AppRun.shownFragment(menu) instanceof UsefulViewFragment);

		AppRun.pressBack(menu);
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
		AppRun.settle(menu);
		assertTrue(AppRun.shownFragment(menu) instanceof TenantViewFragment);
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
