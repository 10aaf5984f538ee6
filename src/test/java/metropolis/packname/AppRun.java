package metropolis.packname;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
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

	/** The app's singletons outlive a test in Robolectric's sandbox; each run starts clean. */
	public static void resetSingletons() throws Exception {
		for (Class<?> c : new Class<?>[] { DataModelProxy.class, DatabaseCommunication.class, ServerProxy.class,
				MenuActivity.class, VkontakteProxy.class }) {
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
		resetSingletons();
		MallServer server = new MallServer();
		server.start(MallServer.PORT);
		return server;
	}

	/** Idles the main looper until the condition holds, for the worker threads' answers. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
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
		return shadowOf(splash).getNextStartedActivity();
	}

	public static MenuActivity startMenu() throws Exception {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, runSplash()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	/** Draws the activity's window into a PNG under target/. */
	public static File screenshot(Activity activity, String name) throws Exception {
		// No frames run here, so a finished screen switch would still draw the old screen on top.
		View content = activity.findViewById(R.id.content);
		if (content != null) {
			((ViewGroup) content).clearDisappearingChildren();
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/" + name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
