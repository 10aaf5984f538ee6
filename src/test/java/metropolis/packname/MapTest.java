/*
 * Exercises the map screen against the local MallServer. It covers floor loading and switching, a
 * tap inside a shop showing its balloon, a route across floors with the change-floor icon, the
 * nearest-shop search dialog, and floor settings hiding a facility. setUp starts the server and
 * the menu together, and tearDown stops the server. Tests reach the map through map(), which waits
 * until the floor's imageLoadingTask has finished. screenX and screenY turn map coordinates into
 * view pixels, so taps and pixel checks land where MapView draws. Private MapView fields are read
 * by reflection, and screenshots are drawn from the window's decor view into a bitmap that pixel
 * and count read.
 */
package metropolis.packname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import metropolis.packname.core.DatabaseCommunication;
import metropolis.packname.data.Tenants;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.proxy.ResponseListener;
import metropolis.packname.util.Utils;
import metropolis.packname.views.Balloon;
import metropolis.packname.views.MapView;
import metropolis.packname.views.adapters.TenantsSearchAdapter;
import metropolis.packname.views.fragments.MapViewLayoutFragment;
import metropolis.packname.views.svgsupport.Edge;
import metropolis.packname.views.svgsupport.GraphNode;
import metropolis.packname.views.svgsupport.Point;
import metropolis.packname.views.svgsupport.Shape;

