/*
 * Checks the layers the screens stand on, under Robolectric. Shop, event and category rows are
 * written through DatabaseCommunication and read back. The PreferencesCommunication defaults are
 * checked on the splash, parking and settings screens of a fresh install. One edge case of
 * CuttingTextView is covered. The database tests call AppRun.resetSingletons before asking
 * getInstance for the database. The preference test instead starts the local MallServer and the
 * full menu, and its finally block stops the server however the asserts end.
 */
package metropolis.packname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import metropolis.packname.core.CuttingTextView;
import metropolis.packname.core.DatabaseCommunication;
import metropolis.packname.data.Categories;
import metropolis.packname.data.Event;
import metropolis.packname.data.Tenants;
import metropolis.packname.proxy.PreferencesCommunication;
import metropolis.packname.views.fragments.EnterParkingViewFragment;

/** The classes everything stands on: a shop row through the database, and the preference defaults. */
@RunWith(RobolectricTestRunner.class)
public class CoreDataTest {

	/**
	 * Builds a shop whose derived fields all carry its id, so each getter below can be checked
	 * against a known value. For id 501 the phone becomes "+7 495 000-00-0501" and the logo ends
	 * in "tenant_501.png".
	 */
	private static Tenants tenant(int id, int categoryId, String title, String keywords, String location) {
		Tenants t = new Tenants();
		t.setId(id);
		t.setCategory_id(categoryId);
		t.setTitle(title);
		t.setKeywords(keywords);
		t.setLocation(location);
		t.setDescription("Описание " + id);
		t.setLogo("http://127.0.0.1:18080/images/tenant_" + id + ".png");
		t.setPhone("+7 495 000-00-0" + id);
		t.setOpening_hours("10:00-22:00");
		t.setWebsite("http://127.0.0.1/" + id);
		return t;
	}

	/** Each lookup leaves all but one field null, so the query builder must filter by that one alone. */
	@Test
	public void tenantReadsBackByIdCategoryAndKeywords() throws Exception {
		AppRun.resetSingletons();
		DatabaseCommunication db = DatabaseCommunication.getInstance(RuntimeEnvironment.getApplication(), true);
		// The two shops differ in id, category and keywords, so each lookup below should match
		// exactly one row. A size of 2 would show that the single set field was not used as a
		// filter.
		db.insertTenants(Arrays.asList(tenant(501, 71, "Льняная нить", "одежда платья лён", "101"),
				tenant(502, 72, "Пиксель и провод", "электроника наушники", "103")));

		// Only the id is set here, so the one row returned must be shop 501 with every field
		// exactly as tenant(501, ...) wrote it.
		Tenants param = new Tenants();
		param.setId(501);
		List<Tenants> byId = db.getTenantList(param);
		assertEquals(1, byId.size());
		Tenants t = byId.get(0);
		assertEquals(Integer.valueOf(501), t.getId());
		assertEquals(Integer.valueOf(71), t.getCategory_id());
		assertEquals("Льняная нить", t.getTitle());
		assertEquals("Описание 501", t.getDescription());
		assertEquals("одежда платья лён", t.getKeywords());
		assertEquals("101", t.getLocation());
		assertEquals("http://127.0.0.1:18080/images/tenant_501.png", t.getLogo());
		assertEquals("+7 495 000-00-0501", t.getPhone());
		assertEquals("10:00-22:00", t.getOpening_hours());
		assertEquals("http://127.0.0.1/501", t.getWebsite());
		// tenant() never sets the favourite flag, so the row must read back as FALSE, not null.
		assertEquals(Boolean.FALSE, t.isFavorite());

		// A new parameter object, so the id 501 set above does not join the category filter.
		param = new Tenants();
		param.setCategory_id(72);
		List<Tenants> byCategory = db.getTenantList(param);
		assertEquals(1, byCategory.size());
		assertEquals("Пиксель и провод", byCategory.get(0).getTitle());

		// As the search box hands it over: first letter upper-cased, matched in title or keywords
		param = new Tenants();
		param.setKeywords("Наушники");
		List<Tenants> byKeywords = db.getTenantList(param);
		assertEquals(1, byKeywords.size());
		assertEquals(Integer.valueOf(502), byKeywords.get(0).getId());
	}

