/*
 * Walks the useful screens reached from menu row 3 and the info screen of row 8, checking which
 * fragment each tap shows and what it holds. Parking entry is driven with touch gestures on the
 * wheel views through turn. turn moves each wheel a whole number of items without a fling, so the
 * number shown follows from the items turned. The map test answers the first-start location dialog
 * with yes, then reads the map intents the menu starts before and after a last known location is
 * set.
 */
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
import android.view.MotionEvent;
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
import metropolis.packname.views.fragments.InfoViewFragment;
import metropolis.packname.views.fragments.LabelsViewFragment;
import metropolis.packname.views.fragments.MovieViewFragment;
import metropolis.packname.views.fragments.ParkingViewFragment;
import metropolis.packname.views.fragments.TableSizeViewFragment;
import metropolis.packname.widget.wheel.WheelView;

/** The useful screens (sizes, labels, parking, additives, cinema) and the info screen's map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsefulScreensTest {
	private MenuActivity menu;

	@Before
	public void setUp() throws Exception {
		menu = AppRun.startServerAndMenu();
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
	}

	/** Taps row position of the list on screen and waits out the screen switch. */
	private void tapRow(int list, int position) throws Exception {
		// The list is looked up in the fragment shown at that moment, since R.id.list is used by
		// several screens.
		AppRun.clickListRow(menu, (ListView) AppRun.shownFragment(menu).getView().findViewById(list), position);
	}

	/** Drags the wheel up by the given number of items, slowly, and lets it settle. */
	private void turn(int wheelId, int items) {
		WheelView wheel = (WheelView) menu.findViewById(wheelId);
		// One item's height, taken from the first item view, is the distance per item.
		int step = wheel.getItemsLayout().getChildAt(0).getHeight();
		long t = SystemClock.uptimeMillis();
		float x = wheel.getWidth() / 2f;
		// The drag is centred on the wheel: it starts half its length below the middle and ends
		// half above, so with items 4 and step 30 it runs from 60 px below to 60 px above.
		float y = wheel.getHeight() / 2f + step * items / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four moves per item, 20 ms apart, each a quarter step further up: items 4 gives 16 moves
		// ending 4 steps up at t + 320 ms.
		for (int i = 1; i <= items * 4; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y - step * i / 4f, 0));
		}
		// held still before the finger lifts: no fling
		t += 20 * items * 4 + 500;
		// Both final events are stamped 500 ms after the drag's last move, at its end point, so
		// the lift carries no speed.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - step * items, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y - step * items, 0));
		// One simulated second for the wheel to come to rest before the next wheel or assertion
		// reads it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	@Test
	public void eachUsefulRowOpensItsScreen() throws Exception {
		AppRun.openMenuRow(menu, 3);
		tapRow(R.id.list, 0);
		assertTrue(AppRun.shownFragment(menu) instanceof TableSizeViewFragment);
		assertTrue(((ImageView) menu.findViewById(R.id.table_size_image)).getDrawable() instanceof BitmapDrawable);
		AppRun.screenshot(menu, "useful-sizes");
		AppRun.pressBack(menu);
		tapRow(R.id.list, 1);
		assertTrue(AppRun.shownFragment(menu) instanceof LabelsViewFragment);
		assertTrue(((ListView) AppRun.shownFragment(menu).getView().findViewById(R.id.list)).getAdapter().getCount() > 0);
		AppRun.screenshot(menu, "useful-labels");
		AppRun.pressBack(menu);
		tapRow(R.id.list, 2);
		assertTrue(AppRun.shownFragment(menu) instanceof ParkingViewFragment);
		AppRun.pressBack(menu);
		tapRow(R.id.list, 3);
		assertTrue(AppRun.shownFragment(menu) instanceof AdditivesViewFragment);
		assertTrue(((ListView) AppRun.shownFragment(menu).getView().findViewById(R.id.list)).getAdapter().getCount() > 0);
		AppRun.screenshot(menu, "useful-additives");
		AppRun.pressBack(menu);
		tapRow(R.id.list, 4);
		assertTrue(AppRun.shownFragment(menu) instanceof CinemaViewFragment);
		AppRun.screenshot(menu, "useful-cinema");
		// On the cinema screen the movie list uses the id R.id.list_discounts.
		tapRow(R.id.list_discounts, 0);
		assertTrue(AppRun.shownFragment(menu) instanceof MovieViewFragment);
		assertTrue(((TextView) AppRun.shownFragment(menu).getView().findViewById(R.id.movie_title)).getText().length() > 0);
		AppRun.screenshot(menu, "useful-movie");
	}

	@Test
	public void parkingPlaceSetOnTheWheelsIsSavedAndShownInItsColour() throws Exception {
		AppRun.openMenuRow(menu, 3);
		tapRow(R.id.list, 2);
		menu.findViewById(R.id.parking_place_btn).performClick();
		AppRun.settle(menu);
		assertTrue(AppRun.shownFragment(menu) instanceof EnterParkingViewFragment);
		// the wheels cycle: ten items on, the thousands wheel is back at 0
		turn(R.id.wheelThousend, 10);
		turn(R.id.wheelHundred, 4);
		turn(R.id.wheelDec, 2);
		turn(R.id.wheelEd, 7);
		turn(R.id.wheelCountry, 1);
		// Thousands 10 (back to 0), hundreds 4, tens 2 and ones 7 give 0427.
		assertEquals("0427", AppRun.textOf(menu, R.id.parking_number));
		AppRun.screenshot(menu, "parking-wheels");

		menu.findViewById(R.id.parking_save_place).performClick();
		AppRun.settle(menu);
		assertTrue(AppRun.shownFragment(menu) instanceof ParkingViewFragment);
		assertEquals("0427", AppRun.textOf(menu, R.id.parking_number));
		// The country wheel turned one item is expected to show ЛОНДОН, with the orange background
		// after saving.
		assertEquals("ЛОНДОН", AppRun.textOf(menu, R.id.parking_country));
		assertEquals(menu.getResources().getColor(R.color.orange),
				((ColorDrawable) menu.findViewById(R.id.parking_background).getBackground()).getColor());
		AppRun.screenshot(menu, "parking-saved");
	}

	@Test
	public void infoButtonOpensOutsideMapFromOwnPositionWhenAllowed() throws Exception {
		// the first start's question on the location: yes
		ShadowDialog.getLatestDialog().findViewById(R.id.btnYES).performClick();
		AppRun.openMenuRow(menu, 8);
		assertTrue(AppRun.shownFragment(menu) instanceof InfoViewFragment);
		AppRun.screenshot(menu, "info");

		// no position known yet: the mall on the map
		menu.findViewById(R.id.show_map).performClick();
		// getNextStartedActivity removes the intent it returns, so the second tap's intent is the
		// next one read below.
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("geo", intent.getData().getScheme());

		LocationManager locations = (LocationManager) menu.getSystemService(Context.LOCATION_SERVICE);
		// The location is set on the provider that getBestProvider picks for
		// MenuActivity.createCoarseCriteria among enabled providers.
		String provider = locations.getBestProvider(MenuActivity.createCoarseCriteria(), true);
		Location here = new Location(provider);
		here.setLatitude(55.75);
		here.setLongitude(37.62);
		shadowOf(locations).setLastKnownLocation(provider, here);
		menu.findViewById(R.id.show_map).performClick();
		intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// With a position known, the map intent must carry it as the start address.
		assertTrue(intent.getDataString(), intent.getDataString().contains("saddr=55.75,37.62"));
	}
}
