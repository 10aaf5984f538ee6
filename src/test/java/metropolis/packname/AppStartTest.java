/*
 * Runs the start path once, with a fresh server for each test. The test checks that the splash
 * screen's intent targets MenuActivity, builds the menu from that intent and settles it. It then
 * checks that the sliding menu has nine rows and that the first screen is the map, opens the menu
 * with the top-bar button and saves a screenshot, asserting only that the file is not empty.
 */
package metropolis.packname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import metropolis.packname.views.fragments.MapViewLayoutFragment;

/** The start command: syncs through the splash screen, opens the menu and the map, shows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
	}

	@Test
	public void splashSyncsAndOpensMenuOnTheMap() throws Exception {
		Intent intent = AppRun.runSplash();
		assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
		// Built here rather than through AppRun.startMenu so that the intent can be checked before
		// it is used.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
		AppRun.settle(menu);
		ListView list = (ListView) menu.findViewById(R.id.list);
		assertEquals(9, list.getAdapter().getCount());
		assertTrue(AppRun.shownFragment(menu) instanceof MapViewLayoutFragment);
		// The top-bar button slides the menu out beside the map.
		AppRun.click(menu, R.id.topBarLeftBtn);
		assertTrue(AppRun.screenshot(menu, "screenshot-menu").length() > 0);
	}
}