	/** A fresh install: the splash takes its first-run branch, parking and settings open on the defaults. */
	@Test
	public void freshPreferencesCarryTheSplashParkingAndSettings() throws Exception {
		// The server starts before the menu, because the splash's first run syncs shops from it.
		AppRun.startServer();
		try {
			// an empty catalog stamp is what makes the splash copy the app's database and seed the stamps
			assertEquals("", new PreferencesCommunication(RuntimeEnvironment.getApplication()).getTSCatalog());
			MenuActivity menu = AppRun.startMenu();
			// the first run copied the app's database and synced the server's ten shops into it
			assertEquals(10, DatabaseCommunication.getInstance(menu).getTenantList(null).size());

			// The parking screen is opened directly, and settle runs the pending main-thread work
			// so the fragment's views exist before they are read.
			menu.showEnterParking();
			AppRun.settle(menu);
			assertTrue(menu.getCurrnetView() instanceof EnterParkingViewFragment);
			// With nothing stored, the number shows "0000" and the country shows the first entry
			// of countriesArray.
			assertEquals("0000", AppRun.textOf(menu, R.id.parking_number));
			assertEquals(EnterParkingViewFragment.countriesArray[0], AppRun.textOf(menu, R.id.parking_country));

			menu.setRightContent(MenuActivity.KEY_LAYOUT_SETTINGS);
			AppRun.settle(menu);
			// The three social rows are checked alike; with no account saved, each name is empty.
			for (int id : new int[] { R.id.settings_image_right_twitter, R.id.settings_image_right_vkontakte,
					R.id.settings_image_right_facebook }) {
				// Index 2 of getCompoundDrawables is the right-hand drawable.
				TextView name = (TextView) menu.findViewById(id);
				assertEquals("", name.getText().toString());
				// signed out: the row shows the arrow that leads to sign-in
				assertNotNull(name.getCompoundDrawables()[2]);
			}
		} finally {
			AppRun.stopServer();
		}
	}

	/** Flags are stored as they are given: an event without its read flag as unread, a switch that is on as on. */
	@Test
	public void eventAndCategoryFlagsAreStoredAsGiven() throws Exception {
		AppRun.resetSingletons();
		DatabaseCommunication db = DatabaseCommunication.getInstance(RuntimeEnvironment.getApplication(), true);
		// The event is built without setRead, so the FALSE read back comes from how the insert
		// stores a flag that was never given.
		Event event = new Event();
		event.setId(601);
		event.setTenant_id(0);
		event.setTitle("Новость");
		event.setText("Текст");
		db.insertEvent(Arrays.asList(event));
		// getEventList(null) applies no filter, and the check relies on this event being the first
		// row.
		assertEquals(Boolean.FALSE, db.getEventList(null).get(0).getRead());

		Categories category = new Categories();
		category.setId(701);
		category.setParent(0);
		category.setTitle("Кафе");
		// The two notification flags get opposite values, so a swapped column, or one value
		// written to both, fails one of the asserts.
		category.setNotificationDiscount(true);
		category.setNotificationEvent(false);
		db.insertCategories(Arrays.asList(category));
		Categories param = new Categories();
		param.setId(701);
		Categories stored = db.getCategoryList(param).get(0);
		assertTrue(stored.isNotificationDiscount());
		assertFalse(stored.isNotificationEvent());
	}

	/** A first word wider than the view fills no line: the text is given back whole. */
	@Test
	public void textCuttingKeepsATextWhoseFirstWordIsWiderThanTheView() {
		TextView view = new TextView(RuntimeEnvironment.getApplication());
		String text = "Широкоформатный экран";
		// The expected result is the input text, so any trimming, ellipsis or dropped word fails
		// the test.
		assertEquals(text, CuttingTextView.getTextCutting(10f, 1, RuntimeEnvironment.getApplication(), text, view));
	}
}
