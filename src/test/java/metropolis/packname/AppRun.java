/*
 * Test helpers that bring the app up under Robolectric. startServer clears the static singletons
 * and starts a MallServer; runSplash drives the splash screen until it asks for the next activity;
 * startMenu builds MenuActivity from that intent. Every interaction helper ends in settle, which
 * advances the main looper in steps and draws frames, so callers always see the screen after any
 * switch. textOf and screenshot read the result back. stopServer must follow startServer because
 * only the last server started is kept.
 */
package metropolis.packname;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import metropolis.packname.core.DatabaseCommunication;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.proxy.FacebookProxy;
import metropolis.packname.proxy.ServerProxy;
import metropolis.packname.proxy.TweeterProxy;
import metropolis.packname.proxy.VkontakteProxy;
import metropolis.packname.views.fragments.FragmentBackStack;
import server.MallServer;

/**
 * Runs the app as its host would: the mall server's replacement on this machine, the splash
 * screen's sync, then the MenuActivity it starts. Also the start command of the README.
 */
public class AppRun {
	/**
	 * Static, so a second startServer without stopServer replaces this reference and stopServer
	 * can no longer reach the first server.
	 */
	private static MallServer server;

	/** The app's singletons outlive a test in Robolectric's sandbox; each run starts clean. */
	public static void resetSingletons() throws Exception {
		for (Class<?> c : new Class<?>[] { DataModelProxy.class, DatabaseCommunication.class, ServerProxy.class,
				MenuActivity.class, VkontakteProxy.class }) {
			// Reflection clears a private static field named instance in each class; if a class
			// has no such field, NoSuchFieldException fails the run.
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		Field pref = VkontakteProxy.class.getDeclaredField("pref");
		pref.setAccessible(true);
		pref.set(null, null);
		FacebookProxy.resetInstance();
		TweeterProxy.resetInstance();
		// The click lock is static too; a screen switch that a test left unfinished would hold it.
		FragmentBackStack.setAnimationInProgress(false);
	}

	public static MallServer startServer() throws Exception {
		// Singletons are cleared before the server starts so that no state from a previous test
		// reaches this one.
		resetSingletons();
		server = new MallServer();
		server.start(MallServer.PORT);
		return server;
	}

	public static MenuActivity startServerAndMenu() throws Exception {
		startServer();
		return startMenu();
	}

	public static void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds, for the worker threads' answers. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		// Twenty seconds of wall-clock time rather than looper time, since the answers come from
		// real threads.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Idling runs the tasks already posted to the main thread; the short sleep gives the
			// worker threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more idle after the condition holds, so work posted together with the result also
		// runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the splash screen and returns the intent it opens the menu with. */
	public static Intent runSplash() throws Exception {
		final Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(splash).peekNextStartedActivity() != null;
			}
		});
		// Polling used peek so the intent stayed queued; get removes it, so later checks start
		// from an empty queue.
		return shadowOf(splash).getNextStartedActivity();
	}

	/** The MenuActivity that the splash screen opens, settled past its first screen. */
	public static MenuActivity startMenu() throws Exception {
		// Built with the splash screen's intent so the menu receives the extras it was started
		// with.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, runSplash()).setup().get();
		settle(menu);
		return menu;
	}

	/**
	 * Lets 600 ms pass as on a device, drawing a frame every 100 ms: past FragmentBackStack's 450 ms
	 * click lock, the menu's smooth scroll and the worker threads' answers. Robolectric ends a
	 * fragment's exit animation without a frame, which leaves the old screen drawn over the new one;
	 * clearing the container's disappearing children does what that frame would have done.
	 */
	public static void settle(MenuActivity menu) throws Exception {
		View root = menu.getWindow().getDecorView();
		// The bitmap exists only so the drawing pass runs; the image is thrown away.
		Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 6; i++) {
			// Each idleFor advances the looper clock by 100 ms and runs delayed posts that are
			// due; six rounds make the 600 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			((ViewGroup) menu.findViewById(R.id.content)).clearDisappearingChildren();
			root.draw(new Canvas(frame));
			Thread.sleep(20);
		}
	}

	/** The screen shown beside the sliding menu. */
	public static Fragment shownFragment(MenuActivity menu) {
		return menu.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** Picks a row of the sliding menu as its list does, and waits out the screen switch. */
	public static void openMenuRow(MenuActivity menu, int position) throws Exception {
		ListView list = (ListView) menu.findViewById(R.id.list);
		// The child index is the position minus the first visible one, so the row must be on
		// screen; otherwise getChildAt returns null.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
		settle(menu);
	}

	/** Taps a shown row of a list (the row's own listener, else the list's) and settles. */
	public static void clickListRow(MenuActivity menu, ListView list, int position) throws Exception {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// performClick returns false when the row has no click listener of its own, and only then
		// is the list's item click used.
		if (!row.performClick()) {
			list.performItemClick(row, position, list.getAdapter().getItemId(position));
		}
		settle(menu);
	}

	/** Clicks a view, which must take the click, and settles. */
	public static void click(MenuActivity menu, View view) throws Exception {
		assertTrue(view.performClick());
		settle(menu);
	}

	public static void click(MenuActivity menu, int id) throws Exception {
		click(menu, menu.findViewById(id));
	}

	public static void pressBack(MenuActivity menu) throws Exception {
		menu.onBackPressed();
		settle(menu);
	}

	/** The texts of the view's TextViews, one after the other. */
	public static String textOf(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		String text = "";
		// Depth-first concatenation with no separator; views that are neither a TextView nor a
		// ViewGroup add nothing.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += textOf(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}

	public static String textOf(Activity activity, int id) {
		return textOf(activity.findViewById(id));
	}

	/** Draws the activity's window into a PNG under target/. */
	public static File screenshot(Activity activity, String name) throws Exception {
		// No frames run here, so a finished screen switch would still draw the old screen on top.
		View content = activity.findViewById(R.id.content);
		// Without a content container, nothing is cleared and the window is drawn as it is.
		if (content != null) {
			((ViewGroup) content).clearDisappearingChildren();
		}
		return screenshot(activity.getWindow().getDecorView(), name);
	}

	/** Draws a window's root (an activity's or a dialog's) into a PNG under target/. */
	public static File screenshot(View root, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target directory must already
		// exist or FileOutputStream throws.
		File file = new File("target/" + name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		// The quality argument is ignored for PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
