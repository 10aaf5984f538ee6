/*
 * Each test starts a fresh MallServer and MenuActivity through AppRun and dismisses the
 * first-start location dialog. It then walks the screens by clicking rows and buttons, reading
 * texts, dialogs and started intents back through Robolectric's shadows. The expected names,
 * numbers and counts come from the data the test server serves, plus any rows a test adds with
 * server.put before start. Screenshots are written under target and are never compared.
 * getNextStartedActivity removes each intent it returns, so each assertion reads the intent from
 * the click just before it.
 */
package metropolis.packname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import metropolis.packname.data.Tenants;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.views.fragments.DiscountInfoViewFragment;
import metropolis.packname.views.fragments.MapViewLayoutFragment;
import metropolis.packname.views.fragments.TenantViewFragment;
import server.MallServer;

/** Discounts, the catalogue, the shop screen and the search dialog, clicked through from the menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogueScreensTest {
	/**
	 * Kept so that a test can add rows before the app syncs.
	 */
	private MallServer server;
	private MenuActivity menu;

	@Before
	public void setUp() throws Exception {
		server = AppRun.startServer();
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
	}

	@Test
	public void discountsListAndDiscountScreen() throws Exception {
		// a shop whose site address lacks its scheme, with a discount listed under the first one
		server.put("tenants", "{\"id\":11,\"category_id\":13,\"title\":\"Чайная лавка\","
				+ "\"phone\":\"+7 (900) 000-01-11\",\"website\":\"lavka.example.com\"}");
		server.put("promos", "{\"id\":211,\"tenant_id\":11,\"title\":\"Чайники со скидкой\","
				+ "\"description\":\"Минус 10% на чайники.\",\"begin\":\"2026-12-10 09:00:00+0400\","
				+ "\"end\":\"2026-12-20 21:00:00+0400\"}");
		// Started only after the puts, because the splash screen's sync is what reads the server's
		// data.
		start();
		AppRun.openMenuRow(menu, 1);
		ListView list = (ListView) menu.findViewById(R.id.list_discounts);
		// Row 0 is a date header and row 1 the first discount under it, which still shows its new
		// mark.
		assertEquals("10 декабря", AppRun.textOf(list.getChildAt(0).findViewById(R.id.cell_header_name)));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.discount_selected).getVisibility());
		AppRun.screenshot(menu, "screenshot-discounts");
		// Row 1 is a discount from the server's own data, not the one added above, as its title
		// shows.
		AppRun.clickListRow(menu, list, 1);
		assertEquals("Неделя наушников", AppRun.textOf(menu, R.id.discount_title));
		AppRun.screenshot(menu, "screenshot-discount");

		// The call button opens its dialog twice: the dialog's call button starts a tel: intent,
		// and its save button starts an insert-contact intent carrying the same number.
		AppRun.click(menu, R.id.discountBtnCall);
		AppRun.click(menu, ShadowDialog.getLatestDialog().findViewById(R.id.btnCall));
		assertEquals("tel:+7 (900) 000-01-03", shadowOf(menu).getNextStartedActivity().getDataString());
		AppRun.click(menu, R.id.discountBtnCall);
		AppRun.click(menu, ShadowDialog.getLatestDialog().findViewById(R.id.btnSave));
		assertEquals("+7 (900) 000-01-03", shadowOf(menu).getNextStartedActivity()
				.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		AppRun.click(menu, R.id.discountBtnWebSite);
		assertEquals("http://example.com/pixel", shadowOf(menu).getNextStartedActivity().getDataString());
		// Sharing only shows a dialog of services; it is dismissed without choosing one.
		AppRun.click(menu, R.id.discountBtnShare);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnVkontakte) != null);
		ShadowDialog.getLatestDialog().dismiss();

		// The percent badge opens the discount's shop screen; each back press returns to the
		// discount, and the third back press goes on to the discounts list.
		AppRun.click(menu, R.id.discount_percent);
		assertEquals("Пиксель и провод", ((TenantViewFragment) AppRun.shownFragment(menu)).tenant.getTitle());
		AppRun.pressBack(menu);
		AppRun.click(menu, R.id.discountBtnOnMap);
		assertTrue(AppRun.shownFragment(menu) instanceof MapViewLayoutFragment);
		AppRun.pressBack(menu);
		assertTrue(AppRun.shownFragment(menu) instanceof DiscountInfoViewFragment);
		// The list's views are rebuilt after the screen switch, so the list is looked up again
		// below.
		AppRun.pressBack(menu);

		// The opened discount lost its new mark for good; the others keep theirs.
		list = (ListView) menu.findViewById(R.id.list_discounts);
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.discount_selected).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.discount_selected).getVisibility());
		// Row 2 belongs to the added shop, whose site address lacks its scheme, so the site button
		// shows the invalid-URL dialog instead of starting a browser.
		AppRun.clickListRow(menu, list, 2);
		AppRun.click(menu, R.id.discountBtnWebSite);
		assertEquals(menu.getString(R.string.url_invalid), AppRun.textOf(ShadowDialog.getLatestDialog()
				.findViewById(R.id.textDialog)));
		// The null proves that the site button started no activity at all.
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void catalogueDownToTheShopAndAlphabetical() throws Exception {
		start();
		// Menu row 2 opens the catalogue at its top categories.
		AppRun.openMenuRow(menu, 2);
		ListView list = (ListView) menu.findViewById(R.id.list_categories_view);
		assertEquals(Arrays.asList("Кафе и рестораны", "Магазины", "Развлечения", "Услуги"), names(list));
		AppRun.screenshot(menu, "screenshot-categories");
		// Each row click replaces the screen, so the list is looked up again afterwards; rows 1, 0
		// and 1 lead from a category through a subcategory to a shop.
		AppRun.clickListRow(menu, list, 1);
		list = (ListView) menu.findViewById(R.id.list_categories_view);
		assertEquals(Arrays.asList("Одежда и обувь", "Товары для дома", "Электроника"), names(list));
		AppRun.screenshot(menu, "screenshot-subcategories");
		AppRun.clickListRow(menu, list, 0);
		list = (ListView) menu.findViewById(R.id.list_categories_view);
		assertEquals(Arrays.asList("Льняная нить", "Осенний сквер", "Ровный шаг"), names(list));
		AppRun.clickListRow(menu, list, 1);
		assertEquals("Осенний сквер", AppRun.textOf(menu, R.id.tenantTitle));

		// Reopening the catalogue row starts again from the top categories; the alphabetical
		// button swaps in a list with a letter header before each group of shops.
		AppRun.openMenuRow(menu, 2);
		AppRun.click(menu, R.id.btn_alphabetical_view);
		list = (ListView) menu.findViewById(R.id.list_categories_view);
		assertEquals(Arrays.asList("А", "Ателье «Иголка»", "И", "Игровая поляна", "К", "Кофейня «Медное зерно»", "Л"),
				names(list).subList(0, 7));
		AppRun.screenshot(menu, "screenshot-alphabetical");
		// Row 3 is a shop rather than a header, so clicking it opens the shop screen.
		AppRun.clickListRow(menu, list, 3);
		assertEquals("Игровая поляна", AppRun.textOf(menu, R.id.tenantTitle));
	}

	@Test
	public void shopScreenButtons() throws Exception {
		start();
		AppRun.openMenuRow(menu, 2);
		// First the first top category, then the first shop listed under it.
		AppRun.clickListRow(menu, (ListView) menu.findViewById(R.id.list_categories_view), 0);
		AppRun.clickListRow(menu, (ListView) menu.findViewById(R.id.list_categories_view), 0);
		assertEquals("Кофейня «Медное зерно»", AppRun.textOf(menu, R.id.tenantTitle));
		AppRun.screenshot(menu, "screenshot-shop");

		AppRun.click(menu, R.id.tenantBtnCall);
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("Позвонить по номеру +7 (900) 000-03-01?", AppRun.textOf(call.findViewById(R.id.textNumber)));
		AppRun.click(menu, call.findViewById(R.id.btnCall));
		// Only the action is checked here; the number itself was already checked in the dialog's
		// text.
		assertEquals(Intent.ACTION_CALL, shadowOf(menu).getNextStartedActivity().getAction());
		AppRun.click(menu, R.id.tenantBtnCall);
		AppRun.click(menu, ShadowDialog.getLatestDialog().findViewById(R.id.btnSave));
		assertEquals("Кофейня «Медное зерно»", shadowOf(menu).getNextStartedActivity()
				.getStringExtra(ContactsContract.Intents.Insert.NAME));
		AppRun.click(menu, R.id.tenantBtnWebSite);
		assertEquals("http://example.com/zerno", shadowOf(menu).getNextStartedActivity().getDataString());

		// The save button toggles the favorite mark, read back by the shop's id through
		// DataModelProxy; setting it shows the confirmation dialog.
		AppRun.click(menu, R.id.tenantBtnSave);
		assertTrue(DataModelProxy.instance().getTenantsById(menu, 8).isFavorite());
		assertEquals(menu.getString(R.string.favorite_selected_true), AppRun.textOf(ShadowDialog.getLatestDialog()
				.findViewById(R.id.textDialog)));
		AppRun.click(menu, R.id.tenantBtnSave);
		assertFalse(DataModelProxy.instance().getTenantsById(menu, 8).isFavorite());

		// As with discounts, the share dialog is only checked and then dismissed.
		AppRun.click(menu, R.id.tenantBtnShare);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnFacebook) != null);
		ShadowDialog.getLatestDialog().dismiss();
		AppRun.click(menu, R.id.tenantBtnOnMap);
		assertTrue(AppRun.shownFragment(menu) instanceof MapViewLayoutFragment);
	}

	@Test
	public void searchDialogFindsAndOpensShop() throws Exception {
		start();
		AppRun.click(menu, R.id.search);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView results = (ListView) dialog.findViewById(R.id.list_search);
		// Each typed letter narrows the results: one letter matches nine shops and two letters
		// match two.
		type("К");
		assertEquals(9, results.getAdapter().getCount());
		type("Ко");
		assertEquals(2, results.getAdapter().getCount());
		AppRun.screenshot(dialog.getWindow().getDecorView(), "screenshot-search");
		// Across both inputs that match nothing, exactly one toast appears in the whole test, and
		// it carries the not-found text.
		type("Жж");
		type("Жжж");
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(menu.getString(R.string.not_found), ShadowToast.getTextOfLatestToast());

		// The clear button empties the field and the results and then hides itself.
		AppRun.click(menu, dialog.findViewById(R.id.clear));
		assertEquals("", menu.textSearch.getText().toString());
		assertEquals(0, results.getAdapter().getCount());
		assertEquals(View.GONE, dialog.findViewById(R.id.clear).getVisibility());

		type("Ров");
		assertEquals("Ровный шаг", ((Tenants) results.getAdapter().getItem(0)).getTitle());
		// Choosing a result closes the dialog and opens that shop's screen.
		AppRun.clickListRow(menu, results, 0);
		assertFalse(dialog.isShowing());
		assertEquals("Ровный шаг", ((TenantViewFragment) AppRun.shownFragment(menu)).tenant.getTitle());
		// the shop's logo, tenant_2.png as the server's replacement serves it
		final ImageView logo = (ImageView) menu.findViewById(R.id.tenantImage);
		// The logo arrives from a worker thread, so the test waits until the image view holds a
		// bitmap.
		AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return logo.getDrawable() instanceof BitmapDrawable;
			}
		});
		// The decoded bitmap's width must match that of the image the server serves.
		assertEquals(64, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
	}

	/**
	 * startMenu has already settled once; the dialog's no button is pressed and then settled again
	 * so that its closing takes effect.
	 */
	private void start() throws Exception {
		menu = AppRun.startMenu();
		// the first start asks about the location
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNO).performClick();
		AppRun.settle(menu);
	}

	private void type(String text) throws Exception {
		// Setting the text fires the field's text watchers as typing would; settle then gives the
		// search time to answer.
		menu.textSearch.setText(text);
		AppRun.settle(menu);
	}

	/** The texts of the list's rows (name or header), as shown. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A row without a category name is a header, so its header text is read instead.
			TextView name = (TextView) row.findViewById(R.id.cell_category_name);
			names.add((name != null ? name : (TextView) row.findViewById(R.id.cell_header_name)).getText().toString());
		}
		return names;
	}
}
