/*
 * Runs the app as one activity: a horizontal scroll view holds a left menu panel and a right
 * content panel, and each screen is a BaseFragment shown in the content panel through a
 * FragmentBackStack. Screens are picked by string keys. The show helpers store the chosen item in
 * the DataModelProxy singleton and then call setRightContent, which builds the fragment for the
 * key and pushes it, or pops instead when showLastScreen has set isBack. A static instance lets
 * other classes reach the activity, and currentScreen stops the same key from being shown twice in
 * a row. The class also builds the app's dialogs and runs a tenant search that queries the local
 * database on each keystroke.
 */
package metropolis.packname;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import grimbo.android.slidingmenu.MyHorizontalScrollView;
import grimbo.android.slidingmenu.SizeCallbackForMenu;

import java.util.ArrayList;
import java.util.List;

import metropolis.packname.R;
import metropolis.packname.core.DatabaseCommunication;
import metropolis.packname.core.MyCustomRelativeLayout;
import metropolis.packname.data.Event;
import metropolis.packname.data.Movies;
import metropolis.packname.data.Promos;
import metropolis.packname.data.Tenants;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.proxy.FacebookProxy;
import metropolis.packname.proxy.PreferencesCommunication;
import metropolis.packname.proxy.ServerProxy;
import metropolis.packname.proxy.TweeterProxy;
import metropolis.packname.proxy.VkontakteProxy;
import metropolis.packname.views.adapters.MenuBaseAdapter;
import metropolis.packname.views.adapters.TenantsSearchAdapter;
import metropolis.packname.views.fragments.AdditivesViewFragment;
import metropolis.packname.views.fragments.BaseFragment;
import metropolis.packname.views.fragments.CategoryViewFragment;
import metropolis.packname.views.fragments.CinemaViewFragment;
import metropolis.packname.views.fragments.DiscountInfoViewFragment;
import metropolis.packname.views.fragments.DiscountsListViewFragment;
import metropolis.packname.views.fragments.EnterParkingViewFragment;
import metropolis.packname.views.fragments.EventInfoViewFragment;
import metropolis.packname.views.fragments.EventsListViewFragment;
import metropolis.packname.views.fragments.FavoriteViewFragment;
import metropolis.packname.views.fragments.FloorSettingsFragment;
import metropolis.packname.views.fragments.FragmentBackStack;
import metropolis.packname.views.fragments.InfoViewFragment;
import metropolis.packname.views.fragments.LabelsViewFragment;
import metropolis.packname.views.fragments.MapViewLayoutFragment;
import metropolis.packname.views.fragments.MovieViewFragment;
import metropolis.packname.views.fragments.NotificationSubcategoryViewFragment;
import metropolis.packname.views.fragments.NotificationViewFragment;
import metropolis.packname.views.fragments.ParkingViewFragment;
import metropolis.packname.views.fragments.SettingsViewFragment;
import metropolis.packname.views.fragments.ShareViewFragment;
import metropolis.packname.views.fragments.SubcategoryViewFragment;
import metropolis.packname.views.fragments.TableSizeViewFragment;
import metropolis.packname.views.fragments.TenantListViewFragment;
import metropolis.packname.views.fragments.TenantPercentViewFragment;
import metropolis.packname.views.fragments.TenantViewFragment;
import metropolis.packname.views.fragments.TenantsListViewFragment;
import metropolis.packname.views.fragments.UsefulViewFragment;

public class MenuActivity extends FragmentActivity implements OnClickListener, OnItemClickListener {
	
	/**
	 * Log tag used by onBackPressed and by the search watcher.
	 */
	public final static String TAG = "MenuActivity";
	
	/**
	 * Assigned only by showMap(boolean), so it stays null until that method runs.
	 */
	private LocationManager locationManager;
	
	/**
	 * Menu panel inside leftLayout. showMenu makes it visible and hides menuSplash at the same
	 * time.
	 */
	private LinearLayout menu;
	private ImageView menuSplash;
	
	/**
	 * The search label opens the search dialog. textSearch and textClear belong to the most recent
	 * search dialog and are replaced each time one is built, so they are null before the first
	 * search.
	 */
	private TextView search;
	public EditText textSearch;
	private ImageView textClear;
	
	/**
	 * Container whose id is handed to the back stack as the host for every screen fragment.
	 */
	private LinearLayout content;
	
	/**
	 * The two children given to scrollView: index 0 is the menu panel and index 1 holds the top
	 * bar and the content.
	 */
	private View leftLayout;
	private View rightLayout;
	
	/**
	 * Looked up again on every setTopBarLeftButton call. onClick compares the clicked view with it
	 * by identity.
	 */
	private ImageView topBarLeftButton;
	private MyHorizontalScrollView scrollView;
	
	/**
	 * Set in onCreate, so it refers to the most recently created MenuActivity.
	 */
	private static MenuActivity instance;
	private Context context;
	
	private MenuBaseAdapter menuBaseAdapter;
	private TenantsSearchAdapter adapterSearch;
	/**
	 * The single dialog built by showDialog. hideDialog dismisses it before a new one is built.
	 * showDialogCall uses its own local dialog and leaves this field alone.
	 */
	private Dialog dialog;
	
	/**
	 * Root layout of the activity. hideKeyboardWhenShowMenu also asks it whether the soft keyboard
	 * is closed.
	 */
	private MyCustomRelativeLayout relativeKeyboard;
	
	/**
	 * Last fragment built by setRightContent. It is set to null before each build, so an unknown
	 * key leaves it null.
	 */
	BaseFragment fragment;
	
	protected View view;
	
	/**
	 * Captured once in onCreate and not refreshed afterwards.
	 */
	private int displayWidth;
	/**
	 * Menu position that setTopBarLeftButtonSlide passes to the menu adapter as the highlighted
	 * row.
	 */
	private int selectedMenu;
	
	/**
	 * Dialog type codes for showDialog. Codes 103 and 106 to 109 share one search layout. Any
	 * other code only closes the current dialog.
	 */
	public static final int DIALOG_SPINNING_WHEEL	= 101;
	public static final int DIALOG_OK				= 102;
	public static final int DIALOG_SEARCH_TENANTS			= 103;
	public static final int DIALOG_SHARE 			= 104;
	public static final int DIALOG_YES_NO 			= 105;
	public static final int DIALOG_SEARCH_TENANTS_FROM_SHOP			= 106;
	public static final int DIALOG_SEARCH_TENANTS_FROM_MAP_START			= 107;
	public static final int DIALOG_SEARCH_TENANTS_FROM_MAP_FINISH			= 108;
	public static final int DIALOG_SEARCH_TENANTS_FROM_MAP_NEAREST			= 109;
	
	/**
	 * Positions in the main menu list as handled by onItemClick. They follow the order of the
	 * R.array.main_menu entries given to the adapter.
	 */
	public static final int KEY_MAP = 0;
	private static final int KEY_DISCOUNTS = 1;
	private static final int KEY_SHOPS = 2;
	private static final int KEY_USEFUL = 3;
	private static final int KEY_EVENTS = 4;
	private static final int KEY_FAVORITES = 5;
	private static final int KEY_NOTIFICATION = 6;
	private static final int KEY_SETTINGS = 7;
	private static final int KEY_INFO = 8;
	
