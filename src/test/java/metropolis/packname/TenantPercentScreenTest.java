/*
 * Picks a shop from the menu's search results, then switches the right content to the percent
 * screen, which must show that shop's title and a visible percent view.
 */
package metropolis.packname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import metropolis.packname.views.fragments.TenantPercentViewFragment;

/** The percent shop screen, reached with the shop picked in the search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TenantPercentScreenTest {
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
	public void percentScreenShowsTheShopPickedInSearch() throws Exception {
		menu.findViewById(R.id.search).performClick();
		EditText text = menu.textSearch;
		text.setText("Льняная");
		// The results list is found under the search field's root view, which is measured and laid
		// out by hand before its first row is tapped.
		ListView results = (ListView) text.getRootView().findViewById(R.id.list_search);
		layOut(results);
		results.getChildAt(0).performClick();
		AppRun.settle(menu);

		menu.setRightContent(MenuActivity.KEY_LAYOUT_TENANT_PERCENT);
		AppRun.settle(menu);
		assertTrue(menu.getCurrnetView() instanceof TenantPercentViewFragment);
		View screen = menu.getCurrnetView().getView();
		assertEquals("Льняная нить", AppRun.textOf(screen.findViewById(R.id.tenantTitle)));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tenantPercent).getVisibility());
		AppRun.screenshot(menu, "screenshot-tenant-percent");
	}

	private void layOut(View view) {
		// Runs the main looper's pending tasks so the list holds the results for the text set
		// above. It then measures and lays out the whole root at the decor view's size so the
		// ListView creates its row views; without this, getChildAt(0) gives null.
		shadowOf(Looper.getMainLooper()).idle();
		View root = view.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(menu.getWindow().getDecorView().getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(menu.getWindow().getDecorView().getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
	}
}
