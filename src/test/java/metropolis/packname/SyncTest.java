/*
 * Checks how the splash screen syncs the local database with a MallServer. A first start must
 * store the server's rows and open the menu once, and later starts must fetch only what changed.
 * Failed downloads must be fetched again, and with no server the menu must show a connection
 * error. start() plays one process start, so several calls in one test act as consecutive launches
 * against the same server and database. The server records the paths asked of it in requests,
 * takes changes through put and delete, and is told which paths to fail through failing.
 */
package metropolis.packname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import metropolis.packname.core.DatabaseCommunication;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.proxy.PreferencesCommunication;
import server.MallServer;

/** The splash screen's sync with the mall server: first start, starts after it, no server. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	private MallServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.startServer();
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
	}

	/**
	 * One start of the app's process: the splash screen, idled until it opened the menu and, on a
	 * first start, until the cinema and events are stored.
	 */
	private Activity start(final boolean firstStart) throws Exception {
		// Reset singletons make each call act as a fresh process, while the database keeps what
		// the earlier start wrote.
		AppRun.resetSingletons();
		// Robolectric keeps the activities started by an earlier start.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		final Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// On a first start the wait also needs movies and events stored, not only the menu's
		// start; later starts wait only for the menu.
		AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(splash).peekNextStartedActivity() != null
						&& (!firstStart || DatabaseCommunication.getInstance(splash).getMovieList(null).size() > 0
								&& DatabaseCommunication.getInstance(splash).getEventList(null).size() > 0);
			}
		});
		return splash;
	}

	@Test
	public void firstStartStoresTheServersRowsAndOpensTheMenuOnce() throws Exception {
		Activity splash = start(true);
		DatabaseCommunication db = DatabaseCommunication.getInstance(splash);
		assertEquals(7, db.getCategoryList(null).size());
		assertEquals(4, db.getPromoList(null).size());
		// The tenant with no logo is stored too.
		assertEquals(10, db.getTenantList(null).size());
		assertEquals("А. Смирнова, Б. Орлов", db.getMovieList(null).get(0).getCast());
		assertEquals(3, db.getEventList(null).size());
		assertFalse(new PreferencesCommunication(splash).getDeviceId().equals(""));
		// getNextStartedActivity removes what it returns, so the null that follows proves the menu
		// was started only once.
		assertEquals(MenuActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void secondStartWithNothingChangedDownloadsNoCatalog() throws Exception {
		start(true);
		// Cleared so the checks below see only the second start's requests.
		server.requests.clear();
		start(false);
		assertTrue(server.requests.contains("/versions"));
		assertFalse(server.requests.contains("/catalog"));
	}

	@Test
	public void rowsChangedAddedAndDeletedOnTheServerShowAfterTheNextStart() throws Exception {
		start(true);
		server.put("tenants", "{\"id\": 1, \"title\": \"Льняная нить и шерсть\"}");
		server.put("tenants", "{\"id\": 11, \"category_id\": 4, \"title\": \"Ключ и замок\", \"location\": \"304\"}");
		server.delete("tenants", 2);
		Activity splash = start(false);
		DataModelProxy data = DataModelProxy.instance();
		assertEquals("Льняная нить и шерсть", data.getTenantsById(splash, 1).getTitle());
		assertEquals("Ключ и замок", data.getTenantsById(splash, 11).getTitle());
		assertNull(data.getTenantsById(splash, 2));
		// Ten before, id 2 deleted and id 11 added: ten again, with id 1 only renamed.
		assertEquals(10, DatabaseCommunication.getInstance(splash).getTenantList(null).size());
	}

	@Test
	public void withTheServerStoppedTheMenuShowsTheConnectionError() throws Exception {
		server.stop();
		MenuActivity menu = AppRun.startMenu();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(menu.getString(R.string.error_conection), AppRun.textOf(dialog.findViewById(R.id.textDialog)));
	}

	/** A catalog or cinema download that fails is asked for again at the next start. */
	@Test
	public void failedDownloadsAreRetriedAtTheNextStart() throws Exception {
		start(true);
		server.put("tenants", "{\"id\": 1, \"title\": \"Льняная нить и шерсть\"}");
		server.put("movies", "{\"id\": 1, \"title\": \"Дорога к маяку 2\"}");
		server.failing.add("/catalog");
		server.failing.add("/cinema");
		// This start's catalog and cinema downloads fail; the next start, with failing cleared,
		// must fetch both again.
		start(false);
		server.failing.clear();
		Activity splash = start(false);
		assertEquals("Льняная нить и шерсть", DataModelProxy.instance().getTenantsById(splash, 1).getTitle());
		// start(false) waits only for the menu, so the movie's new title is awaited separately.
		AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return DatabaseCommunication.getInstance(splash).getMovieList(null).get(0).getTitle().equals("Дорога к маяку 2");
			}
		});
	}

	/** A promo whose begin the app can't read is stored all the same, after the others. */
	@Test
	public void promoWithAnUnreadableBeginIsStored() throws Exception {
		server.put("promos", "{\"id\": 5, \"tenant_id\": 2, \"title\": \"Скоро\", \"begin\": \"скоро\"}");
		Activity splash = start(true);
		// Four promos from the first start's data, as in the first test, plus this one.
		assertEquals(5, DatabaseCommunication.getInstance(splash).getPromoList(null).size());
	}
}