/** The map screen: floors, a shop's balloon, a route across floors, the shop search, floor settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {
	/** drawPath's route colour. */
	private static final int ROUTE = 0xFF0000FF;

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
	public void opensOnFloorOneAndSwitchesFloors() throws Exception {
		MapView map = map();
		assertEquals(1, map.getCurrentLevel());
		assertEquals("_x31_01 _x31_02 _x31_03 _x31_04 ", ids(map.getActiveAreas()));
		// The pixel at view offset (10, 10) must differ between floors 1 and 2, which shows that
		// the drawn image changed, not only the area list.
		int floor1 = pixel(shot("map-floor1"), map, 10, 10);
		AppRun.click(menu, R.id.floor2);
		map = map();
		assertEquals(2, map.getCurrentLevel());
		assertEquals("_x32_01 _x32_02 _x32_05 ", ids(map.getActiveAreas()));
		assertNotEquals(floor1, pixel(shot("map-floor2"), map, 10, 10));
		AppRun.click(menu, R.id.floor3);
		assertEquals("_x33_01 _x33_02 _x33_03 ", ids(map().getActiveAreas()));
	}

	/** The floor picked last is the one loaded, also while the one picked before is still loading. */
	@Test
	public void floorPickedWhileAnotherLoadsIsTheOneShown() throws Exception {
		// map() first lets floor 1 finish loading. The two clicks then have no settle between
		// them, so floor 3 is picked while floor 2 may still be loading.
		map();
		menu.findViewById(R.id.floor2).performClick();
		menu.findViewById(R.id.floor3).performClick();
		MapView map = map();
		assertEquals(3, map.getCurrentLevel());
		assertEquals("_x33_01 _x33_02 _x33_03 ", ids(map.getActiveAreas()));
	}

	@Test
	public void tapInsideShopShowsItsBalloon() throws Exception {
		MapView map = map();
		// Taps the centre of the bounding box of the area that Utils.encodeShapeId gives for
		// location 102.
		tapShop(map, "102");
		Balloon balloon = balloon(map);
		assertEquals(View.VISIBLE, balloon.getVisibility());
		assertEquals("Ровный шаг", AppRun.textOf(balloon.findViewById(R.id.balloonName)));
		assertEquals("Одежда и обувь", AppRun.textOf(balloon.findViewById(R.id.balloonCategory)));
		shot("map-balloon");
	}

	@Test
	public void startAndFinishOnTwoFloorsDrawRouteAndChangeFloorIcon() throws Exception {
		// start: the balloon's button on shop 101, floor 1
		MapView map = map();
		tapShop(map, "101");
		AppRun.click(menu, balloon(map).findViewById(R.id.balloonStart));
		assertEquals("Льняная нить", AppRun.textOf(menu, R.id.startTenant));
		// finish: the catalogue, shop 205 on floor 2; the map comes back on floor 2
		AppRun.click(menu, R.id.stopTenantButton);
		AppRun.click(menu, R.id.btn_alphabetical_view);
		clickRow((ListView) menu.findViewById(R.id.list_categories_view), "Осенний сквер");
		map = map();
		assertEquals("Осенний сквер", AppRun.textOf(menu, R.id.stopTenant));
		// The route starts on layer 0 and ends on layer 1, while getCurrentLevel reports 1 for the
		// first floor, so a layer is one less than its floor number.
		List<GraphNode> route = route(map);
		assertEquals(0, route.get(0).getLayer());
		assertEquals(1, route.get(route.size() - 1).getLayer());
		assertTrue(count(shot("map-route-floor2"), ROUTE) > 0);
		// the change-floor icon where the route comes up to floor 2 leads back to its start floor
		GraphNode arrival = null;
		// Keeps the first node on layer 1, where the route reaches floor 2. Its coordinates are in
		// half map units like the shapes, so tap() converts them the same way.
		for (GraphNode node : route) {
			if (arrival == null && node.getLayer() == 1) {
				arrival = node;
			}
		}
		tap(map, (float) arrival.getX(), (float) arrival.getY());
		map = map();
		assertEquals(1, map.getCurrentLevel());
		assertTrue(count(shot("map-route-floor1"), ROUTE) > 0);
		// a new finish from the route dialog, shop 302 on floor 3
		AppRun.click(menu, R.id.stopTenant);
		// The latest dialog is the route dialog opened by stopTenant. Typing "Игровая" filters its
		// list_search down to rows that clickRow can find.
		Dialog dialog = ShadowDialog.getLatestDialog();
		AppRun.click(menu, dialog.findViewById(R.id.stop_node_edit));
		((EditText) dialog.findViewById(R.id.stopTenant)).setText("Игровая");
		AppRun.settle(menu);
		clickRow((ListView) dialog.findViewById(R.id.list_search), "Игровая поляна");
		route = route(map());
		assertEquals(2, route.get(route.size() - 1).getLayer());
		assertEquals("Игровая поляна", AppRun.textOf(menu, R.id.stopTenant));
	}

	@Test
	public void nearestShopSearchAnswersOnTheChosenFloor() throws Exception {
		map();
		AppRun.click(menu, R.id.topBarRightBtn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.list_search);
		((EditText) dialog.findViewById(R.id.text_search)).setText("одежда");
		// rows() adds a space after each row's text, hence the trailing space; only one shop
		// matches "одежда" on the floor the dialog starts on.
		assertEquals("Льняная нить ", rows(list));
		AppRun.click(menu, dialog.findViewById(R.id.btn_floor2));
		assertEquals("Осенний сквер ", rows(list));
		clickRow(list, "Осенний сквер");
		MapView map = map();
		assertEquals(2, map.getCurrentLevel());
		Balloon balloon = balloon(map);
		assertEquals(View.VISIBLE, balloon.getVisibility());
		assertEquals("Осенний сквер", AppRun.textOf(balloon.findViewById(R.id.balloonName)));
		shot("map-nearest");
	}

	/** A route that goes to another floor from its very first node still draws. */
	@SuppressWarnings("unchecked")
	@Test
	public void routeLeavingItsFirstFloorAtOnceIsDrawn() throws Exception {
		MapView map = map();
		GraphNode start = null, up = null, end = null;
		// Takes as start the first layer-0 node that has an edge up to layer 1. If there is none,
		// up stays null and the loop below throws NullPointerException.
		for (GraphNode node : (List<GraphNode>) field(map, "pathNodes")) {
			for (Edge edge : node.adjacencies) {
				if (start == null && node.getLayer() == 0 && edge.target.getLayer() == 1) {
					start = node;
					up = edge.target;
				}
			}
		}
		// end is overwritten on each match, so it is the last layer-1 neighbour of up.
		for (Edge edge : up.adjacencies) {
			if (edge.target.getLayer() == 1) {
				end = edge.target;
			}
		}
		map.setStartNode(start);
		map.setEndNode(end);
		map.calculatePath();
		// The second route node is already on layer 1, so the path leaves the first floor at its
		// first step.
		assertEquals(1, route(map).get(1).getLayer());
		assertTrue(route(map).size() > 2);
		shot("map-route-leaves-at-once");
	}

	/** The nearest-shop search answers once per tap, and a shop with no area on any floor leaves the map as it is. */
	@Test
	public void nearestShopSearchAnswersOnceAndKeepsTheMapForAShopWithNoArea() throws Exception {
		map();
		// A one-element array, so the anonymous listener can increment it.
		final int[] answers = { 0 };
		DataModelProxy.instance().setMapStartFieldDialogListener(new ResponseListener<Tenants>() {
			public void responseOk(Tenants response) {
				answers[0]++;
			}

			public void responseFail(String error) {
			}
		});
		// The adapter is set to answer the map's start dialog, so one click on its first row must
		// reach the listener exactly once.
		TenantsSearchAdapter adapter = new TenantsSearchAdapter(menu, TenantsSearchAdapter.KEY_TEXT_COLOR_BLACK, 10000);
		adapter.setItems(DataModelProxy.instance().getTenantsByCategoryId(menu, 11));
		adapter.setRespondToMapStartDialog(true);
		adapter.getView(0, null, null).performClick();
		assertEquals(1, answers[0]);
		// The listener is cleared, so the later taps in this test are not counted.
		DataModelProxy.instance().setMapStartFieldDialogListener(null);

		// Shop 12 in category 11 has location 109, which the test expects to have no area on any
		// floor. Choosing it must leave floor 1 shown and close the dialog.
		Tenants tenant = new Tenants();
		tenant.setId(12);
		tenant.setCategory_id(11);
		tenant.setTitle("Часовая мастерская");
		tenant.setKeywords("часы ремонт");
		tenant.setLocation("109");
		DatabaseCommunication.getInstance(menu).insertTenants(Collections.singletonList(tenant));
		AppRun.click(menu, R.id.topBarRightBtn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.text_search)).setText("часы");
		clickRow((ListView) dialog.findViewById(R.id.list_search), "Часовая мастерская");
		assertEquals(1, map().getCurrentLevel());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void facilitySwitchedOffInFloorSettingsIsNoLongerDrawn() throws Exception {
		MapView map = map();
		// The colour of the wc drawable at (16, 16) is expected at the screen point of the WC
		// shape's centre while the facility is shown, and must differ there once it is switched
		// off.
		int wc = BitmapFactory.decodeResource(menu.getResources(), R.drawable.wc).getPixel(16, 16);
		Point at = centre(MapView.getShapeById("WC", map.getSettingAreas()));
		assertEquals(wc, pixel(shot("map-wc-on"), map, screenX(map, at.x), screenY(map, at.y)));
		AppRun.click(menu, R.id.topBarRightBtn2);
		ListView list = (ListView) menu.findViewById(R.id.list_floor_settings);
		// Floor settings lists nine facilities, and the "Туалеты" row toggles the WC drawing.
		assertEquals(9, list.getAdapter().getCount());
		clickRow(list, "Туалеты");
		shot("map-floor-settings");
		menu.onBackPressed();
		map = map();
		assertNotEquals(wc, pixel(shot("map-wc-off"), map, screenX(map, at.x), screenY(map, at.y)));
	}

	// The map's own transform (MapView.convertToScreenX, Shape.convertShape): shapes and nodes hold
	// half map units, the view shows the map from the pan offset getX(), getY() at imageScale pixels
	// a unit, which onDraw sets to the view's height over the 1280 * zoom units it shows.

	private static float screenX(MapView map, float x) {
		// With the view at height 1280 and zoom 1, x 100 and getX() 0 give (200 - 0) * 1280 / 1280
		// = 200 pixels.
		return (2 * x - map.getX()) * map.getHeight() / (1280f * map.getZoomLevel());
	}

	private static float screenY(MapView map, float y) {
		return (2 * y - map.getY()) * map.getHeight() / (1280f * map.getZoomLevel());
	}

	private void tapShop(MapView map, String location) throws Exception {
		Point c = centre(MapView.getShapeById(Utils.encodeShapeId(location), map.getActiveAreas()));
		tap(map, c.x, c.y);
	}

	/** A finger's tap at a point in half map units. */
	private void tap(MapView map, float x, float y) throws Exception {
		float sx = screenX(map, x), sy = screenY(map, y);
		// Down and up share one downTime and one point, 50 ms apart, so the view sees a tap rather
		// than a drag; settle then runs what the tap posted.
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, sx, sy, 0));
		AppRun.settle(menu);
	}

	/**
	 * Takes the centre of the bounding box, not the centroid: points (0,0), (10,0) and (10,4) give
	 * (5,2). An empty shape gives (0,0), because MAX_VALUE and -MAX_VALUE cancel out.
	 */
	private static Point centre(Shape shape) {
		float l = Float.MAX_VALUE, t = Float.MAX_VALUE, r = -Float.MAX_VALUE, b = -Float.MAX_VALUE;
		for (Point p : shape.getPoints()) {
			l = Math.min(l, p.x);
			r = Math.max(r, p.x);
			t = Math.min(t, p.y);
			b = Math.max(b, p.y);
		}
		return new Point((l + r) / 2, (t + b) / 2);
	}

	/** The map on screen once its floor has loaded. */
	private MapView map() throws Exception {
		// The first settle shows the fragment a click has led to. A null task means no load was
		// started, and the last settle runs the drawing posted after the load.
		AppRun.settle(menu);
		final MapView map = ((MapViewLayoutFragment) AppRun.shownFragment(menu)).getMapView();
		AppRun.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field(map, "imageLoadingTask");
				return task == null || task.getStatus() == AsyncTask.Status.FINISHED;
			}
		});
		AppRun.settle(menu);
		return map;
	}

	@SuppressWarnings("unchecked")
	private static List<GraphNode> route(MapView map) throws Exception {
		// directions holds the route from the last path calculation.
		return (List<GraphNode>) field(map, "directions");
	}

	private static Object field(MapView map, String name) throws Exception {
		Field f = MapView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(map);
	}

	/**
	 * Draws the decor view into an ARGB_8888 bitmap the size of the window, so its coordinates are
	 * window coordinates.
	 */
	private Bitmap shot(String name) throws Exception {
		AppRun.screenshot(menu, name);
		View root = menu.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * The view's window location is added, so x and y can be given relative to the view; the casts
	 * truncate toward zero.
	 */
	private static int pixel(Bitmap shot, View view, float x, float y) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return shot.getPixel(at[0] + (int) x, at[1] + (int) y);
	}

	/**
	 * Counts exact colour matches only, so blended edge pixels of the route are not counted.
	 */
	private static int count(Bitmap shot, int colour) {
		int n = 0;
		for (int y = 0; y < shot.getHeight(); y++) {
			for (int x = 0; x < shot.getWidth(); x++) {
				if (shot.getPixel(x, y) == colour) {
					n++;
				}
			}
		}
		return n;
	}

	/**
	 * The balloon is a sibling of the MapView in the same parent frame, and the first Balloon
	 * child is returned.
	 */
	private static Balloon balloon(MapView map) {
		ViewGroup frame = (ViewGroup) map.getParent();
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof Balloon) {
				return (Balloon) frame.getChildAt(i);
			}
		}
		throw new AssertionError("no balloon");
	}

	/**
	 * Walks the adapter rather than the laid-out children and builds each row with getView(i,
	 * null, list), so rows off screen are found too; the first match is clicked through
	 * AppRun.click.
	 */
	private void clickRow(ListView list, String text) throws Exception {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (AppRun.textOf(row).contains(text)) {
				AppRun.click(menu, row);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static String rows(ListView list) {
		String s = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			s += AppRun.textOf(list.getAdapter().getView(i, null, list)) + " ";
		}
		return s;
	}

	/**
	 * Each id is followed by a space, which the expected strings in the tests include.
	 */
	private static String ids(List<Shape> shapes) {
		String s = "";
		for (Shape shape : shapes) {
			s += shape.getId() + " ";
		}
		return s;
	}
}