	/**
	 * Screen keys passed to setRightContent and compared ignoring case. showLastScreen reads them
	 * back from each stack entry's KEY.
	 */
	public static final String KEY_LAYOUT_CATEGORIES_LIST	= "KEY_LAYOUT_CATEGORIES_LIST";
	public static final String KEY_LAYOUT_CATEGORIES_LIST_FROM_MAP_START	= "KEY_LAYOUT_CATEGORIES_LIST_FROM_MAP_START";
	public static final String KEY_LAYOUT_CATEGORIES_LIST_FROM_MAP_STOP 	= "KEY_LAYOUT_CATEGORIES_LIST_FROM_MAP_STOP";
	public static final String KEY_LAYOUT_TENANT_FROM_SEARCH_DIALOG = "KEY_LAYOUT_TENANT_FROM_SEARCH_DIALOG";
	public static final String KEY_LAYOUT_TENANT 	= "KEY_LAYOUT_TENANT";
	public static final String KEY_LAYOUT_SUBCATEGORIES_LIST = "KEY_LAYOUT_SUBCATEGORIES_LIST";
	public static final String KEY_LAYOUT_SUBCATEGORIES_LIST_FROM_MAP_START = "KEY_LAYOUT_SUBCATEGORIES_LIST_FROM_MAP_START";
	public static final String KEY_LAYOUT_SUBCATEGORIES_LIST_FROM_MAP_STOP = "KEY_LAYOUT_SUBCATEGORIES_LIST_FROM_MAP_STOP";
	public static final String KEY_LAYOUT_TENANTS_LIST	 = "KEY_LAYOUT_TENANTS_LIST";
	public static final String KEY_LAYOUT_DISCOUNTS_LIST = "KEY_LAYOUT_DISCOUNTS_LIST";
	public static final String KEY_LAYOUT_DISCOUNT_INFO	 = "KEY_LAYOUT_DISCOUNT_INFO";
	public static final String KEY_LAYOUT_USEFUL_LIST	 = "KEY_LAYOUT_USEFUL_LIST";
	public static final String KEY_LAYOUT_TABLE_SIZE	 = "KEY_LAYOUT_TABLE_SIZE";
	public static final String KEY_LAYOUT_LABELS	 = "KEY_LAYOUT_LABELS";
	public static final String KEY_LAYOUT_PARKING 	 = "KEY_LAYOUT_PARKING";
	public static final String KEY_LAYOUT_ENTER_PARKING 	 = "KEY_LAYOUT_ENTER_PARKING";
	public static final String KEY_LAYOUT_SUPPLEMENTS	 = "KEY_LAYOUT_SUPPLEMENTS";
	public static final String KEY_LAYOUT_CINEMA	 = "KEY_LAYOUT_CINEMA";
	public static final String KEY_LAYOUT_MAP		 = "KEY_LAYOUT_MAP";
	public static final String KEY_LAYOUT_TENANT_PERCENT  = "KEY_LAYOUT_TENANT_PERCENT";
	public static final String KEY_LAYOUT_TENANT_LIST 	 = "KEY_LAYOUT_TENANT_LIST";
	public static final String KEY_LAYOUT_MOVIE	 = "KEY_LAYOUT_MOVIE";
	public static final String KEY_LAYOUT_FAVORITES	 = "KEY_FAVORITES";
	public static final String KEY_LAYOUT_SHARE_FACEBOOK	 = "KEY_LAYOUT_SHARE_FACEBOOK";
	public static final String KEY_LAYOUT_SHARE_TWITTER	 = "KEY_LAYOUT_SHARE_TWITTER";
	public static final String KEY_LAYOUT_SHARE_VKONTAKTE 	 = "KEY_LAYOUT_SHARE_VKONTAKTE";
	public static final String KEY_LAYOUT_NOTIFICATION 	 = "KEY_LAYOUT_NOTIFICATION";
	public static final String KEY_LAYOUT_NOTIFICATION_SUBCATEGORIES 	 = "KEY_LAYOUT_NOTIFICATION_SUBCATEGORIES";
	public static final String KEY_LAYOUT_SETTINGS 	 = "KEY_LAYOUT_SETTINGS";
	public static final String KEY_LAYOUT_FLOOR_SETTINGS 	 = "KEY_LAYOUT_FLOOR_SETTINGS";
	public static final String KEY_LAYOUT_INFO 	 = "KEY_LAYOUT_INFO";
	public static final String KEY_LAYOUT_EVENTS_LIST 	 = "KEY_LAYOUT_EVENTS_LIST";
	public static final String KEY_LAYOUT_EVENT 		 = "KEY_LAYOUT_EVENT";
	
	public static final  String KEY_PARKING_COUNTRY = "country";
	public static final  String KEY_PARKING_COLOR = "color";
	public static final  String KEY_PARKING_NUMBER = "number";
	
	/**
	 * Ordered screens. showLastScreen goes back to the entry just below the top one.
	 */
	protected FragmentBackStack backStack;
	
	/**
	 * Mode given to MapViewLayoutFragment.newInstance. It is reset to KEY_SHOW_MAP after every map
	 * build, so a value stored with setShowTenant affects only the next map screen.
	 */
	protected int showTenant;
	
	private PreferencesCommunication preferencesCommunication;
	
	private VkontakteProxy vkontakteProxy;
	
	/**
	 * When true, the next setRightContent pops the stack instead of pushing. setRightContent
	 * resets it once a screen has been built.
	 */
	protected boolean isBack;
	/**
	 * True while a startup dialog (the connection error or the location question) is open. The
	 * buttons of those dialogs clear it.
	 */
	public boolean flagShowDialogErr =false;
	
	/**
	 * True while the menu panel is scrolled into view. onBackPressed then hands the key to the
	 * default handling.
	 */
	private boolean menuOut =false;
	
	/**
	 * Key of the screen last shown. Setting it to the empty string forces the next setRightContent
	 * to rebuild even the same key.
	 */
	private String currentScreen="";
	
	/**
	 * These flags are passed into the category, favorites and notification fragments when
	 * setRightContent creates them.
	 */
	private boolean flagShopsButton =true;
	/**
	 * Set when a search returns no tenants, so the not-found toast appears once until a search
	 * finds something. It also lets a touch on the result list close the dialog.
	 */
	private boolean flagFindError =false;
	private boolean flagFavoritButton =true;
	private boolean flagNotificationButton =true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		// Both are assigned first because showDialog, the adapters and other classes depend on
		// them during the rest of onCreate.
		this.context = this;
		instance = this;
		
		setVkontakteProxy(new VkontakteProxy(this));
		
		// Инициализация PreferencesCommunication для хранения общих переменных
		preferencesCommunication = new PreferencesCommunication(context);
		 
		Display display = getWindowManager().getDefaultDisplay();
		displayWidth = display.getWidth();
		// The menu takes three quarters of the screen. For example, a width of 480 gives 480 - 120
		// = 360.
		int menuWidth = displayWidth-(displayWidth/4);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		
		
		// Only the root layout, which holds the scroll view, is set as content. The two panels are
		// inflated separately and reach the screen through initViews below.
		relativeKeyboard =  (MyCustomRelativeLayout) inflater.inflate(R.layout.horz_scroll_with_list_menu,null);
	
		// узнаём модель устройства
		String brand = Build.BRAND;
		String buildId = Build.ID;
		
		Log.e("Model", "model="+brand + " device "+ buildId);
		
		scrollView = (MyHorizontalScrollView)relativeKeyboard.findViewById(R.id.scroll);
		leftLayout = inflater.inflate(R.layout.main_menu, null);
		
		setContentView(relativeKeyboard);
		
		ListView list = (ListView)leftLayout.findViewById(R.id.list);
		list.setOnItemClickListener(this);
		
		String[] menu_items = getResources().getStringArray(R.array.main_menu);
		menuBaseAdapter = new MenuBaseAdapter(context, menu_items);
		list.setAdapter(menuBaseAdapter);
		
		search = (TextView)leftLayout.findViewById(R.id.search);
		search.setOnClickListener(this);
		
		menu = (LinearLayout)leftLayout.findViewById(R.id.menu);
		menuSplash= (ImageView)leftLayout.findViewById(R.id.splash);
		
		rightLayout = inflater.inflate(R.layout.right_layout, null);
		
		content = (LinearLayout)rightLayout.findViewById(R.id.content);
		
		// The back stack must exist before showMap at the end of onCreate pushes the first screen.
		setBackStack(new FragmentBackStack(this, content.getId()));
		
