package metropolis.packname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import metropolis.packname.proxy.PreferencesCommunication;
import metropolis.packname.views.fragments.NotificationViewFragment;
import metropolis.packname.views.fragments.TenantPercentViewFragment;

/** The percent shop screen and the notifications' favourites and news rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PercentShopAndNotificationRowsTest {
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

	@Test
	public void favouritesAndNewsRowsTakeTapsInBothTabs() throws Exception {
		AppRun.openMenuRow(menu, 6);
		assertTrue(menu.getCurrnetView() instanceof NotificationViewFragment);
		View screen = menu.getCurrnetView().getView();
		ListView list = (ListView) screen.findViewById(R.id.list_notification);
		PreferencesCommunication pref = new PreferencesCommunication(menu);

		screen.findViewById(R.id.btn_discount).performClick();
		layOut(list);
		// four top categories, then favourites
		assertEquals(5, list.getCount());
		tap(list, 4);
		assertFalse(pref.isNatificationFavoriteDiscount());
		AppRun.screenshot(menu, "screenshot-notifications-discounts");

		screen.findViewById(R.id.btn_event).performClick();
		layOut(list);
		assertEquals(6, list.getCount());
		tap(list, 4);
		assertFalse(pref.isNatificationFavoriteEvent());
		tap(list, 5);
		assertFalse(pref.isNatificationNews());
		AppRun.screenshot(menu, "screenshot-notifications-events");
	}

	/** Taps the row as the list does (with the id the adapter gives it), then its switch. */
	private static void tap(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		row.findViewById(R.id.image_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void layOut(View view) {
		shadowOf(Looper.getMainLooper()).idle();
		View root = view.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(menu.getWindow().getDecorView().getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(menu.getWindow().getDecorView().getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
	}
}
