package metropolis.packname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import metropolis.packname.views.fragments.AdditivesViewFragment;
import metropolis.packname.views.fragments.CinemaViewFragment;
import metropolis.packname.views.fragments.EnterParkingViewFragment;
import metropolis.packname.views.fragments.FragmentBackStack;
import metropolis.packname.views.fragments.InfoViewFragment;
import metropolis.packname.views.fragments.LabelsViewFragment;
import metropolis.packname.views.fragments.MovieViewFragment;
import metropolis.packname.views.fragments.ParkingViewFragment;
import metropolis.packname.views.fragments.TableSizeViewFragment;
import metropolis.packname.widget.wheel.WheelView;
import server.MallServer;

/** The useful screens (sizes, labels, parking, additives, cinema) and the info screen's map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsefulScreensTest {
	private MallServer server;
	private MenuActivity menu;

	@Before
	public void setUp() throws Exception {
		server = AppRun.startServer();
		// the flag is static: a screen switch of an earlier test must not block this one
		FragmentBackStack.setAnimationInProgress(false);
		menu = AppRun.startMenu();
		idle(500);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private Fragment shown() {
		return menu.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** Picks a row of the sliding menu and waits out the screen switch. */
	private void pickMenu(int position) {
		((ListView) menu.findViewById(R.id.list)).performItemClick(null, position, 0);
		idle(500);
	}

	/** Taps row position of the list on screen and waits out the screen switch. */
	private void tapRow(int list, int position) {
		((ListView) shown().getView().findViewById(list)).getChildAt(position).performClick();
		idle(500);
	}

	/**
	 * Writes the screen to target/NAME.png as a person sees it once the screen switch's slide is
	 * over. Robolectric draws no frames, so the slide would never run out: the screen that left
	 * would stay drawn over the new one.
	 */
	private void shot(String name) throws Exception {
		((ViewGroup) menu.findViewById(R.id.content)).clearDisappearingChildren();
		AppRun.screenshot(menu, name);
	}

	private void back() {
		menu.onBackPressed();
		idle(500);
	}

	/** Drags the wheel up by the given number of items, slowly, and lets it settle. */
	private void turn(int wheelId, int items) {
		WheelView wheel = (WheelView) menu.findViewById(wheelId);
		int step = wheel.getItemsLayout().getChildAt(0).getHeight();
		long t = SystemClock.uptimeMillis();
		float x = wheel.getWidth() / 2f;
		float y = wheel.getHeight() / 2f + step * items / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= items * 4; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y - step * i / 4f, 0));
		}
		// held still before the finger lifts: no fling
		t += 20 * items * 4 + 500;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - step * items, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y - step * items, 0));
		idle(1000);
	}

	@Test
	public void eachUsefulRowOpensItsScreen() throws Exception {
		pickMenu(3);
		tapRow(R.id.list, 0);
		assertTrue(shown() instanceof TableSizeViewFragment);
		assertTrue(((ImageView) menu.findViewById(R.id.table_size_image)).getDrawable() instanceof BitmapDrawable);
		shot("useful-sizes");
		back();
		tapRow(R.id.list, 1);
		assertTrue(shown() instanceof LabelsViewFragment);
		assertTrue(((ListView) shown().getView().findViewById(R.id.list)).getAdapter().getCount() > 0);
		shot("useful-labels");
		back();
		tapRow(R.id.list, 2);
		assertTrue(shown() instanceof ParkingViewFragment);
		back();
		tapRow(R.id.list, 3);
		assertTrue(shown() instanceof AdditivesViewFragment);
		assertTrue(((ListView) shown().getView().findViewById(R.id.list)).getAdapter().getCount() > 0);
		shot("useful-additives");
		back();
		tapRow(R.id.list, 4);
		assertTrue(shown() instanceof CinemaViewFragment);
		shot("useful-cinema");
		tapRow(R.id.list_discounts, 0);
		assertTrue(shown() instanceof MovieViewFragment);
		assertTrue(((TextView) shown().getView().findViewById(R.id.movie_title)).getText().length() > 0);
		shot("useful-movie");
	}

	@Test
	public void parkingPlaceSetOnTheWheelsIsSavedAndShownInItsColour() throws Exception {
		pickMenu(3);
		tapRow(R.id.list, 2);
		menu.findViewById(R.id.parking_place_btn).performClick();
		idle(500);
		assertTrue(shown() instanceof EnterParkingViewFragment);
		// the wheels cycle: ten items on, the thousands wheel is back at 0
		turn(R.id.wheelThousend, 10);
		turn(R.id.wheelHundred, 4);
		turn(R.id.wheelDec, 2);
		turn(R.id.wheelEd, 7);
		turn(R.id.wheelCountry, 1);
		assertEquals("0427", ((TextView) menu.findViewById(R.id.parking_number)).getText().toString());
		shot("parking-wheels");

		menu.findViewById(R.id.parking_save_place).performClick();
		idle(500);
		assertTrue(shown() instanceof ParkingViewFragment);
		assertEquals("0427", ((TextView) menu.findViewById(R.id.parking_number)).getText().toString());
		assertEquals("ЛОНДОН", ((TextView) menu.findViewById(R.id.parking_country)).getText().toString());
		assertEquals(menu.getResources().getColor(R.color.orange),
				((ColorDrawable) menu.findViewById(R.id.parking_background).getBackground()).getColor());
		shot("parking-saved");
	}

	@Test
	public void infoButtonOpensOutsideMapFromOwnPositionWhenAllowed() throws Exception {
		// the first start's question on the location: yes
		ShadowDialog.getLatestDialog().findViewById(R.id.btnYES).performClick();
		pickMenu(8);
		assertTrue(shown() instanceof InfoViewFragment);
		shot("info");

		// no position known yet: the mall on the map
		menu.findViewById(R.id.show_map).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("geo", intent.getData().getScheme());

		LocationManager locations = (LocationManager) menu.getSystemService(Context.LOCATION_SERVICE);
		String provider = locations.getBestProvider(MenuActivity.createCoarseCriteria(), true);
		Location here = new Location(provider);
		here.setLatitude(55.75);
		here.setLongitude(37.62);
		shadowOf(locations).setLastKnownLocation(provider, here);
		menu.findViewById(R.id.show_map).performClick();
		intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString(), intent.getDataString().contains("saddr=55.75,37.62"));
	}
}
