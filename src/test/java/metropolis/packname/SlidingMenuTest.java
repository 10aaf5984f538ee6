/*
 * Drives MenuActivity's sliding menu with its top-bar left button, a menu pick and the back key.
 * Each state is checked two ways: menu.isMenuOut() and the scroll view's horizontal offset. That
 * offset equals the menu's width while the content is shown and 0 while the menu is out. Each test
 * gets its menu from AppRun.startServerAndMenu and calls AppRun.stopServer after.
 */
package metropolis.packname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import metropolis.packname.views.fragments.UsefulViewFragment;

/** The sliding menu of MenuActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlidingMenuTest {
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
		// Closed at start: the content is scrolled past the whole menu width.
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
		// Row 3 is picked while the menu is out, and the pick itself must close it.
		AppRun.openMenuRow(menu, 3);
		assertFalse(menu.isMenuOut());
		assertEquals(menuWidth, scroll.getScrollX());
		assertTrue(AppRun.shownFragment(menu) instanceof UsefulViewFragment);

		AppRun.pressBack(menu);
		assertTrue(menu.isMenuOut());
		assertEquals(0, scroll.getScrollX());
	}
}
