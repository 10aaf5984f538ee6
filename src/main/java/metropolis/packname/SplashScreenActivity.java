/*
 * Runs the start-up sync: on first run it sets up the database and seeds the stored catalog and
 * cinema timestamps, then asks the server for the current ones. On a reply, a background thread
 * downloads the cinema data and the catalog when their stored timestamps differ, always downloads
 * the event list, and then opens MenuActivity and finishes. The field flagStartMenu, shared by the
 * thread and the listeners, picks which callback opens the menu. If the version request fails, the
 * connection flag is cleared and the menu opens at once.
 */
package metropolis.packname;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

import metropolis.packname.core.DatabaseCommunication;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.proxy.PreferencesCommunication;
import metropolis.packname.proxy.ResponseListener;
import metropolis.packname.proxy.ServerProxy;

public class SplashScreenActivity extends Activity {
	/**
	 * Reset to true on each version reply and set to false once a catalog download starts; the
	 * event-list callbacks then leave opening the menu to the catalog callback.
	 */
	private boolean flagStartMenu = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		final PreferencesCommunication pref = new PreferencesCommunication(this);
		// An empty stored catalog timestamp marks the first run; the seeded values give later
		// comparisons a real timestamp instead of "".
		if (pref.getTSCatalog().equals("")) {
			DatabaseCommunication.getInstance(this, true);
			pref.setTSCatalog("2012-09-18 20:48:38.858981+0400");
			pref.setTSCinema("2012-08-13 20:06:25.947950+0400");
		}

		// The reply map is read through its "ts_cinema" and "ts_catalog" keys.
		ServerProxy.instance().getVersions(
				new ResponseListener<HashMap<String, String>>() {

					@Override
					public void responseOk(final HashMap<String, String> response) {
						flagStartMenu = true;
						// The downloads and the prefs updates run on this new thread, so the
						// version callback returns at once.
						Thread background = new Thread(new Runnable() {

							@Override
							public void run() {
								String tsCatalog = pref.getTSCatalog();
								String tsCinema = pref.getTSCinema();

								// The old cinema timestamp is passed to the download, or null when
								// the stored catalog timestamp is empty; the new one is stored
								// once the call returns.
								if (!tsCinema.equals(response.get("ts_cinema"))) {
									String lastTsCinema = pref.getTSCatalog().equals("") ? null
											: tsCinema;
									DataModelProxy.instance().downloadCinema(
											SplashScreenActivity.this, lastTsCinema);
									pref.setTSCinema(response.get("ts_cinema"));
								}

								if (!tsCatalog
										.equals(response.get("ts_catalog"))) {
									flagStartMenu = false;
									// Example: stored "A" and server "B" gives downloadCatalog the
									// value "A", while the prefs already hold "B".
									String lastTsCatalog = pref.getTSCatalog()
											.equals("") ? null : tsCatalog;
									// Stored before the download result is known; a failed
									// download puts the previous one back (downloadCatalog), so
									// the next start asks again.
									pref.setTSCatalog(response
											.get("ts_catalog"));

									DataModelProxy.instance().downloadCatalog(
											SplashScreenActivity.this,
											lastTsCatalog,
											new ResponseListener<String>() {

												@Override
												public void responseOk(
														String response) {
													if (response.equals("ok")) {

													}

													Intent intent = new Intent(
															SplashScreenActivity.this,
															MenuActivity.class);
													startActivity(intent);
													SplashScreenActivity.this
															.finish();
												}

												@Override
												public void responseFail(
														String error) {
													// A failed catalog download clears the connection
													// flag but still opens the menu.
													ServerProxy.instance()
															.setFlagConection(
																	false);
													Intent intent = new Intent(
															SplashScreenActivity.this,
															MenuActivity.class);
													startActivity(intent);
													SplashScreenActivity.this
															.finish();
												}
											});
								}

								// Runs whether or not either download above was started.
								DataModelProxy.instance().downloadEventList(
										SplashScreenActivity.this,
										new ResponseListener<String>() {

											@Override
											public void responseOk(
													String response) {
												// True only when no catalog download was started;
												// otherwise the catalog callback opens the menu.
												if (flagStartMenu) {
													Intent intent = new Intent(
															SplashScreenActivity.this,
															MenuActivity.class);
													startActivity(intent);
													SplashScreenActivity.this
															.finish();
												}

											}

											@Override
											public void responseFail(
													String error) {
												if (flagStartMenu) {
													Intent intent = new Intent(
															SplashScreenActivity.this,
															MenuActivity.class);
													startActivity(intent);
													SplashScreenActivity.this
															.finish();
												}
											}
										});
							}
						});
						background.start();

					}

					@Override
					public void responseFail(String error) {
						// Without version data nothing is downloaded, and the cleared flag records
						// that the server could not be reached.
						ServerProxy.instance().setFlagConection(false);
						Intent intent = new Intent(SplashScreenActivity.this,
								MenuActivity.class);
						startActivity(intent);
						SplashScreenActivity.this.finish();
					}

				});
	}
}
