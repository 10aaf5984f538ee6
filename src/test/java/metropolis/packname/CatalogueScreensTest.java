package metropolis.packname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import metropolis.packname.views.fragments.FragmentBackStack;
import metropolis.packname.views.fragments.MapViewLayoutFragment;
import metropolis.packname.views.fragments.TenantViewFragment;
import server.MallServer;

/** Discounts, the catalogue, the shop screen and the search dialog, clicked through from the menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogueScreensTest {
	private MallServer server;
	private MenuActivity menu;

	@Before
	public void setUp() throws Exception {
		server = AppRun.startServer();
		// the click lock is static; a lock left by another test would swallow these clicks
		FragmentBackStack.setAnimationInProgress(false);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void discountsListAndDiscountScreen() throws Exception {
		// a shop whose site address lacks its scheme, with a discount listed under the first one
		server.put("tenants", "{\"id\":11,\"category_id\":13,\"title\":\"Чайная лавка\","
				+ "\"phone\":\"+7 (900) 000-01-11\",\"website\":\"lavka.example.com\"}");
		server.put("promos", "{\"id\":5,\"tenant_id\":11,\"title\":\"Чайники со скидкой\","
				+ "\"description\":\"Минус 10% на чайники.\",\"begin\":\"2026-12-10 09:00:00+0400\","
				+ "\"end\":\"2026-12-20 21:00:00+0400\"}");
		start();
		open(1);
		ListView list = (ListView) menu.findViewById(R.id.list_discounts);
		assertEquals("10 декабря", text(list.getChildAt(0), R.id.cell_header_name));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.discount_selected).getVisibility());
		shot(menu.getWindow().getDecorView(), "screenshot-discounts");
		pick(list, 1);
		assertEquals("Неделя наушников", text(menu.getWindow().getDecorView(), R.id.discount_title));
		shot(menu.getWindow().getDecorView(), "screenshot-discount");

		click(R.id.discountBtnCall);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnCall));
		assertEquals("tel:+7 (900) 000-01-03", shadowOf(menu).getNextStartedActivity().getDataString());
		click(R.id.discountBtnCall);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSave));
		assertEquals("+7 (900) 000-01-03", shadowOf(menu).getNextStartedActivity()
				.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		click(R.id.discountBtnWebSite);
		assertEquals("http://example.com/pixel", shadowOf(menu).getNextStartedActivity().getDataString());
		click(R.id.discountBtnShare);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnVkontakte) != null);
		ShadowDialog.getLatestDialog().dismiss();

		click(R.id.discount_percent);
		assertEquals("Пиксель и провод", ((TenantViewFragment) screen()).tenant.getTitle());
		back();
		click(R.id.discountBtnOnMap);
		assertTrue(screen() instanceof MapViewLayoutFragment);
		back();
		assertTrue(screen() instanceof DiscountInfoViewFragment);
		back();

		// The opened discount lost its new mark for good; the others keep theirs.
		list = (ListView) menu.findViewById(R.id.list_discounts);
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.discount_selected).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.discount_selected).getVisibility());
		pick(list, 2);
		click(R.id.discountBtnWebSite);
		assertEquals(menu.getString(R.string.url_invalid), text(ShadowDialog.getLatestDialog().getWindow()
				.getDecorView(), R.id.textDialog));
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void catalogueDownToTheShopAndAlphabetical() throws Exception {
		start();
		open(2);
		ListView list = (ListView) menu.findViewById(R.id.list_categories_view);
		assertEquals(Arrays.asList("Кафе и рестораны", "Магазины", "Развлечения", "Услуги"), names(list));
		shot(menu.getWindow().getDecorView(), "screenshot-categories");
		pick(list, 1);
		list = (ListView) menu.findViewById(R.id.list_categories_view);
		assertEquals(Arrays.asList("Одежда и обувь", "Товары для дома", "Электроника"), names(list));
		shot(menu.getWindow().getDecorView(), "screenshot-subcategories");
		pick(list, 0);
		list = (ListView) menu.findViewById(R.id.list_categories_view);
		assertEquals(Arrays.asList("Льняная нить", "Осенний сквер", "Ровный шаг"), names(list));
		pick(list, 1);
		assertEquals("Осенний сквер", text(menu.getWindow().getDecorView(), R.id.tenantTitle));

		open(2);
		click(R.id.btn_alphabetical_view);
		list = (ListView) menu.findViewById(R.id.list_categories_view);
		assertEquals(Arrays.asList("А", "Ателье «Иголка»", "И", "Игровая поляна", "К", "Кофейня «Медное зерно»", "Л"),
				names(list).subList(0, 7));
		shot(menu.getWindow().getDecorView(), "screenshot-alphabetical");
		pick(list, 3);
		assertEquals("Игровая поляна", text(menu.getWindow().getDecorView(), R.id.tenantTitle));
	}

	@Test
	public void shopScreenButtons() throws Exception {
		start();
		open(2);
		pick((ListView) menu.findViewById(R.id.list_categories_view), 0);
		pick((ListView) menu.findViewById(R.id.list_categories_view), 0);
		assertEquals("Кофейня «Медное зерно»", text(menu.getWindow().getDecorView(), R.id.tenantTitle));
		shot(menu.getWindow().getDecorView(), "screenshot-shop");

		click(R.id.tenantBtnCall);
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("Позвонить по номеру +7 (900) 000-03-01?", text(call.getWindow().getDecorView(), R.id.textNumber));
		click(call.findViewById(R.id.btnCall));
		assertEquals(Intent.ACTION_CALL, shadowOf(menu).getNextStartedActivity().getAction());
		click(R.id.tenantBtnCall);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSave));
		assertEquals("Кофейня «Медное зерно»", shadowOf(menu).getNextStartedActivity()
				.getStringExtra(ContactsContract.Intents.Insert.NAME));
		click(R.id.tenantBtnWebSite);
		assertEquals("http://example.com/zerno", shadowOf(menu).getNextStartedActivity().getDataString());

		click(R.id.tenantBtnSave);
		assertTrue(DataModelProxy.instance().getTenantsById(menu, 8).isFavorite());
		assertEquals(menu.getString(R.string.favorite_selected_true), text(ShadowDialog.getLatestDialog().getWindow()
				.getDecorView(), R.id.textDialog));
		click(R.id.tenantBtnSave);
		assertFalse(DataModelProxy.instance().getTenantsById(menu, 8).isFavorite());

		click(R.id.tenantBtnShare);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnFacebook) != null);
		ShadowDialog.getLatestDialog().dismiss();
		click(R.id.tenantBtnOnMap);
		assertTrue(screen() instanceof MapViewLayoutFragment);
	}

	@Test
	public void searchDialogFindsAndOpensShop() throws Exception {
		start();
		click(R.id.search);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView results = (ListView) dialog.findViewById(R.id.list_search);
		type("К");
		assertEquals(9, results.getAdapter().getCount());
		type("Ко");
		assertEquals(2, results.getAdapter().getCount());
		shot(dialog.getWindow().getDecorView(), "screenshot-search");
		type("Жж");
		type("Жжж");
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(menu.getString(R.string.not_found), ShadowToast.getTextOfLatestToast());

		click(dialog.findViewById(R.id.clear));
		assertEquals("", menu.textSearch.getText().toString());
		assertEquals(0, results.getAdapter().getCount());
		assertEquals(View.GONE, dialog.findViewById(R.id.clear).getVisibility());

		type("Ров");
		assertEquals("Ровный шаг", ((Tenants) results.getAdapter().getItem(0)).getTitle());
		pick(results, 0);
		assertFalse(dialog.isShowing());
		assertEquals("Ровный шаг", ((TenantViewFragment) screen()).tenant.getTitle());
	}

	private void start() throws Exception {
		menu = AppRun.startMenu();
		// the first start asks about the location
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNO).performClick();
		settle();
	}

	/** Idles the main looper, past the 450 ms click lock of a screen change and the image loads. */
	private void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
			Thread.sleep(20);
		}
	}

	private void open(int menuRow) throws Exception {
		pick((ListView) menu.findViewById(R.id.list), menuRow);
	}

	private void pick(ListView list, int position) throws Exception {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (!row.performClick()) {
			list.performItemClick(row, position, list.getAdapter().getItemId(position));
		}
		settle();
	}

	private void click(int id) throws Exception {
		click(menu.findViewById(id));
	}

	private void click(View view) throws Exception {
		assertTrue(view.performClick());
		settle();
	}

	private void back() throws Exception {
		menu.onBackPressed();
		settle();
	}

	private void type(String text) throws Exception {
		menu.textSearch.setText(text);
		settle();
	}

	private Object screen() {
		return menu.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts of the list's rows (name or header), as shown. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView name = (TextView) row.findViewById(R.id.cell_category_name);
			names.add((name != null ? name : (TextView) row.findViewById(R.id.cell_header_name)).getText().toString());
		}
		return names;
	}

	/**
	 * Writes the window to target/NAME.png. Robolectric draws no frames, so the screen change's
	 * animations are cleared first, or the old screen would still be drawn over the new one.
	 */
	private void shot(View root, String name) throws Exception {
		clearAnimations(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void clearAnimations(View view) {
		view.clearAnimation();
		if (view instanceof ViewGroup) {
			((ViewGroup) view).clearDisappearingChildren();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clearAnimations(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
