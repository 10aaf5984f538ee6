/*
 * Drives the menu's list screens end to end against the local MallServer. It covers the events
 * list and the read marks sent to the server, favourites by category and by letter, the
 * notification switches on both tabs, and the Back stack. setUp starts the server and the menu,
 * then waits until the first sync has stored the server's three events, so every test begins on
 * the same rows; tearDown stops the server. Helpers find the shown fragment's ListView and pick a
 * laid-out row by its text. Other helpers read the server's read marks over HTTP and also straight
 * from its readMarks field by reflection.
 */
package metropolis.packname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import metropolis.packname.core.DatabaseCommunication;
import metropolis.packname.data.Categories;
import metropolis.packname.data.Event;
import metropolis.packname.data.Tenants;
import metropolis.packname.proxy.PreferencesCommunication;
import metropolis.packname.views.fragments.CategoryViewFragment;
import metropolis.packname.views.fragments.EventInfoViewFragment;
import metropolis.packname.views.fragments.EventsListViewFragment;
import metropolis.packname.views.fragments.FavoriteViewFragment;
import metropolis.packname.views.fragments.FloorSettingsFragment;
import metropolis.packname.views.fragments.NotificationSubcategoryViewFragment;
import metropolis.packname.views.fragments.NotificationViewFragment;
import metropolis.packname.views.fragments.SettingsViewFragment;
import metropolis.packname.views.fragments.SubcategoryViewFragment;
import metropolis.packname.views.fragments.TenantListViewFragment;
import metropolis.packname.views.fragments.TenantViewFragment;
import metropolis.packname.views.fragments.TenantsListViewFragment;
import server.MallServer;