		isBack=false;
		// This needs menuBaseAdapter and rightLayout, so it runs after both. It also assigns
		// topBarLeftButton, which the size callback below receives.
		setTopBarLeftButtonSlide();
	        
		// Create our Views
		View[] children = new View[] { leftLayout, rightLayout };
	
		// Scroll to app (view[1]) when starting
		int scrollToViewIdx = 1;
		// Index 1 is rightLayout, so the app opens on the content with the menu scrolled off to
		// the left.
		scrollView.initViews(children, scrollToViewIdx, new SizeCallbackForMenu(topBarLeftButton, menuWidth),menuWidth);
		
		// Without a connection only the error is shown. Otherwise the location question is asked
		// on the first start only, and the first-start mark is cleared at once so the question
		// never repeats.
		if(!ServerProxy.instance().isFlagConection()){
			showDialog(context, DIALOG_OK, getResources().getString(R.string.error_conection), getResources().getString(R.string.error_title));
			flagShowDialogErr =true;
		}else{
			if(preferencesCommunication.isFirstStart()){
				showDialog(context, DIALOG_YES_NO, getResources().getString(R.string.your_location), null);
				preferencesCommunication.setFirstStart(false);
				flagShowDialogErr =true;
			}
				
		}
		
		// обнуляем текущие параметры
		showTenant = MapViewLayoutFragment.KEY_SHOW_MAP;
		// Startup resets: event and discount lookup are off and the map opens in plain mode. This
		// map screen becomes the first back stack entry.
		DataModelProxy.instance().setFlagLookForEvent(false);
		DataModelProxy.instance().setFlagLookForDiscount(false);
		showMap();
		
		
		
	}
	
	 /**
	  * Returns null until an activity has passed through onCreate.
	  */
	 public static MenuActivity instance() {
	    	return instance;
	    }
	 @Override
	 public void onLowMemory() {
	    super.onLowMemory();
	    // After the platform's own handling, asks the VM to run garbage collection.
	    System.gc();
	 }
	 
	 @Override
	 	protected void onResume() {
		 	 
		 	// No extra work on resume; the screens keep their state through the back stack.
		 	super.onResume();
			
		}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Проверка, не происходит ли анимация
		if(!FragmentBackStack.isAnimationInProgress()){
			Display display = getWindowManager().getDefaultDisplay();
			
			isBack=false;
			// Stored before switching so the adapter highlight set in setTopBarLeftButtonSlide
			// matches the tapped row.
			setSelectedMenu(position);
			DataModelProxy.instance().setCurrentTenantLocation(null);	
			
			switch (position) {
			case KEY_MAP: 
				setRightContent(KEY_LAYOUT_MAP);
						
				break;
			case KEY_DISCOUNTS:
				
				setRightContent(KEY_LAYOUT_DISCOUNTS_LIST); 
						
				break;
			case KEY_SHOPS: 
				
				// Both map-return flags are cleared so a tenant picked from the shops path is not
				// sent back to the map as a route point.
				DataModelProxy.instance().setReturnTenantToMapAsEndNode(false);
				DataModelProxy.instance().setReturnTenantToMapAsStartNode(false);		
										
				showSuperCategories();
				
				break;
			case KEY_USEFUL: 
				
				setRightContent(KEY_LAYOUT_USEFUL_LIST); 
				
				break;
			case KEY_EVENTS: 
				
				setRightContent(KEY_LAYOUT_EVENTS_LIST); 
				
				break;
			case KEY_FAVORITES: 
				
				setRightContent(KEY_LAYOUT_FAVORITES);
				
				break;
				
			case KEY_NOTIFICATION: 
				//убираем клаву если она есть
				hideKeyboard();
				setRightContent(KEY_LAYOUT_NOTIFICATION); 
				
				break;
			case KEY_SETTINGS: 
				
				setRightContent(KEY_LAYOUT_SETTINGS); 
				
				break;
			case KEY_INFO: 
				
				setRightContent(KEY_LAYOUT_INFO); 
				
				break;	
			}
			
			// Also runs for positions outside the listed cases, so the menu still closes even when
			// no screen changes.
			setTopBarLeftButtonSlide();
			hideMenu();
			
		    	
		}
	}
	
	/**
	 * Coarse accuracy with no altitude, bearing or speed, cost allowed and high power allowed.
	 * showMap(boolean) uses it to pick the best enabled location provider.
	 */
	public static Criteria createCoarseCriteria() {
	    Criteria c = new Criteria();
	    c.setAccuracy(Criteria.ACCURACY_COARSE);
	    c.setAltitudeRequired(false);
	    c.setBearingRequired(false);
	    c.setSpeedRequired(false);
	    c.setCostAllowed(true);
	    c.setPowerRequirement(Criteria.POWER_HIGH);

	    return c;
	  }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // Only a successful result for the VkontakteProxy login request is handled: the menu
	    // closes and the returned data goes to the proxy. Other results, including the contact
	    // insert started with code 1, are ignored.
	    if(resultCode ==Activity.RESULT_OK && requestCode == VkontakteProxy.REQUEST_LOGIN ){
    	    hideMenu();
			getVkontakteProxy().setApi(data);
    	}
	   
    	
	}

	/**
	 * The shorter overloads pass null for the message and then for the title.
	 */
	public void showDialog(Context callContext, int typeDialog) {
		this.showDialog(callContext, typeDialog, null);
	}

	public void showDialog(Context callContext, int typeDialog, String message) {
		this.showDialog(callContext, typeDialog, message, null);
	}

	public void showDialog(Context callContext, int typeDialog, String message, String title) {
		
		// Closing the previous dialog first keeps a single dialog in the field. A type that
		// matches no case ends after this call.
		hideDialog();
		switch (typeDialog) {
			case DIALOG_SPINNING_WHEEL:
				// Full-screen and translucent with no buttons. It stays up until hideDialog or the
				// next showDialog.
				dialog = new Dialog(callContext,android.R.style.Theme_Translucent_NoTitleBar);
				dialog.setContentView(R.layout.dialog_wheel_please_wait);
				dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
				dialog.show();
				break;
			case DIALOG_OK:
				// Not cancelable, so only OK closes it. The title and message views are hidden
				// when their text is null or empty.
				dialog = new Dialog(callContext);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    		dialog.setContentView(R.layout.dialog_ok);
	        	dialog.setCancelable(false);
	        	TextView titleDialog = (TextView)dialog.findViewById(R.id.titleDialog);
	        	if (title==null || title.length()==0)
	        		titleDialog.setVisibility(View.GONE);
	        	else
	        		titleDialog.setText(title);
	        	TextView textDialog = (TextView)dialog.findViewById(R.id.textDialog);
	        	
	        	if (message==null || message.length()==0)
	        		textDialog.setVisibility(View.GONE);
	        	else
	        		textDialog.setText(message);
	        	
	        	Button ok = (Button)dialog.findViewById(R.id.btnOk);
	        	ok.setOnClickListener(new OnClickListener() {
					
		   			@Override
		   			public void onClick(View v) {
		   				dialog.dismiss();
		   				flagShowDialogErr =false;
		   			}
		   		});
	        	dialog.show();
				break;
			case DIALOG_YES_NO:
				// The answer is stored as the location preference, and either button clears
				// flagShowDialogErr. The title is always hidden.
				dialog = new Dialog(callContext);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_yes_no);
	        	dialog.setCancelable(false);
	        	TextView titleD = (TextView)dialog.findViewById(R.id.titleDialog);
	        	titleD.setVisibility(View.GONE);
	        	TextView textD = (TextView)dialog.findViewById(R.id.textDialog);
	        	textD.setText(message);
	        	
	        	
	        	Button btnNO = (Button)dialog.findViewById(R.id.btnNO);
	        	btnNO.setText(getResources().getString(R.string.btn_no));
	        	btnNO.setOnClickListener(new OnClickListener() {
					
		   			@Override
		   			public void onClick(View v) {
		   				preferencesCommunication.setLocation(false);
		   				dialog.cancel();
		   				flagShowDialogErr=false;
		   			}
		   		});
	        	Button btnYes = (Button)dialog.findViewById(R.id.btnYES);
	        	btnYes.setText(getResources().getString(R.string.btn_yes));
	        	btnYes.setOnClickListener(new OnClickListener() {
					
		   			@Override
		   			public void onClick(View v) {
		   				preferencesCommunication.setLocation(true);
		   				dialog.cancel();
		   				flagShowDialogErr=false;
		   			}
		   		});
	        	dialog.show();
				break;
			case DIALOG_SHARE:
				// Each share button stores the message in DataModelProxy for the share screen and
				// then opens the matching share screen. A tap during an animation is ignored and
				// the dialog stays open.
				dialog = new Dialog(callContext);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_share);
	        	dialog.setCancelable(true);
	        	
	        	LinearLayout btnFacebook = (LinearLayout)dialog.findViewById(R.id.btnFacebook);
	        	btnFacebook.setOnClickListener(new OnClickListener() {
					
		   			@Override
		   			public void onClick(View v) {
		   				if(!FragmentBackStack.isAnimationInProgress()){
		   					DataModelProxy.instance().setShareMessage(message);
		   					setRightContent(KEY_LAYOUT_SHARE_FACEBOOK);
		   				
		   					setTopBarLeftButtonSlide();
		   				
		   					dialog.cancel();
		   				}
		   			}
		   		});
	        	LinearLayout btnTwiter = (LinearLayout)dialog.findViewById(R.id.btnTweeter);
	        	btnTwiter.setOnClickListener(new OnClickListener() {
					
		   			@Override
		   			public void onClick(View v) {
		   				if(!FragmentBackStack.isAnimationInProgress()){
		   					DataModelProxy.instance().setShareMessage(message);
		   					setRightContent(KEY_LAYOUT_SHARE_TWITTER);
		   				
		   					setTopBarLeftButtonSlide();
		   				
		   					dialog.cancel();
		   				}
		   			}
		   		});
	        	LinearLayout btnVkontakte = (LinearLayout)dialog.findViewById(R.id.btnVkontakte);
	        	btnVkontakte.setOnClickListener(new OnClickListener() {
					
		   			@Override
		   			public void onClick(View v) {
		   				if(!FragmentBackStack.isAnimationInProgress()){
		   					DataModelProxy.instance().setShareMessage(message);
		   					setRightContent(KEY_LAYOUT_SHARE_VKONTAKTE);
		   				
		   					setTopBarLeftButtonSlide();
		   				
		   					dialog.cancel();
		   				}
		   			}
		   		});
	        	dialog.show();
				break;
			case DIALOG_SEARCH_TENANTS:
			case DIALOG_SEARCH_TENANTS_FROM_SHOP:
			case DIALOG_SEARCH_TENANTS_FROM_MAP_START:
			case DIALOG_SEARCH_TENANTS_FROM_MAP_FINISH:
			case DIALOG_SEARCH_TENANTS_FROM_MAP_NEAREST:
				
				// All search variants share one full-screen layout and are built on this activity
				// rather than on callContext.
				dialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
				dialog.setContentView(R.layout.dialog_search);					
				dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);					
				
				textSearch = (EditText)dialog.findViewById(R.id.text_search);
				// The keyboard is hidden whenever the dialog goes away and shown once the text
				// field gains focus.
				dialog.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						hideKeyboard();
					}
				});
				
				textSearch.setOnFocusChangeListener(new OnFocusChangeListener() {	
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus){
							showKeyboard();
						}
					}
				});
				textClear=(ImageView)dialog.findViewById(R.id.clear);
				textClear.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						textSearch.setText("");
					}
				});
				ListView listSearch = (ListView)dialog.findViewById(R.id.list_search); 
				
				// Touching the result list closes the dialog when the query is empty or the last
				// search found nothing. It returns false so the list still gets the touch.
				listSearch.setOnTouchListener(new OnTouchListener() {	
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (textSearch.getText().toString().equals("") || flagFindError) { 
							hideKeyboard(); 
					        dialog.dismiss(); 
					    } 
						return false;
					}
				});
				
				// The type goes to the adapter. The three map variants turn off tenant display and
				// set the matching respond flag, so a picked tenant is used for the map instead of
				// opening a tenant screen.
				adapterSearch = new TenantsSearchAdapter(this,TenantsSearchAdapter.KEY_TEXT_COLOR_WHITE,typeDialog);
				if(typeDialog == DIALOG_SEARCH_TENANTS_FROM_MAP_START || typeDialog == DIALOG_SEARCH_TENANTS_FROM_MAP_FINISH || typeDialog == DIALOG_SEARCH_TENANTS_FROM_MAP_NEAREST)
				adapterSearch.setShowTenant(false);
				
				if(typeDialog == DIALOG_SEARCH_TENANTS_FROM_MAP_START)
				{
					adapterSearch.setRespondToMapStartDialog(true);
				}
				
				if(typeDialog == DIALOG_SEARCH_TENANTS_FROM_MAP_FINISH)
				{	
					adapterSearch.setRespondToMapStopDialog(true);
				}
				
				if(typeDialog == DIALOG_SEARCH_TENANTS_FROM_MAP_NEAREST)
				{	
					adapterSearch.setRespondToMapNearestDialog(true);
				}
				
				
				listSearch.setAdapter(adapterSearch);
							
				// The shared watcher field is attached to the new text field. It writes its
				// results into adapterSearch, which was just replaced.
				textSearch.addTextChangedListener(watcher);
							
				dialog.show();
				
				break;
				
				
			default:
		}
	}
	/**
	 * Both methods change the soft input mode of the activity window, not the dialog window.
	 */
	public void showKeyboard() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	public void hideKeyboard() {
		getWindow().setSoftInputMode(
	            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	public void hideDialog() {
		// Only the dialog held in the field is closed, and only when it is showing.
		if(dialog!=null && dialog.isShowing())
			dialog.dismiss();
	}
	
	
	/**
	 * The activity itself becomes the listener, so a tap reaches onClick and goes to
	 * showLastScreen.
	 */
	public void setTopBarLeftButtonBack() {
		topBarLeftButton = (ImageView)(rightLayout).findViewById(R.id.topBarLeftBtn);
		topBarLeftButton.setImageDrawable(getResources().getDrawable(R.drawable.button_back));
		topBarLeftButton.setOnClickListener(this);
		topBarLeftButton.setVisibility(View.VISIBLE);
	}
	public void setTopBarLeftButtonSlide() {
		// Syncs the menu highlight with selectedMenu. The listener set here opens or closes the
		// menu instead of going back.
		menuBaseAdapter.setSelect(getSelectedMenu());
		topBarLeftButton = (ImageView)(rightLayout).findViewById(R.id.topBarLeftBtn);
		topBarLeftButton.setOnClickListener(new ClickListenerForScrolling(scrollView,leftLayout));
		topBarLeftButton.setImageDrawable(getResources().getDrawable(R.drawable.top_icon));
		topBarLeftButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Looked up on each call. setRightContent hides both right buttons before each new screen, so
	 * a fragment that needs them must show them itself.
	 */
	public ImageView getTopBarRightButton() {
		return (ImageView)(rightLayout).findViewById(R.id.topBarRightBtn);
	}
	public ImageView getTopBarRightButton2() {
		return (ImageView)(rightLayout).findViewById(R.id.topBarRightBtn2);
	}
	
	/**
	 * Builds the fragment for key and shows it, matching keys ignoring case. Repeating the current
	 * key does nothing, except for the search-dialog tenant key, so every search pick opens its
	 * tenant. toDeleteFromBackStack goes to push: it stays true for top-level screens such as
	 * lists, settings and info, and becomes false for nested screens. An unknown key returns
	 * without touching currentScreen or the stack.
	 */
	public void setRightContent(String key){
		
		boolean sameScreen = false;
		
		// Если заданный экран уже текущий, снова его отображать не нужно
		if(key.equalsIgnoreCase(currentScreen) && !key.equalsIgnoreCase(KEY_LAYOUT_TENANT_FROM_SEARCH_DIALOG)){
			sameScreen = true;
		}
		if(!sameScreen){
			getTopBarRightButton().setVisibility(View.INVISIBLE);
			
			getTopBarRightButton2().setVisibility(View.INVISIBLE);
			
			// Cleared first so an unknown key leaves getCurrnetView returning null.
			fragment = null;
			
			boolean toDeleteFromBackStack = true;
			
			if(KEY_LAYOUT_CATEGORIES_LIST_FROM_MAP_START.equalsIgnoreCase(key)){
				fragment = CategoryViewFragment.newInstance(CategoryViewFragment.KEY_ENTER_CATEGORY_FOR_MAP_START,flagShopsButton);
				toDeleteFromBackStack=false;
			}
			else if (KEY_LAYOUT_CATEGORIES_LIST_FROM_MAP_STOP.equalsIgnoreCase(key)){
				fragment = CategoryViewFragment.newInstance(CategoryViewFragment.KEY_ENTER_CATEGORY_FOR_MAP_STOP,flagShopsButton);
				toDeleteFromBackStack=false;
			}
			else if (KEY_LAYOUT_CATEGORIES_LIST.equalsIgnoreCase(key)){
				fragment = CategoryViewFragment.newInstance(CategoryViewFragment.KEY_OPEN_CATEGORY,flagShopsButton);
			}
			else if (KEY_LAYOUT_TENANT_FROM_SEARCH_DIALOG.equalsIgnoreCase(key)){
				fragment = TenantViewFragment.newInstance(KEY_LAYOUT_TENANT_FROM_SEARCH_DIALOG);
			}
			else if (KEY_LAYOUT_TENANT.equalsIgnoreCase(key)){
				fragment = TenantViewFragment.newInstance(KEY_LAYOUT_TENANT);
				toDeleteFromBackStack=false;
			}
			else if (KEY_LAYOUT_TENANT_PERCENT.equalsIgnoreCase(key)){
				fragment = new TenantPercentViewFragment();
				toDeleteFromBackStack=false;
			}
			else if (KEY_LAYOUT_SUBCATEGORIES_LIST.equalsIgnoreCase(key)){
				// Arguments 0, 1 and 2 match the type values used by showSubCategories.
				fragment = SubcategoryViewFragment.newInstance(0);
				toDeleteFromBackStack=false;
			}
			else if (KEY_LAYOUT_SUBCATEGORIES_LIST_FROM_MAP_START.equalsIgnoreCase(key)){
				fragment = SubcategoryViewFragment.newInstance(1);
				toDeleteFromBackStack=false;
			}
			else if (KEY_LAYOUT_SUBCATEGORIES_LIST_FROM_MAP_STOP.equalsIgnoreCase(key)){
				fragment = SubcategoryViewFragment.newInstance(2);
				toDeleteFromBackStack=false;
			}
			else if (KEY_LAYOUT_TENANTS_LIST.equalsIgnoreCase(key)){
				fragment = new TenantsListViewFragment();
				toDeleteFromBackStack=false;
			}
			
			else if (KEY_LAYOUT_DISCOUNTS_LIST.equalsIgnoreCase(key)){
				fragment = new DiscountsListViewFragment();
			} 
			else if (KEY_LAYOUT_DISCOUNT_INFO.equalsIgnoreCase(key)){
				fragment = new DiscountInfoViewFragment();
				toDeleteFromBackStack=false;
			} 
			else if (KEY_LAYOUT_USEFUL_LIST.equalsIgnoreCase(key)){
				fragment = new UsefulViewFragment();
			}
			else if (KEY_LAYOUT_TABLE_SIZE.equalsIgnoreCase(key)){
				fragment = new TableSizeViewFragment();
				toDeleteFromBackStack=false;
			}
			else if (KEY_LAYOUT_LABELS.equalsIgnoreCase(key)){
				fragment = new LabelsViewFragment();
				toDeleteFromBackStack=false;
			}
			else if (KEY_LAYOUT_PARKING.equalsIgnoreCase(key)){
				fragment = new ParkingViewFragment();
				toDeleteFromBackStack=false;
			}
			else if (KEY_LAYOUT_ENTER_PARKING.equalsIgnoreCase(key)){
				fragment = new EnterParkingViewFragment();
				toDeleteFromBackStack=false;
			}
			else if (KEY_LAYOUT_SUPPLEMENTS.equalsIgnoreCase(key)){
				fragment = new AdditivesViewFragment();
				toDeleteFromBackStack=false;
			}			
			else if (KEY_LAYOUT_CINEMA.equalsIgnoreCase(key)){
				fragment = new CinemaViewFragment();
				toDeleteFromBackStack=false;
			}
			else if (KEY_LAYOUT_MOVIE.equalsIgnoreCase(key)){
				fragment = new MovieViewFragment();
				toDeleteFromBackStack=false;
			}
			else if (KEY_LAYOUT_FAVORITES.equalsIgnoreCase(key)){
				fragment = new FavoriteViewFragment();
				((FavoriteViewFragment)fragment).setShowCategories(flagFavoritButton);
			}
			else if (KEY_LAYOUT_TENANT_LIST.equalsIgnoreCase(key)){
				fragment = new TenantListViewFragment();
				toDeleteFromBackStack=false;
			}
			else if (KEY_LAYOUT_EVENTS_LIST.equalsIgnoreCase(key)){
				fragment = new EventsListViewFragment();
			}
			else if (KEY_LAYOUT_EVENT.equalsIgnoreCase(key)){
				fragment = new EventInfoViewFragment();
				toDeleteFromBackStack=false;
			}
			else if (KEY_LAYOUT_NOTIFICATION.equalsIgnoreCase(key)){
				fragment = new NotificationViewFragment();
				((NotificationViewFragment)fragment).setShowCategories(flagNotificationButton);
			}
			else if (KEY_LAYOUT_NOTIFICATION_SUBCATEGORIES.equalsIgnoreCase(key)){
				fragment = new NotificationSubcategoryViewFragment();
				((NotificationSubcategoryViewFragment)fragment).setShowCategories(flagNotificationButton);
				toDeleteFromBackStack=false;
			}
			else if (KEY_LAYOUT_SHARE_FACEBOOK.equalsIgnoreCase(key)){
				fragment = new ShareViewFragment();
				((ShareViewFragment)fragment).setShare(ShareViewFragment.KEY_FACEBOOK);
				toDeleteFromBackStack=false;
			}
			else if (KEY_LAYOUT_SHARE_VKONTAKTE.equalsIgnoreCase(key)){
				fragment = new ShareViewFragment();
				((ShareViewFragment)fragment).setShare(ShareViewFragment.KEY_VKONTAKTE);
				toDeleteFromBackStack=false;
			}
			else if (KEY_LAYOUT_SHARE_TWITTER.equalsIgnoreCase(key)){
				fragment = new ShareViewFragment();
				((ShareViewFragment)fragment).setShare(ShareViewFragment.KEY_TWITTER);
				toDeleteFromBackStack=false;
			}
			else if (KEY_LAYOUT_SETTINGS.equalsIgnoreCase(key)){
				fragment = new SettingsViewFragment();
			}
			else if (KEY_LAYOUT_INFO.equalsIgnoreCase(key)){
				fragment = new InfoViewFragment();
			}
			else if (KEY_LAYOUT_MAP.equalsIgnoreCase(key)){
				fragment = MapViewLayoutFragment.newInstance(showTenant);
				// currentScreen still holds the previous key here because it is updated only after
				// the fragment is built. For example, arriving from a tenant keeps the map flagged
				// false.
				if(currentScreen.equals(KEY_LAYOUT_DISCOUNT_INFO) || currentScreen.equals(KEY_LAYOUT_TENANT))
					toDeleteFromBackStack=false;
				// One-shot: the mode given to this map is cleared for later map builds.
				showTenant = MapViewLayoutFragment.KEY_SHOW_MAP;
			}
			else if (KEY_LAYOUT_FLOOR_SETTINGS.equals(key)){
				fragment = new FloorSettingsFragment();
				toDeleteFromBackStack=false;
			}
				
			else {
				return;
			}
	
			// On the back path the freshly built fragment is not pushed. pop is called instead, so
			// the stack shows its own lower entry.
			currentScreen = key;
			if(isBack){
				backStack.pop();
			}
			else{
				backStack.push(fragment,toDeleteFromBackStack);
			}
			isBack =false;
		}
	}
	
	/**
	 * Pops directly without updating currentScreen or isBack.
	 */
	public void backStackScreen(){
		backStack.pop();
	}
	/**
	 * May be null after an unknown key. On the back path it is the newly built instance, not the
	 * one in the stack.
	 */
	public BaseFragment getCurrnetView(){
		return fragment;
	}

	/**
	 * The show helpers store the selected item in DataModelProxy before setRightContent, so the
	 * value is in place when the screen is built. They then restore the slide behaviour of the top
	 * button.
	 */
	public void showEvent(Event event){
		DataModelProxy.instance().setCurrentEvent(event);
		setRightContent(KEY_LAYOUT_EVENT);
		setTopBarLeftButtonSlide();
	}
	
	public void showFloorSettings(){
		setRightContent(KEY_LAYOUT_FLOOR_SETTINGS);
		setTopBarLeftButtonSlide();
	}
	
	public void showMovie(Movies mov){
		DataModelProxy.instance().setCurrentMovie(mov);
		setRightContent(KEY_LAYOUT_MOVIE);
		setTopBarLeftButtonSlide();
	}

	
	/**
	 * The search label sits in the menu panel, so a pick from search also closes the menu.
	 */
	public void showTenantFromSearchDialog(int id) {
		DataModelProxy.instance().setCurrentTenantId(id);	
		setRightContent(KEY_LAYOUT_TENANT_FROM_SEARCH_DIALOG);
		setTopBarLeftButtonSlide();
		hideMenu();
	}
	
	/**
	 * Both tenant helpers use KEY_LAYOUT_TENANT. While a tenant screen is current, a second call
	 * stores the new id but does not rebuild the screen.
	 */
	public void showTenantFromTenantslListView(int id) {
		DataModelProxy.instance().setCurrentTenantId(id);
		setRightContent(KEY_LAYOUT_TENANT);
		setTopBarLeftButtonSlide();
	}
	
	public void showTenantFromMapView(int id) {
		DataModelProxy.instance().setCurrentTenantId(id);
		
		setRightContent(KEY_LAYOUT_TENANT);
		setTopBarLeftButtonSlide();
	}
	
	public void showSuperCategories() {
		// Id 0 resets the category list to its top level.
		DataModelProxy.instance().setCurrentSuperCategoryId(0);
		setRightContent(KEY_LAYOUT_CATEGORIES_LIST);
		setTopBarLeftButtonSlide();
	}
	
	/**
	 * type is a screen key passed straight to setRightContent, for example
	 * KEY_LAYOUT_CATEGORIES_LIST_FROM_MAP_START.
	 */
	public void showSuperCategoriesFromMap(String type) {
		DataModelProxy.instance().setCurrentSuperCategoryId(0);
		setRightContent(type);
		setTopBarLeftButtonSlide();
	}
	
	public void showSuperCategoriesFromMapForStartNode() {
		// Marks that the tenant picked next goes back to the map as the start point. It then opens
		// the plain category list.
		DataModelProxy.instance().setReturnTenantToMapAsStartNode(true);
		DataModelProxy.instance().setCurrentSuperCategoryId(0);
		setRightContent(KEY_LAYOUT_CATEGORIES_LIST);
		setTopBarLeftButtonSlide();
	}
	
	public void showDialogCall(final String phone, final String name){
		// Uses a local dialog, separate from the field, so it does not close a dialog opened by
		// showDialog.
		final Dialog dialog = new Dialog(context);
		dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_call);
    	dialog.setCancelable(true);
    	TextView textNumber = (TextView)dialog.findViewById(R.id.textNumber);
    	// The call_number resource is a format string that receives the phone number.
    	textNumber.setText(String.format(getResources().getString(R.string.call_number), phone));
    	
    	
    	LinearLayout btnCall = (LinearLayout)dialog.findViewById(R.id.btnCall);
    	btnCall.setOnClickListener(new OnClickListener() {
			
   			@Override
   			public void onClick(View v) {
   				// The dialog closes before the dial intent starts. Any exception from starting the
   				// call is only logged.
   				dialog.cancel();
   				try {
	   			    Intent call = new Intent(Intent.ACTION_CALL);
				    call.setData(Uri.parse("tel:"+phone));
				    startActivity(call);
   				} catch (Exception e) {
   					Log.e("Call", "Call failed", e);
   				}
   			}
   		});
    	LinearLayout btnSave = (LinearLayout)dialog.findViewById(R.id.btnSave);
    	btnSave.setOnClickListener(new OnClickListener() {
			
   			@Override
   			public void onClick(View v) {
   				dialog.cancel();
   			    // Opens the contact editor with the name and phone filled in. Request code 1 is
   			    // not handled in onActivityResult.
   			    Intent intent = new Intent(Intent.ACTION_INSERT);
   			    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
   			    intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
   			    intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
   			    startActivityForResult(intent, 1);
   			}
   		});
    	
    	dialog.show();
	}
	
	

	public void showDiscount(Promos dis) {
		DataModelProxy.instance().setCurrentDiscount(dis);
		setRightContent(KEY_LAYOUT_DISCOUNT_INFO);
		setTopBarLeftButtonSlide();
	}

	/**
	 * 0 opens the plain list, 1 the list for a map start point, and any other value the list for a
	 * map end point.
	 */
	public void showSubCategories(int catId, int type) {
		DataModelProxy.instance().setCurrentSuperCategoryId(catId);
		if(type==0){
			setRightContent(KEY_LAYOUT_SUBCATEGORIES_LIST);
		}
		else if(type==1){
			setRightContent(KEY_LAYOUT_SUBCATEGORIES_LIST_FROM_MAP_START);
		}
		else{
			setRightContent(KEY_LAYOUT_SUBCATEGORIES_LIST_FROM_MAP_STOP);
		}
		
		setTopBarLeftButtonSlide();
	}
	
	public void showNatificationSubCategories(int catId) {
		DataModelProxy.instance().setCurrentSuperCategoryId(catId);
		setRightContent(KEY_LAYOUT_NOTIFICATION_SUBCATEGORIES);
		setTopBarLeftButtonSlide();
	}
	
	/**
	 * This and showTenantList look alike but use different keys and fragment classes. Both store
	 * the subcategory id first.
	 */
	public void showTenantsList(int subCatId) {
		DataModelProxy.instance().setCurrentSubCategoryId(subCatId);
		setRightContent(KEY_LAYOUT_TENANTS_LIST);
		setTopBarLeftButtonSlide();
	}
	
	public void showTenantList(int subCategoryId) {
		DataModelProxy.instance().setCurrentSubCategoryId(subCategoryId);
		setRightContent(KEY_LAYOUT_TENANT_LIST);
		setTopBarLeftButtonSlide();
	}
	
	/**
	 * These helpers only switch screens; the screens read any data they need themselves.
	 */
	public void showTableSize() {
		setRightContent(KEY_LAYOUT_TABLE_SIZE);
		setTopBarLeftButtonSlide();
	}
	public void showLabels() {
		setRightContent(KEY_LAYOUT_LABELS);
		setTopBarLeftButtonSlide();
	}
	
	public void showAdditives() {
		setRightContent(KEY_LAYOUT_SUPPLEMENTS);
		setTopBarLeftButtonSlide();
	}
	
	public void showCinema() {
		setRightContent(KEY_LAYOUT_CINEMA);
		setTopBarLeftButtonSlide();
	}
	
	public void showParking() {
		setRightContent(KEY_LAYOUT_PARKING);
		setTopBarLeftButtonSlide();
	}
	
	public void showEnterParking() {
		setRightContent(KEY_LAYOUT_ENTER_PARKING);
		setTopBarLeftButtonSlide();
	}
	
	public void showMap() {
		// Selecting the map row first keeps the menu highlight right when the map is opened from
		// code.
		setSelectedMenu(KEY_MAP);
		setRightContent(KEY_LAYOUT_MAP);
		setTopBarLeftButtonSlide();
	}
	
	
	/**
	 * Opens an external map app rather than a screen in this activity. With a last known fix and
	 * myLocation true, it opens directions from the current position to fixed coordinates. With no
	 * enabled provider, no fix, or myLocation false, it opens a geo URI that marks the same
	 * coordinates, labelled by a string resource.
	 */
	public void showMap(boolean myLocation) {
		// Получение location manager
		 locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		    
		 // critera object
		 Criteria criteria = createCoarseCriteria();
		 // With enabledOnly set to true, the result is null when no matching provider is enabled,
		 // which skips straight to the geo intent.
		 String provider = locationManager.getBestProvider(criteria, true);
		 
		 if(provider!=null){
		 // get best provider
		 LocationProvider locationProvider = locationManager.getProvider(provider);
		 Location mostRecentLocation = locationManager.getLastKnownLocation(locationProvider.getName());
		 if(mostRecentLocation!=null){
		    double latitude = mostRecentLocation.getLatitude();
		    double longitude = mostRecentLocation.getLongitude();
		    if(myLocation){
			    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&hl=ru&saddr="+ latitude+","+longitude+"&daddr=55.822020,37.496810&ie=UTF8&om=0&output=kml"));
			    startActivity(mapIntent);
			    // Returning here keeps the geo intent below from also starting.
			    return;
		    }
		    
		 }
		 }
		 
		 Intent mapIntent = new Intent(
			     android.content.Intent.ACTION_VIEW,
			     Uri.parse("geo:0,0?q=55.822020,37.496810 (" + getResources().getString(R.string.metropolis) + ")"));
			        startActivity(mapIntent);
	}
	
	
	/**
	 * If any stack entry is the favorites screen, the stack is cleared and favorites is built as
	 * the new only entry. Otherwise nothing happens.
	 */
	public void startTenantFromFavorite() {
		for(int i=0; i<backStack.size(); i++){
			if(backStack.get(i) instanceof FavoriteViewFragment){
				backStack.clear();
				setRightContent(KEY_LAYOUT_FAVORITES);
				setTopBarLeftButtonSlide();
				break;
			}
		}
	}
	
	public void showLastScreen() {
		// Goes back one screen by rebuilding the entry below the top through its show helper, with
		// isBack set so setRightContent pops instead of pushing. With one entry or none it does
		// nothing. Where the helper could match currentScreen, currentScreen is first set to empty
		// so the rebuild is not skipped.
		if(!FragmentBackStack.isAnimationInProgress()){
			
			if (backStack.size() > 1) {
				isBack = true;
				// The entry under the current screen. For example, with size 3 this reads index 1.
				String key = backStack.get(backStack.size() - 2).KEY;
				if (KEY_LAYOUT_CATEGORIES_LIST.equalsIgnoreCase(key))
					showSuperCategories();
				else if (KEY_LAYOUT_CATEGORIES_LIST_FROM_MAP_START.equalsIgnoreCase(key))
					showSuperCategoriesFromMap(KEY_LAYOUT_CATEGORIES_LIST_FROM_MAP_START);
				else if (KEY_LAYOUT_CATEGORIES_LIST_FROM_MAP_STOP.equalsIgnoreCase(key))
					showSuperCategoriesFromMap(KEY_LAYOUT_CATEGORIES_LIST_FROM_MAP_STOP);

				else if (KEY_LAYOUT_SUBCATEGORIES_LIST.equalsIgnoreCase(key))
					showSubCategories(DataModelProxy.instance().getCurrentSuperCategoryId(), 0);
				else if (KEY_LAYOUT_SUBCATEGORIES_LIST_FROM_MAP_START.equalsIgnoreCase(key))
					showSubCategories(DataModelProxy.instance().getCurrentSuperCategoryId(), 1);
				else if (KEY_LAYOUT_SUBCATEGORIES_LIST_FROM_MAP_STOP.equalsIgnoreCase(key))
					showSubCategories(DataModelProxy.instance().getCurrentSuperCategoryId(), 2);
				else if (KEY_LAYOUT_TENANTS_LIST.equalsIgnoreCase(key))
					showTenantsList(DataModelProxy.instance().getCurrentSubCategoryId());
				else if (KEY_LAYOUT_DISCOUNTS_LIST.equalsIgnoreCase(key)){
					setRightContent(KEY_LAYOUT_DISCOUNTS_LIST);
					setTopBarLeftButtonSlide();
				}
				else if (KEY_LAYOUT_MAP.equalsIgnoreCase(key)){
					currentScreen = "";
					setRightContent(KEY_LAYOUT_MAP);
					setTopBarLeftButtonSlide();
				}
				else if (KEY_LAYOUT_DISCOUNT_INFO.equalsIgnoreCase(key))
					showDiscount(DataModelProxy.instance().getCurrentDiscount());
				else if (KEY_LAYOUT_USEFUL_LIST.equalsIgnoreCase(key)){
					currentScreen = "";
					setRightContent(KEY_LAYOUT_USEFUL_LIST);
					setTopBarLeftButtonSlide();
				}
				else if (KEY_LAYOUT_CINEMA.equalsIgnoreCase(key))
					showCinema();
				else if (KEY_LAYOUT_PARKING.equalsIgnoreCase(key))
					showParking();
				else if (KEY_LAYOUT_FAVORITES.equalsIgnoreCase(key)){
					currentScreen = "";
					setRightContent(KEY_LAYOUT_FAVORITES);
					setTopBarLeftButtonSlide();
				}
				else if (KEY_LAYOUT_TENANT_LIST.equalsIgnoreCase(key))
					showTenantList(DataModelProxy.instance().getCurrentSubCategoryId());
				else if (KEY_LAYOUT_EVENTS_LIST.equalsIgnoreCase(key)){
					currentScreen = "";
					setRightContent(KEY_LAYOUT_EVENTS_LIST);
					setTopBarLeftButtonSlide();
				}
				else if (KEY_LAYOUT_NOTIFICATION.equalsIgnoreCase(key)){
					currentScreen = "";
					setRightContent(KEY_LAYOUT_NOTIFICATION);
					setTopBarLeftButtonSlide();
				}
				else if (KEY_LAYOUT_TENANT.equalsIgnoreCase(key))
					showTenantFromTenantslListView(DataModelProxy.instance().getCurrentTenantId());
				else if (KEY_LAYOUT_TENANT_FROM_SEARCH_DIALOG.equalsIgnoreCase(key))
					showSuperCategories();
				else if (KEY_LAYOUT_DISCOUNT_INFO.equalsIgnoreCase(key))
					showDiscount(DataModelProxy.instance().getCurrentDiscount());
				else if (KEY_LAYOUT_EVENT.equalsIgnoreCase(key))
					showEvent(DataModelProxy.instance().getCurrentEvent());
				else {
					// Any other screen, such as settings, is shown again as it was.
					currentScreen = "";
					setRightContent(key);
					setTopBarLeftButtonSlide();
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed AnimationInProgress =" +FragmentBackStack.isAnimationInProgress() );

		if(!FragmentBackStack.isAnimationInProgress() ){
				if(menuOut){
					super.onBackPressed();
				}
				else if (backStack.size() > 1)
					showLastScreen();
				else if (backStack.size() > 0
						&& KEY_LAYOUT_TENANT_FROM_SEARCH_DIALOG.equalsIgnoreCase(backStack.get(backStack.size()-1).KEY))
					showSuperCategories();
				else  if(menuOut)
					super.onBackPressed();
				else{
					showMenu();
				}
		}
	}
	
	/**
	 * Posts the toast to the UI thread, so it can be called from any thread.
	 */
	public void showMessageShare(final String message){
		runOnUiThread(new Runnable() {
		    public void run() {
		    	Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		    }
		});
	}
	
	/**
	 * For each non-empty change, the first character is upper-cased and the text is sent as
	 * keywords to the database tenant query. For example, "cafe" is searched as "Cafe". A null
	 * result leaves the adapter as it is. Empty text hides the clear icon and shows an empty list.
	 */
	TextWatcher watcher = new TextWatcher() {		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(s.length() > 0){
				textClear.setVisibility(View.VISIBLE);
				
				Tenants param = new Tenants();
				String upCase="";
				try {
					upCase = ""+textSearch.getText().toString().charAt(0);
					upCase = upCase.toUpperCase() + textSearch.getText().toString().substring(1);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
				param.setKeywords(upCase); 
				List<Tenants> list = DatabaseCommunication.getInstance(context).getTenantList(param);
				
				if(list!=null){
					if(list.size()==0){
						// The not-found toast is shown once per run of empty results, and any
						// non-empty result re-arms it.
						if(!flagFindError){
							Toast.makeText(context, getResources().getString(R.string.not_found), Toast.LENGTH_LONG).show();
							flagFindError=true;
						}
					}
					else{
						flagFindError=false;
					}
					
					adapterSearch.setItems(list);
					adapterSearch.notifyDataSetInvalidated();
				}
			} else{
				textClear.setVisibility(View.GONE);
				List<Tenants> list = new ArrayList<Tenants>();
				
				adapterSearch.setItems(list);
				adapterSearch.notifyDataSetInvalidated();
			}
		}	
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}		
		public void afterTextChanged(Editable s) {}
	};

	
	@Override
	public void onClick(View v) {
		if(!FragmentBackStack.isAnimationInProgress() ){
			if (v == search) {
				showDialog(this,DIALOG_SEARCH_TENANTS);
			
			} else if (v == topBarLeftButton) {
				showLastScreen();
				// Any exception from hiding the keyboard is swallowed so the back step still
				// completes.
				try {
					hideKeyboard();
				} catch ( Exception e ) {
				}
			} 
		}
	}
	
	/**
	 * Width comes from onCreate, while height is read from the display on each call.
	 */
	public int getDisplayWidth(){
		return displayWidth;
	}
	
	public int getDisplayHeight(){
		Display display = getWindowManager().getDefaultDisplay();
		return display.getHeight();
	}
	
	/**
	 * These flags are read only when setRightContent builds a screen, so they must be set before
	 * navigating.
	 */
	public void setFlagShopsButton(boolean flagShopsButton)
	{
	this.flagShopsButton = flagShopsButton;
	}
	
	public boolean isFlagShopsButton()
	{
	return flagShopsButton;
	}
	
	public void setFlagFavoritButton(boolean flagFavoritButton)
	{
	this.flagFavoritButton = flagFavoritButton;
	}
	
	public boolean isFlagFavoritButton()
	{
	return flagFavoritButton;
	}
	
	public void setFlagNotificationButton(boolean flagNotificationButton)
	{
	this.flagNotificationButton = flagNotificationButton;
	}
	
	public boolean isFlagNotificationButton()
	{
	return flagNotificationButton;
	}
	
	
	/**
	 * Written by showMenu and hideMenu and read by the scrolling listener and onBackPressed.
	 */
	public void setMenuOut(boolean menuOut)
	{
	this.menuOut = menuOut;
	}
	
	public boolean isMenuOut()
	{
	return menuOut;
	}
	
	public void hideKeyboardWhenShowMenu(){
		// Acts only when the root layout reports the keyboard open. getCurrentFocus can return
		// null, and the resulting exception is swallowed before the window mode is set to hidden
		// anyway.
		if(!relativeKeyboard.isKeyboardClosed())
		{
			// Точно закрываем клаву
			try {
				InputMethodManager inputManager = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				inputManager.hideSoftInputFromWindow(this
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch ( Exception e ) {
			}
			hideKeyboard();
		}
	}
	
	public void showMenu(){
		// The adapter is redrawn so the highlight is current. Scrolling to offset 0 brings the
		// menu panel into view.
		menuBaseAdapter.notifyDataSetInvalidated();
		setChangeScrollMenu(2);
		setMenuOut(true);
		scrollView.smoothScrollTo(0, 0);
		menu.setVisibility(View.VISIBLE);
		menuSplash.setVisibility(View.GONE);
	}
	
	public void hideMenu(){
		// Scrolls right by the menu panel's measured width so the content fills the screen. The
		// width is 0 before the first layout pass, which would scroll to 0. The scroll-state value
		// is 1 while the scroll starts and 0 right after.
		setChangeScrollMenu(1);
		int widthToScroll = leftLayout.getMeasuredWidth();
		setMenuOut(false);
		scrollView.smoothScrollTo(widthToScroll, 0);
		MenuActivity.instance().setChangeScrollMenu(0);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Both share proxies have resetInstance called on every pause.
		TweeterProxy.resetInstance();
		FacebookProxy.resetInstance();
	}

	
	/**
	 * Click handler for the slide-styled top button: it makes the menu view visible and then
	 * closes the menu if open, or closes the keyboard and opens the menu.
	 */
	public class ClickListenerForScrolling implements OnClickListener {
		HorizontalScrollView scrollView;
		View menu;
		
		public ClickListenerForScrolling(HorizontalScrollView scrollView, View menu) {
			super();
			this.scrollView = scrollView;
			this.menu = menu;
		}	
		
		@Override
		public void onClick(View v) {
			menu.setVisibility(View.VISIBLE);
			if(isMenuOut()){
				hideMenu();
			}
			else
			{
				hideKeyboardWhenShowMenu();
				showMenu();
			}
		}
	}
	
	public void setSelectedMenu(int selectedMenu) {
		this.selectedMenu = selectedMenu;
	}

	public int getSelectedMenu() {
		return selectedMenu;
	}
	
	public void setVkontakteProxy(VkontakteProxy vkontakteProxy) {
		this.vkontakteProxy = vkontakteProxy;
	}

	public VkontakteProxy getVkontakteProxy() {
		return vkontakteProxy;
	}

	/**
	 * Read only by the next map build, which then resets it.
	 */
	public void setShowTenant(int showTenant) {
		this.showTenant = showTenant;
	}
	public FragmentBackStack getBackStack() {
		return backStack;
	}

	public void setBackStack(FragmentBackStack backStack) {
		this.backStack = backStack;
	}
	
	@Override
	protected void onSaveInstanceState (Bundle outState) {
		// Adds a fixed key and value to the saved state before the superclass stores its own.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	/**
	 * Scroll state written as 2 by showMenu and as 1 then 0 by hideMenu, and read through
	 * getChangeScrollMenu.
	 */
	private int changeScrollMenu=1;
	public void setChangeScrollMenu(int changeScrollMenu) {
		this.changeScrollMenu = changeScrollMenu;
	}

	public int getChangeScrollMenu() {
		return changeScrollMenu;
	}
}
