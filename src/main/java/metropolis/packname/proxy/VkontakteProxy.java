/*
 * Connects the app to a VK account and keeps its token, user id and name in
 * PreferencesCommunication. login reuses a saved token, or else opens LoginActivity for a result.
 * setApi stores the token and user id from that result, then fetches the name on a worker thread
 * before reporting success to the listener. postToWall posts text to the saved user's wall off the
 * UI thread and shows the outcome as a toast. logOut clears both the Api and the saved values. The
 * activity and preferences are static, so every instance shares them.
 */
package metropolis.packname.proxy;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.vkontakte.android.api.Api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import metropolis.packname.LoginActivity;
import metropolis.packname.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class VkontakteProxy {

	private static final String TAG = "Kate.Auth";
	private static VkontakteProxy instance; 
	private static PreferencesCommunication pref;
	/**
	 * Static and overwritten by each constructor, so all instances use the activity passed most
	 * recently.
	 */
	private static Activity activity;
	/**
	 * Request code for the login screen, passed to startActivityForResult.
	 */
	public static int REQUEST_LOGIN = 1001;
	
	/**
	 * Set by login; setApi and getName report to it later.
	 */
	private ResponseListener<String> listener;
	
	private Api api;
	
	public VkontakteProxy(Activity act) {
		activity = act;
	}
	
	public void login(ResponseListener<String> resListener) {
		// The constructor does not create the preferences, so each public entry point except
		// setApi and getName creates them on first use.
		if(pref==null) {
			pref = new PreferencesCommunication(activity);
		}
		listener = resListener;
		String access_token = pref.getVkontakteAccessTokens(); 
		// An empty token means none is saved, which is what logOut stores. A saved token skips the
		// login screen and reports success at once, on the calling thread.
		if(!"".equals(access_token)){
			api = new Api(access_token, LoginActivity.API_ID);
			resListener.responseOk("ok");
		}  else {
			Intent intent = new Intent(activity, LoginActivity.class);
			// No listener call happens on this path; success is reported later from setApi.
			activity.startActivityForResult(intent, REQUEST_LOGIN);			
		}
	}
	
	/**
	 * Expects login to have run first, because login sets pref and listener. The name is fetched
	 * on a worker thread; success is reported after it, on the UI thread, and only if it came.
	 */
	public void setApi(Intent data){
		String access_token = data.getStringExtra("token");
		pref.setVkontakteAccessToken(access_token);
		// A missing user_id extra is stored as 0.
		pref.setVkontakteUserID(data.getLongExtra("user_id", 0));
		api = new Api(access_token, LoginActivity.API_ID);
		new Thread() {
			public void run() {
				// getName returns "" only after it has already queued responseFail, so this test
				// reports success only once the name has come.
				if (!"".equals(getName())) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.responseOk("ok");
						}
					});
				}
			}
		}.start();
	}	
	public void postToWall(String text){
		if(pref==null) {
			pref = new PreferencesCommunication(activity);
		}
	    // Both outcomes are shown as a long toast on the UI thread. text is captured by the
	    // anonymous thread, so it must be effectively final.
	    Thread t = new Thread() {
	      public void run() {
	        try {
	          // api comes from login or setApi. If it is still null, the exception is caught below
	          // and share_err is shown.
	          api.createWallPost(pref.getVkontakteUserID(), text, null, null, false, false, false, null, null, null, null);
	          
	          activity.runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		          Toast.makeText(activity, activity.getResources().getString(R.string.share_add), Toast.LENGTH_LONG).show();
		        }
		      });
	        }
	        catch (Exception ex) {
		        System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		        Log.e(TAG, ex.getMessage(), ex);
		        System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	          activity.runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		          Toast.makeText(activity, activity.getResources().getString(R.string.share_err), Toast.LENGTH_LONG).show();
		        }
		      });
	        }
	      }
	    };
	    t.start();	  
	}
	
	public void logOut(){
		if(pref==null) {
			pref = new PreferencesCommunication(activity);
		}
		api = null;
		pref.setVkontakteAccessToken("");
		// -1 marks that no user is saved.
		pref.setVkontakteUserID(-1);
		pref.setVkontakteName("");
	}
	
	/**
	 * Returns "first last" and also stores it. On any failure it calls responseFail, on the UI
	 * thread, and returns "".
	 */
	public String getName() {
		String first_name = "", last_name = "", url;
		// The uid is read from the preferences, so setApi saves it before starting this request.
		url = "http://api.vkontakte.ru/method/getProfiles?uids="+pref.getVkontakteUserID()+"&";
		HttpClient httpclient = new DefaultHttpClient();
		try{
			HttpResponse response = httpclient.execute(new HttpGet(url));
			Log.d(TAG, "response: "+response);
			StatusLine statusLine = response.getStatusLine();
			if(statusLine.getStatusCode() == HttpStatus.SC_OK){
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				JSONObject jObject = new JSONObject(out.toString());
				JSONArray jsonArray = jObject.getJSONArray("response");
				// Each element overwrites the names, so with several profiles the last one wins.
				// An empty array leaves both names empty, and the result becomes " ", which still
				// counts as success.
				for(int i = 0; i< jsonArray.length(); i++){
					JSONObject json_data = jsonArray.getJSONObject(i);
					first_name = json_data.getString("first_name");
					Log.d(TAG, "first_name =" + first_name);
					last_name = json_data.getString("last_name");
					Log.d(TAG, "first_name =" + last_name);
				}				
				
			} else{
				// The content is closed before throwing, and the reason phrase becomes the message
				// passed to responseFail.
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
			pref.setVkontakteName(first_name+" "+last_name);
			return first_name+" "+last_name;	
		} catch(Exception e){
			System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	        Log.e(TAG, e.getMessage(), e);
	        System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	        // Copied into a final local so that the Runnable can use it.
	        final String error = e.getMessage();
	        activity.runOnUiThread(new Runnable() {
	          @Override
	          public void run() {
	            listener.responseFail(error);
	          }
	        });
		}
		return "";
	}
}