/** Events, favourites, notifications and Back, run from the menu on the server's rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListScreensTest {
	/**
	 * Positions of the side-menu rows that AppRun.openMenuRow clicks; they must follow the menu's
	 * row order.
	 */
	private static final int MENU_SHOPS = 2, MENU_EVENTS = 4, MENU_FAVORITES = 5, MENU_NOTIFICATION = 6;

	private MenuActivity menu;
	private MallServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.startServer();
		menu = AppRun.startMenu();
		// Without this wait, a test could begin while the sync is still filling the event table,
		// and its row counts would vary.
		AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return DatabaseCommunication.getInstance(menu).getEventList(null).size() == 3;
			}
		});
		AppRun.settle(menu);
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
	}

	@Test
	public void eventsListEventAndMarkRead() throws Exception {
		AppRun.openMenuRow(menu, MENU_EVENTS);
		assertTrue(AppRun.shownFragment(menu) instanceof EventsListViewFragment);
		shot("screenshot-events");
		// row() only searches children that are laid out, so "Турнир" has to be visible on the
		// list.
		row("Турнир").performClick();
		AppRun.settle(menu);
		assertTrue(AppRun.shownFragment(menu) instanceof EventInfoViewFragment);
		shot("screenshot-event");
		assertTrue(AppRun.textOf(menu, R.id.content).contains("Турнир по настольным играм"));
		// The device id is the uid the server files read marks under, and readOnServer asks for
		// that uid.
		final String uid = new PreferencesCommunication(menu).getDeviceId();
		// Opening the event is enough to mark it read on the server; the wait ends only when
		// exactly id 2 is listed as read.
		AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return readOnServer(uid).equals("[2]");
			}
		});

		AppRun.pressBack(menu);
		assertTrue(AppRun.shownFragment(menu) instanceof EventsListViewFragment);
		// setSelection brings the last position into the laid-out children, so findViewById on the
		// list can reach that cell's button.
		ListView list = list();
		list.setSelection(list.getCount() - 1);
		AppRun.settle(menu);
		Button all = (Button) list.findViewById(R.id.cell_button);
		all.performClick();
		// After the button is pressed, the server must list all three ids as read, in its response
		// order.
		AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return readOnServer(uid).equals("[1, 2, 3]");
			}
		});
		// An Event with only its read flag set filters by that flag, so all three stored events
		// must be read locally as well.
		Event read = new Event();
		read.setRead(true);
		assertEquals(3, DatabaseCommunication.getInstance(menu).getEventList(read).size());
		// only the events that were still unread were sent, and no other id
		assertEquals("[1, 2, 3]", marksOnServer(uid));
	}

	/** The sync that an empty event table starts lets the screen go when the catalogue hasn't changed. */
	@Test
	public void emptyEventTableSyncsWithoutLeavingTheSpinner() throws Exception {
		// The test relies on this empty insert leaving the event table empty, so that opening the
		// events screen starts a sync; the wait below runs until the server's three events are
		// back.
		DatabaseCommunication.getInstance(menu).insertEvent(new ArrayList<Event>());
		AppRun.openMenuRow(menu, MENU_EVENTS);
		AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return DatabaseCommunication.getInstance(menu).getEventList(null).size() == 3;
			}
		});
		AppRun.settle(menu);
		// The progress dialog is a private field of MenuActivity, read by reflection; once the
		// sync has ended it must no longer be showing.
		Field dialog = MenuActivity.class.getDeclaredField("dialog");
		dialog.setAccessible(true);
		assertFalse(((Dialog) dialog.get(menu)).isShowing());
	}

	@Test
	public void favouritesByCategoryAndAlphabetically() throws Exception {
		// Shops 1, 3, 8 and 7 are marked favourite straight in the database before the screen
		// opens, so the favourites screen reads them when it is created.
		for (int id : new int[] { 1, 3, 8, 7 }) {
			Tenants tenant = new Tenants();
			tenant.setId(id);
			tenant.setFavorite(true);
			DatabaseCommunication.getInstance(menu).updateTenantFavorite(tenant);
		}
		AppRun.openMenuRow(menu, MENU_FAVORITES);
		assertTrue(AppRun.shownFragment(menu) instanceof FavoriteViewFragment);
		shot("screenshot-fav-categories");
		// The four favourites fall into three categories, so the category view shows three rows.
		assertEquals(3, list().getCount());
		row("Одежда и обувь").performClick();
		AppRun.settle(menu);
		assertTrue(AppRun.shownFragment(menu) instanceof TenantListViewFragment);
		shot("screenshot-fav-category");
		assertEquals(2, list().getCount());
		AppRun.pressBack(menu);
		// Back returns to the favourites screen, where this button switches the list to the
		// alphabetical view.
		menu.findViewById(R.id.btn_alphabetical_view).performClick();
		AppRun.settle(menu);
		shot("screenshot-fav-alpha");
		assertEquals(8, list().getCount());
		row("Пиксель").performClick();
		AppRun.settle(menu);
		assertTrue(AppRun.shownFragment(menu) instanceof TenantViewFragment);
		// taken off the favourites, the shop leaves their list, which is shown again
		menu.findViewById(R.id.tenantBtnSave).performClick();
		AppRun.settle(menu);
		assertTrue(AppRun.shownFragment(menu) instanceof FavoriteViewFragment);
		// The alphabetical list drops from 8 rows to 6 for the one shop taken off.
		assertEquals(6, list().getCount());
	}

	@Test
	public void notificationTabsAndSwitches() throws Exception {
		AppRun.openMenuRow(menu, MENU_NOTIFICATION);
		assertTrue(AppRun.shownFragment(menu) instanceof NotificationViewFragment);
		shot("screenshot-notif-discount");
		assertEquals(5, list().getCount());
		// The switch writes at once: category 2's discount flag is read back from the database as
		// off.
		switchOf(row("Кафе")).performClick();
		assertFalse(category(2).isNotificationDiscount());
		// the shops row, bound to a row that showed another category, switches nothing
		ListView list = list();
		// Finds the adapter position of "Магазины" by its title, so the rebinding below does not
		// depend on row order.
		int shops = 0;
		while (!((Categories) list.getAdapter().getItem(shops)).getTitle().equals("Магазины")) {
			shops++;
		}
		// The "Кафе" row is passed as convertView, as ListView does when it reuses rows on scroll,
		// and the adapter must rebind the row's switch to "Магазины".
		View recycled = list.getAdapter().getView(shops, row("Кафе"), list);
		switchOf(recycled).performClick();
		// Category 2 keeps its discount flag off and its event flag on, so the rebound switch did
		// not act on "Кафе".
		assertFalse(category(2).isNotificationDiscount());
		assertTrue(category(2).isNotificationEvent());
		// The favourites switch is stored in preferences, not in the category table.
		switchOf(row("Избранное")).performClick();
		assertFalse(new PreferencesCommunication(menu).isNatificationFavoriteDiscount());
		// a tap on the favourites row itself leaves the screen as it is
		AppRun.clickListRow(menu, list(), list().getCount() - 1);
		assertTrue(AppRun.shownFragment(menu) instanceof NotificationViewFragment);

		// The event tab lists six rows, one more than the discount tab; its "Новости" switch is
		// also kept in preferences.
		menu.findViewById(R.id.btn_event).performClick();
		AppRun.settle(menu);
		shot("screenshot-notif-event");
		assertEquals(6, list().getCount());
		switchOf(row("Избранное")).performClick();
		assertFalse(new PreferencesCommunication(menu).isNatificationFavoriteEvent());
		switchOf(row("Новости")).performClick();
		assertFalse(new PreferencesCommunication(menu).isNatificationNews());
		AppRun.clickListRow(menu, list(), list().getCount() - 1);
		assertTrue(AppRun.shownFragment(menu) instanceof NotificationViewFragment);

		// "Магазины" opens its subcategory screen, where the switch on "Электроника" turns off
		// event notifications for category 12 alone.
		row("Магазины").performClick();
		AppRun.settle(menu);
		assertTrue(AppRun.shownFragment(menu) instanceof NotificationSubcategoryViewFragment);
		shot("screenshot-notif-sub");
		switchOf(row("Электроника")).performClick();
		assertFalse(category(12).isNotificationEvent());
		// the all-shops check leaves the other subcategories as they were
		assertTrue(category(11).isNotificationEvent());
	}

	/** An event's new-mark follows its shop's category switch, whatever news events come first. */
	@Test
	public void eventMarksFollowTheirCategorySwitch() throws Exception {
		AppRun.openMenuRow(menu, MENU_NOTIFICATION);
		// Only the event tab's "Развлечения" switch is turned off before the events list is
		// opened.
		menu.findViewById(R.id.btn_event).performClick();
		AppRun.settle(menu);
		switchOf(row("Развлечения")).performClick();
		AppRun.openMenuRow(menu, MENU_EVENTS);
		// event_selected is the new-mark: it is gone for "Турнир", and it stays visible for
		// "Новогодняя", which that switch did not cover.
		assertEquals(View.GONE, row("Турнир").findViewById(R.id.event_selected).getVisibility());
		assertEquals(View.VISIBLE, row("Новогодняя").findViewById(R.id.event_selected).getVisibility());
	}

	/** Favourites by category find a shop's category by its id's value, also past 127. */
	@Test
	public void favouritesByCategoryWithLargeIds() throws Exception {
		// Category 200 under parent 1 and a favourite shop 300 in it are inserted before the
		// screen opens, so the shop is the only favourite and its category the only row.
		Categories category = new Categories();
		category.setId(200);
		category.setParent(1);
		category.setTitle("Сувениры");
		Tenants tenant = new Tenants();
		tenant.setId(300);
		tenant.setCategory_id(200);
		tenant.setTitle("Шкатулка");
		tenant.setFavorite(true);
		DatabaseCommunication.getInstance(menu).insertCategories(Collections.singletonList(category));
		DatabaseCommunication.getInstance(menu).insertTenants(Collections.singletonList(tenant));
		AppRun.openMenuRow(menu, MENU_FAVORITES);
		assertEquals(1, list().getCount());
		row("Сувениры").performClick();
		AppRun.settle(menu);
		assertTrue(AppRun.textOf(list()).contains("Шкатулка"));
	}

	@Test
	public void backReturnsTheWayItCame() throws Exception {
		// Goes categories, "Магазины", "Электроника", "Пиксель"; each Back below must show the
		// previous screen, and the last one opens the side menu.
		AppRun.openMenuRow(menu, MENU_SHOPS);
		row("Магазины").performClick();
		AppRun.settle(menu);
		row("Электроника").performClick();
		AppRun.settle(menu);
		row("Пиксель").performClick();
		AppRun.settle(menu);
		assertTrue(AppRun.shownFragment(menu) instanceof TenantViewFragment);
		AppRun.pressBack(menu);
		assertTrue(AppRun.shownFragment(menu) instanceof TenantsListViewFragment);
		AppRun.pressBack(menu);
		assertTrue(AppRun.shownFragment(menu) instanceof SubcategoryViewFragment);
		AppRun.pressBack(menu);
		assertTrue(AppRun.shownFragment(menu) instanceof CategoryViewFragment);
		shot("screenshot-back-categories");
		AppRun.pressBack(menu);
		assertTrue(menu.isMenuOut());
	}

	/** Back to a screen that has no branch of its own, such as settings, shows it again. */
	@Test
	public void backFromFloorSettingsToSettings() throws Exception {
		// Settings is shown as right content, then floor settings is pushed on top of it.
		menu.setRightContent(MenuActivity.KEY_LAYOUT_SETTINGS);
		AppRun.settle(menu);
		menu.showFloorSettings();
		AppRun.settle(menu);
		AppRun.pressBack(menu);
		assertTrue(AppRun.shownFragment(menu) instanceof SettingsViewFragment);
		// and the next screen is pushed again
		menu.showFloorSettings();
		AppRun.settle(menu);
		assertTrue(AppRun.shownFragment(menu) instanceof FloorSettingsFragment);
	}

	/** The event ids that the server's replacement keeps as read for this device. */
	@SuppressWarnings("unchecked")
	private String marksOnServer(String uid) throws Exception {
		// readMarks maps each uid to its set of read ids, and copying into a TreeSet sorts them,
		// so the string is "[1, 2, 3]" whatever the set's order. If the uid has no entry, get
		// returns null and the TreeSet constructor throws NullPointerException.
		Field marks = MallServer.class.getDeclaredField("readMarks");
		marks.setAccessible(true);
		return new TreeSet<Integer>(((Map<String, Set<Integer>>) marks.get(server)).get(uid)).toString();
	}

	/**
	 * Looks a category up by id alone; get(0) throws IndexOutOfBoundsException when no row
	 * matches.
	 */
	private Categories category(int id) {
		Categories param = new Categories();
		param.setId(id);
		return DatabaseCommunication.getInstance(menu).getCategoryList(param).get(0);
	}

	/** The ids that the server's replacement gives as read for this device. */
	private String readOnServer(String uid) throws Exception {
		// Reads the server's events for the uid and keeps the ids whose "read" is true, in
		// response order, which the string comparisons in the test depend on.
		InputStreamReader in = new InputStreamReader(
				new URL("http://127.0.0.1:" + MallServer.PORT + "/events?uid=" + uid).openStream(), "UTF-8");
		List<Integer> ids = new ArrayList<Integer>();
		for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("events")) {
			if (e.getAsJsonObject().get("read").getAsBoolean()) {
				ids.add(e.getAsJsonObject().get("id").getAsInt());
			}
		}
		in.close();
		return ids.toString();
	}

	/** Waits for the images, then draws. */
	private void shot(String name) throws Exception {
		// Twenty rounds of 50 ms of real sleep, each followed by 100 ms of looper time, let
		// background image loads post their results before the screenshot is taken.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		AppRun.screenshot(menu, name);
	}

	/**
	 * Returns the first ListView in the shown fragment's view tree, or null when the fragment has
	 * none.
	 */
	private ListView list() {
		return find((ViewGroup) AppRun.shownFragment(menu).getView());
	}

	/**
	 * Searches depth first, children in index order; once a ListView is found its own children are
	 * not searched.
	 */
	private static ListView find(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof ListView) {
				return (ListView) v;
			}
			ListView found = v instanceof ViewGroup ? find((ViewGroup) v) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Only the laid-out children are searched, and the first row whose text contains the string
	 * matches, so "Пиксель" picks any row that contains it.
	 */
	private View row(String text) {
		ListView list = list();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppRun.textOf(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * A row's switch is its view with id image_right.
	 */
	private static View switchOf(View row) {
		return row.findViewById(R.id.image_right);
	}
}
