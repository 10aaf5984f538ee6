/*
 * Drives a three-floor indoor map screen where the user picks a route start tenant and end tenant
 * and searches tenants to locate them. onCreateView inflates the layout and initContent wires the
 * floor tabs, the start/stop fields, the top-bar buttons and the map-balloon listeners, then picks
 * the first floor shown. The chosen start and end tenants live in the DataModelProxy singleton;
 * refreshPathTenants reads them back, places start and end nodes and the balloon on the MapView,
 * switches floors and asks the map to calculate the path. Two full-screen dialogs, one with
 * start/stop fields and one with a floor-filtered search, share the dialog, adapterSearch and the
 * two search flags, so only one should be open at a time.
 */
package metropolis.packname.views.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import metropolis.packname.MenuActivity;
import metropolis.packname.R;
import metropolis.packname.core.DatabaseCommunication;
import metropolis.packname.data.Tenants;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.proxy.ResponseListener;
import metropolis.packname.util.Utils;
import metropolis.packname.views.MapView;
import metropolis.packname.views.adapters.TenantsSearchAdapter;
import metropolis.packname.views.svgsupport.Point;
import metropolis.packname.views.svgsupport.Shape;

/**
 * Also serves as the click listener for the three floor tabs and the two top-bar buttons, which
 * onClick tells apart by view id.
 */
public class MapViewLayoutFragment extends BaseFragment implements OnClickListener {
    public static final String TAG = MapViewLayoutFragment.class.getSimpleName();

    /**
     * Values for the "type" argument read by getType: KEY_SHOW_TENANT and
     * KEY_SHOW_TENANT_WITH_BUTTON differ only in whether the map balloon shows its button, and
     * KEY_SHOW_MAP removes the balloon and sets map level 1.
     */
    public static final int KEY_SHOW_MAP = 0;
    public static final int KEY_SHOW_TENANT = 1;
    public static final int KEY_SHOW_TENANT_WITH_BUTTON = 2;

    /**
     * Floor the map currently shows; only setFloor and the showFloorN methods write it, and
     * refreshPathTenants and the nearest-tenant listener compare against it to decide whether to
     * switch floors.
     */
    public int floorSelected = 1;
    /**
     * Floor of the current start tenant, or -1 when there is none; set by refreshPathTenants
     * together with stopSelectFloor and used there to pick which floor to show.
     */
    private int startSelectFloor = -1;
    private int stopSelectFloor = -1;

    /**
     * Blocks re-entry into the catalog buttons and the two dialog-opening methods; each of them
     * sets it on entry and clears it again before returning.
     */
    private boolean actionInProgress = false;

    protected LinearLayout floor1, floor2, floor3;
    protected View arrow1, arrow2, arrow3;
    protected MapView map;
    private ImageView textClear, startClear, stopClear;
    private TextView startTenantText, stopTenantText;
    private EditText floorSearchText, startSearchTenant, stopSearchTenant;
    private TenantsSearchAdapter adapterSearch;
    private ImageView startTenantButtonCatalogSearch, stopTenantButtonCatalogSearch;

    /**
     * Floor arrows inside the search dialog, rebuilt each time showDialogSearchTenantOnMap runs
     * and toggled by showArrowfloor.
     */
    private View arrowFloor1, arrowFloor2, arrowFloor3;
    /**
     * Backgrounds of the enter-way dialog and the search dialog; they turn white while results are
     * listed and go back to R.color.dialogBg when the list is empty or cleared.
     */
    private LinearLayout dialogBgEnterWayOnMap, dialogBgSearchTenantOnMap;

    /**
     * True after clearAdapterSearch and false once a start/stop search finds results; with
     * flagFindError it decides whether touching the enter-way list dismisses the dialog.
     */
    private boolean flagClearAdapter;
    /**
     * True when the last search found nothing; it starts true and also limits the "not found"
     * toast to the first empty result after a successful search.
     */
    private boolean flagFindError = true;
    /**
     * The dialog currently open; each dialog-opening method replaces it, and the listeners inside
     * both dialogs dismiss whatever this field holds at the time they run.
     */
    private Dialog dialog;

    /**
     * Floor filter of the search dialog, passed to the tenant query as its id; set by
     * showArrowfloor.
     */
    private int floorSelectedDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // KEY is inherited from BaseFragment and is assigned before the views are built.
        KEY = "KEY_LAYOUT_MAP";
        View v = inflater.inflate(R.layout.map, container, false);
        // initContent needs the inflated view and also reconfigures MenuActivity's top-bar buttons
        // for this screen.
        initContent(v);
        return v;
    }

    /**
     * Needs the arguments bundle set, as newInstance does; with no "type" key the screen behaves
     * as KEY_SHOW_MAP.
     */
    public int getType() {
        return getArguments().getInt("type", KEY_SHOW_MAP);
    }

    /**
     * Stores the display type in the arguments bundle so getType can read it whenever it is
     * needed.
     */
    public static MapViewLayoutFragment newInstance(int type) {
        MapViewLayoutFragment fragment = new MapViewLayoutFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Order matters: the map and both start/stop views must be found before
     * refreshPathTenants(false) runs, and the closing setFloor call comes last, so it decides the
     * floor shown even if refreshPathTenants switched floors earlier.
     */
    private void initContent(View v) {
        
    	floor1 = (LinearLayout) v.findViewById(R.id.floor1);
        arrow1 = v.findViewById(R.id.arrow_floor1);
        floor1.setOnClickListener(this);

        floor2 = (LinearLayout) v.findViewById(R.id.floor2);
        arrow2 = v.findViewById(R.id.arrow_floor2);
        floor2.setOnClickListener(this);

        floor3 = (LinearLayout) v.findViewById(R.id.floor3);
        arrow3 = v.findViewById(R.id.arrow_floor3);
        floor3.setOnClickListener(this);
        
        startTenantText = (TextView) v.findViewById(R.id.startTenant);
        // Tapping either route field opens the enter-way dialog with that field focused.
        startTenantText.setOnClickListener(new OnClickListener() {
        	@Override
			public void onClick(View v) {
        		
        		showDialogEnterWayOnMap(true);
				
			}
		});
        stopTenantText = (TextView) v.findViewById(R.id.stopTenant);
        stopTenantText.setOnClickListener(new OnClickListener() {
        	@Override
			public void onClick(View v) {
        		
        		showDialogEnterWayOnMap(false);
				
			}
		});

        map = (MapView) v.findViewById(R.id.map);
        // Gives the map a reference back to this fragment.
        map.setMapViewFragment(this);
        
        startTenantButtonCatalogSearch = (ImageView) v.findViewById(R.id.startTenantButton);
        // Works as a toggle: with a start tenant shown it clears the start and recalculates the
        // path; otherwise it flags that the next tenant picked from the categories screen should
        // come back as the start node and opens that screen.
        startTenantButtonCatalogSearch.setOnClickListener(new OnClickListener() {
        	@Override
			public void onClick(View v) {

        		if (!actionInProgress) {
        			actionInProgress = true;
        			MenuActivity.instance().hideDialog();
        	        MenuActivity.instance().showDialog(getActivity(), MenuActivity.DIALOG_SPINNING_WHEEL);
        			// During a back-stack animation the click does nothing except briefly show and
        			// hide the spinner.
        			if (FragmentBackStack.isAnimationInProgress()) {
        				MenuActivity.instance().hideDialog();
        				actionInProgress = false;
        			} else {

        				if (startTenantText.getText().length()>0) {
        					DataModelProxy.instance().setCurrentTenantStart(null);
        					// Passing true makes refreshPathTenants remove the balloon and
        					// recalculate the path whatever the floors are.
        					refreshPathTenants(true);
        				} else {
        					DataModelProxy.instance().setReturnTenantToMapAsStartNode(true);
        					MenuActivity.instance().showSuperCategoriesFromMap("KEY_LAYOUT_CATEGORIES_LIST_FROM_MAP_START");
        				}
        				MenuActivity.instance().hideDialog();
        				actionInProgress= false;
        			}
        		}
				
			}
		});
        stopTenantButtonCatalogSearch = (ImageView) v.findViewById(R.id.stopTenantButton);
        // Mirror of the start button for the end tenant, using the stop setters and the "STOP"
        // categories key.
        stopTenantButtonCatalogSearch.setOnClickListener(new OnClickListener() {
        	@Override
			public void onClick(View v) {
        		
        		if (!actionInProgress) {
        			actionInProgress = true;
        			MenuActivity.instance().hideDialog();
        	        MenuActivity.instance().showDialog(getActivity(), MenuActivity.DIALOG_SPINNING_WHEEL);
        			if (FragmentBackStack.isAnimationInProgress()) {
        				MenuActivity.instance().hideDialog();
        				actionInProgress = false;
        			} else {
        				
        				if (stopTenantText.getText().length() > 0) {
        					DataModelProxy.instance().setCurrentTenantStop(null);
        					refreshPathTenants(true);
        				} else {
        					DataModelProxy.instance().setReturnTenantToMapAsEndNode(true);
        					MenuActivity.instance().showSuperCategoriesFromMap("KEY_LAYOUT_CATEGORIES_LIST_FROM_MAP_STOP");
        				}
        				MenuActivity.instance().hideDialog();
        				actionInProgress= false;
        			}
        		}
				
			}
		});
        // Restores any start and end tenants already held in DataModelProxy, for example after
        // returning from the categories screen.
        refreshPathTenants(false);
        
        // Both top-bar buttons belong to MenuActivity and are shown and routed to this fragment's
        // onClick, matched by topBarRightBtn and topBarRightBtn2.
        ImageView rightButton = MenuActivity.instance().getTopBarRightButton();
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        
        ImageView filterButton = MenuActivity.instance().getTopBarRightButton2();
        filterButton.setVisibility(View.VISIBLE);
        filterButton.setOnClickListener(this);
        
        // Runs when the map balloon offers its tenant as the start: the tenant is stored, its
        // title and the clear icon are shown, and refreshPathTenants(true) removes the balloon and
        // recalculates the path.
        DataModelProxy.instance().setBalloonStartListener(new ResponseListener<Tenants>() {
            @Override
            public void responseOk(Tenants response) {
                if (response!=null) {
                	
            		DataModelProxy.instance().setCurrentTenantStart(response);
                	
            		startTenantText.setText(response.getTitle());
            		startTenantButtonCatalogSearch.setImageDrawable(getResources().getDrawable(R.drawable.icon_clear));
                	refreshPathTenants(true);
                    map.setCurrentShowBatton(false);
                }
            }
            @Override
            public void responseFail(String error) {

            }
        });
        
        // With a start already set, refreshPathTenants(false) may switch floors. For example,
        // start on floor 2 while floor 1 is shown gives startSelectFloor 2, which differs from 1,
        // so the balloon is hidden and setFloor(2) runs. With no start, true forces a
        // recalculation instead.
        DataModelProxy.instance().setBalloonStopListener(new ResponseListener<Tenants>() {
            @Override
            public void responseOk(Tenants response) {
                if (response!=null) {
                	
                	DataModelProxy.instance().setCurrentTenantStop(response);
                	stopTenantButtonCatalogSearch.setImageDrawable(getResources().getDrawable(R.drawable.icon_clear));
            		
                	stopTenantText.setText(response.getTitle());
            		if (DataModelProxy.instance().getCurrentTenantStart()!=null) {
            			refreshPathTenants(false);
            		} else
            			refreshPathTenants(true);
                    map.setCurrentShowBatton(false);
                }
            }
            @Override
            public void responseFail(String error) {

            }
        });
        
        // getType is read once per branch; any value other than the two tenant types falls to the
        // plain-map setup.
        if (getType() == KEY_SHOW_TENANT) {
            map.setShowTenant(true);
            map.setCurrentShowBatton(false);
        } else if (getType() == KEY_SHOW_TENANT_WITH_BUTTON) {
            map.setShowTenant(true);
            map.setCurrentShowBatton(true);
        } else {
            map.removeBallon();
            map.setCurrentLevel(1);
        }
        
        // The floor comes from the current tenant's location, encoded into a shape id and resolved
        // by MapView; with no current tenant, floor 1 is shown.
        if (DataModelProxy.instance().getCurrentTenantLocation()!=null) {
        	String id = Utils.encodeShapeId(String.valueOf(DataModelProxy
    				.instance().getCurrentTenantLocation()));
    		Log.d(TAG, "Encoded shape id = " + id);
        	setFloor(MapView.getFloorFromShape(id));
        } else
        	setFloor(1);

    }
    
    /**
     * Calls the map before storing floorSelected; any value other than 1, 2 or 3 is still passed
     * to the map and stored, but hides all three arrows.
     */
    public void setFloor(int floorSelected)
    {

		map.setFloor(floorSelected);
		this.floorSelected = floorSelected;
    	
    	switch (floorSelected) {
		case 1:
			

			arrow1.setVisibility(View.VISIBLE);
			arrow2.setVisibility(View.INVISIBLE);
			arrow3.setVisibility(View.INVISIBLE);
			break;

		case 2:

			arrow1.setVisibility(View.INVISIBLE);
			arrow2.setVisibility(View.VISIBLE);
			arrow3.setVisibility(View.INVISIBLE);
			break;

		case 3:

			arrow1.setVisibility(View.INVISIBLE);
			arrow2.setVisibility(View.INVISIBLE);
			arrow3.setVisibility(View.VISIBLE);
			break;

		default:
			arrow1.setVisibility(View.INVISIBLE);
			arrow2.setVisibility(View.INVISIBLE);
			arrow3.setVisibility(View.INVISIBLE);
			break;
		}
    }

    /**
     * Same arrows as setFloor(1), but floorSelected is stored before map.setFloor is called,
     * whereas setFloor calls the map first.
     */
    private void showFloor1() {
        this.floorSelected = 1;
    	map.setFloor(this.floorSelected);

        arrow1.setVisibility(View.VISIBLE);
        arrow2.setVisibility(View.INVISIBLE);
        arrow3.setVisibility(View.INVISIBLE);
    }

    /**
     * Floor 2 counterpart of showFloor1, with the same store-then-map order.
     */
    private void showFloor2() {
    	
        this.floorSelected = 2;
    	map.setFloor(this.floorSelected);

        arrow1.setVisibility(View.INVISIBLE);
        arrow2.setVisibility(View.VISIBLE);
        arrow3.setVisibility(View.INVISIBLE);
    }

    /**
     * Floor 3 counterpart of showFloor1, with the same store-then-map order.
     */
    private void showFloor3() {
    	this.floorSelected = 3;
        map.setFloor(this.floorSelected);

        arrow1.setVisibility(View.INVISIBLE);
        arrow2.setVisibility(View.INVISIBLE);
        arrow3.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Every click here is ignored while a back-stack animation runs.
        if (FragmentBackStack.isAnimationInProgress()) {
            return;
        }

        switch (v.getId()) {
            case R.id.floor1:
                // Switching floors by tab first removes the balloon so it does not stay over a
                // shape from another floor.
                map.removeBallon();
                showFloor1();
                break;

            case R.id.floor2:
                map.removeBallon();
                showFloor2();
                break;

            case R.id.floor3:
                map.removeBallon();
                showFloor3();
                break;
            case R.id.topBarRightBtn2:
            	MenuActivity.instance().showFloorSettings();
            	break;
            case R.id.topBarRightBtn:
            	
                // The listener removes itself on its first non-null answer, so each press of the
                // button handles one selection.
                DataModelProxy.instance().setMapNearestFieldDialogListener(new ResponseListener<Tenants>() {
                    @Override
                    public void responseOk(Tenants response) {
                    	if (response!=null) {
                    		DataModelProxy.instance().setMapNearestFieldDialogListener(null);
                    	
                    		String id = Utils.encodeShapeId(String.valueOf(response
    	    				.getLocation()));
                    		MenuActivity.instance().hideKeyboard();
                    		// Closes the search dialog before the map is updated.
                    		dialog.dismiss();
                    		Log.d(TAG, "Encoded shape id = " + id);
    	                    Shape shape = map.getShapeByIdOnEveryFloor(id);
    	                    // A location that no floor has a shape for leaves the map as it is.
    	                    if (shape == null) {
    	                    	return;
    	                    }
    	                    // The floor is the first character of the location read as a digit, so
    	                    // a location starting "3" gives floor 3; a location not starting with
    	                    // a digit makes parseInt throw.
    	                    int floor = Integer.parseInt(String.valueOf(response.getLocation().charAt(0)));
    	                    
    	                    // The centroid is scaled into screen units by the zoom level; a
    	                    // centroid of (100, 40) at zoom 2 becomes the clicked point (200, 80).
    	                    Point clickedPoint = shape.getCentroid();
    	                    clickedPoint.setX(clickedPoint.getX()
    	                            * map.getZoomLevel());
    	                    clickedPoint.setY(clickedPoint.getY()
    	                            * map.getZoomLevel());

    	                    map.setBalloon(shape);
    	                    map.setClickedPoint(clickedPoint);

    	                    map.setClickedShape(shape);
    	                    
    	                    map.setCurrentShowBatton(false);
    	                    
    	    				// On another floor the balloon is hidden and that floor is shown; a
    	    				// floor outside 1 to 3 changes nothing. On the current floor the
    	    				// balloon is shown at once.
    	    				if (floorSelected!=floor)
    	    				switch (floor) {
    	    					case 1:
    	    		                map.hideBallon();
    	    						showFloor1();
    	    						break;
    	    
    	    					case 2:
    	    		                map.hideBallon();
    	    						showFloor2();
    	    						break;
    	    
    	    					case 3:
    	    		                map.hideBallon();
    	    						showFloor3();
    	    						break;
    	    
    	    					default:
    	    						break;
    	    				} else
    	    					map.showBallon(false);
                    	}
                    }

                    @Override
                    public void responseFail(String error) {

                    }
                });
            	// DIALOG_SEARCH_TENANTS_FROM_MAP_NEAREST makes the adapter answer the nearest-tenant listener set above.
            	showDialogSearchTenantOnMap(MenuActivity.DIALOG_SEARCH_TENANTS_FROM_MAP_NEAREST, floorSelected);
                break;
        }
    }
    
    /**
     * Typing in the start field runs a search and makes the side icon clear the start node;
     * emptying it turns the icon back into the categories selector, dims the background and
     * empties the list. Exceptions are only logged.
     */
    TextWatcher watcherMapSearchStart = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
    			
				if (s.length()>0) {
					
					invalidateAdapterSearch(startSearchTenant);
					
					startClear.setOnClickListener(new StartNodeTextCleanerOnClickListener());
					startClear.setImageDrawable(getResources().getDrawable(R.drawable.icon_clear));
				} else {
					startClear.setOnClickListener(new StartNodeSelectorOnClickListener());
					startClear.setImageDrawable(getResources().getDrawable(R.drawable.button_choose_way));

                    dialogBgEnterWayOnMap.setBackgroundColor(getResources().getColor(R.color.dialogBg));

					clearAdapterSearch();
				}
				
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
    
    /**
     * Same as the start watcher for the stop field; an exception here also hides MenuActivity's
     * spinner.
     */
    TextWatcher watcherMapSearchStop = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try{

				if (s.length()>0) {
					
					invalidateAdapterSearch(stopSearchTenant);
					
					stopClear.setOnClickListener(new EndNodeTextCleanerOnClickListener());
					stopClear.setImageDrawable(getResources().getDrawable(R.drawable.icon_clear));
				} else {
					stopClear.setOnClickListener(new EndNodeSelectorOnClickListener());
					stopClear.setImageDrawable(getResources().getDrawable(R.drawable.button_choose_way));

                    dialogBgEnterWayOnMap.setBackgroundColor(getResources().getColor(R.color.dialogBg));

					clearAdapterSearch();
				}
			}catch (Exception e) {
    			Log.e(TAG, e.getMessage(), e);
				MenuActivity.instance().hideDialog();
    		}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
    
	/**
	 * Builds a new full-screen translucent dialog each time and sets up both fields. The start
	 * watcher is attached only after initEditTextStart, so the title prefilled there does not
	 * start a search.
	 */
	public void showDialogEnterWayOnMap(final boolean startHasFocus) 
	{
		if (!actionInProgress) {
			actionInProgress = true;
			dialog = new Dialog(getActivity(),
					android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.dialog_enter_way_on_map);
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

            dialogBgEnterWayOnMap = (LinearLayout) dialog.findViewById(R.id.dialogBg);
			
			// Dismissal from any path hides the keyboard and the spinner.
			dialog.setOnDismissListener(new OnDismissListener() {
	
				@Override
				public void onDismiss(DialogInterface dialog) {
					MenuActivity.instance().hideKeyboard();
					MenuActivity.instance().hideDialog();
				}
			});
	
			ListView listSearch = (ListView) dialog.findViewById(R.id.list_search);
			// A touch on the list closes the dialog when the last search found nothing or the list
			// was just cleared; returning false lets the list still handle the touch.
			listSearch.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    if (flagFindError || flagClearAdapter) {
                        MenuActivity.instance().hideKeyboard();
                        dialog.dismiss();
                    }

                    return false;
                }
            });
	
			adapterSearch = new TenantsSearchAdapter(getActivity(), TenantsSearchAdapter.KEY_TEXT_COLOR_BLACK, 10000);
			listSearch.setAdapter(adapterSearch);
			
			// Both branches make the same calls; focus is requested on the start field when
			// startHasFocus is true, otherwise on the stop field.
			if (startHasFocus)
			{
				initEditTextStart(startHasFocus);
				initEditTextStop(!startHasFocus);
			} else {
				initEditTextStart(startHasFocus);
				initEditTextStop(!startHasFocus);
			}
			
			// The adapter may answer both the start and stop listeners, but the focus listeners
			// keep only the focused field's listener registered and set the other one to null.
			adapterSearch.setShowTenant(false);
			adapterSearch.setRespondToMapStartDialog(true);
			adapterSearch.setRespondToMapStopDialog(true);
	    	startSearchTenant.addTextChangedListener(watcherMapSearchStart);
	    	
			dialog.show();
			actionInProgress = false;
		}
    }
    
    // Places the route end points on the map and moves to the floor of the start (or else the end) tenant.
    public void refreshPathTenants(boolean search) {
    	
    	// The stop tenant is processed before the start, so when both resolve to shapes the
    	// start's shape is the last one set as balloon and clicked shape.
    	if (DataModelProxy.instance().getCurrentTenantStop()!=null)
    	{
    		
    		String title = DataModelProxy.instance().getCurrentTenantStop().getTitle();
    		
    		Log.d(TAG, "getLocation= "+DataModelProxy.instance().getCurrentTenantStop().getLocation());
    		// An empty location returns at once, which also skips the start block and the final
    		// floor and path step.
    		if (DataModelProxy.instance().getCurrentTenantStop().getLocation().equals(""))
    		{
    			return;
    		} else {
	    		stopSelectFloor = Utils.getFloor(DataModelProxy.instance()
						.getCurrentTenantStop().getLocation());
	    		String id = Utils.encodeShapeId(DataModelProxy.instance().getCurrentTenantStop()
						.getLocation());
	    		Log.d(TAG, "Encoded shape id = " + id);
	            // The shape is searched on every floor; if none matches, stopSelectFloor stays set
	            // but the texts and end node are left unchanged.
	            Shape shape = map.getShapeByIdOnEveryFloor(id);
	            if (shape!=null) {
		            stopTenantText.setText(title);
		    		
	                if (stopSearchTenant!=null)
		    			stopSearchTenant.setText(title);
		            
		            stopTenantButtonCatalogSearch.setImageDrawable(getResources().getDrawable(R.drawable.icon_clear));
		
		    		int floor = Utils.getFloor(DataModelProxy
		    				.instance().getCurrentTenantStop().getLocation());
		    		// The end node is the graph node closest to the shape's centroid on the
		    		// tenant's floor, looked up before the centroid is scaled by zoom below.
		    		map.setEndNode(map.getClosestNode(shape.getCentroid(), floor));
	                
	        		Point clickedPoint;
	                clickedPoint = shape.getCentroid();
	                clickedPoint.setX(clickedPoint.getX()
	                        * map.getZoomLevel());
	                clickedPoint.setY(clickedPoint.getY()
	                        * map.getZoomLevel());
	
	                map.setBalloon(shape);
	                map.setClickedPoint(clickedPoint);
	
	                map.setClickedShape(shape);
	                
	                // The end tenant's balloon is set up but hidden; only the start block leaves
	                // its balloon state as set.
	                map.hideBallon();
	            }
    		}
    	} else {
    		// With no end tenant, the fields are emptied, the selector icon is restored and the
    		// end node and floor are reset.
    		stopTenantText.setText("");
	        
	        if (stopSearchTenant!=null)
	        	stopSearchTenant.setText("");
	        
	        stopTenantButtonCatalogSearch.setImageDrawable(getResources().getDrawable(R.drawable.button_choose_way));
			
			stopSelectFloor = -1;
			map.setEndNode(null);
    	}
    	
    	if (DataModelProxy.instance().getCurrentTenantStart()!=null)
    	{
    		String title = DataModelProxy.instance().getCurrentTenantStart().getTitle();
    		
    		Log.d(TAG, "getLocation= "+DataModelProxy.instance().getCurrentTenantStart().getLocation());
    		// As with the stop tenant, an empty location returns before any floor or path
    		// handling.
    		if (DataModelProxy.instance().getCurrentTenantStart().getLocation().equals(""))
    		{
    			return;
    		} else {
	    		startSelectFloor = Utils.getFloor(DataModelProxy.instance()
						.getCurrentTenantStart().getLocation());
	    		String id = Utils.encodeShapeId(DataModelProxy.instance().getCurrentTenantStart()
						.getLocation());
	    		Log.d(TAG, "Encoded shape id = " + id);
	            Shape shape = map.getShapeByIdOnEveryFloor(id);
	            if (shape!=null) {
	                startTenantText.setText(title);
	                
	                if (startSearchTenant!=null)
		        		startSearchTenant.setText(title);
	                
	                startTenantButtonCatalogSearch.setImageDrawable(getResources().getDrawable(R.drawable.icon_clear));
	
	                int floor = Utils.getFloor(DataModelProxy
		    				.instance().getCurrentTenantStart().getLocation());
		    		// Start node chosen the same way as the end node: nearest graph node to the
		    		// unscaled centroid on the tenant's floor.
		    		map.setStartNode(map.getClosestNode(shape.getCentroid(), floor));

	        		Point clickedPoint;
	                clickedPoint = shape.getCentroid();
	                clickedPoint.setX(clickedPoint.getX()
	                        * map.getZoomLevel());
	                clickedPoint.setY(clickedPoint.getY()
	                        * map.getZoomLevel());
	
	                map.setBalloon(shape);
	                map.setClickedPoint(clickedPoint);
	
	                map.setClickedShape(shape);
	            }
    		}    		
    	} else {
    		// With no start tenant, the fields and icon are reset, startSelectFloor becomes -1 and
    		// the start node is cleared.
    		startTenantText.setText("");
    		if (startSearchTenant!=null)
    			startSearchTenant.setText("");
	    	startTenantButtonCatalogSearch.setImageDrawable(getResources().getDrawable(R.drawable.button_choose_way));
	    	startSelectFloor = -1;
			map.setStartNode(null);
    	}
    	
    	// With search false, the first test holds whenever startSelectFloor is not -1, so a known
    	// start decides the floor before the stop does. If that floor is not shown, it is shown
    	// and no path is calculated in this call; for example, start on floor 3 while floor 1 is
    	// shown only calls setFloor(3).
    	if (search) {
            map.removeBallon();
            map.calculatePath();
    	} else if (stopSelectFloor!=-1&&startSelectFloor!=-1
    			||stopSelectFloor==-1&&startSelectFloor!=-1) {
				if (startSelectFloor!=floorSelected) {
					map.hideBallon();
					setFloor(startSelectFloor);
	    		} else {
	    			map.showBallon(false);
	    			map.calculatePath();
	    		}
    		
    	} else if (stopSelectFloor!=-1&&startSelectFloor==-1) {
    		if (stopSelectFloor!=floorSelected) {
				map.hideBallon();
				setFloor(stopSelectFloor);
    		} else {
    			map.showBallon(false);
    			map.calculatePath();
    		}
    	} else if (stopSelectFloor==-1&&startSelectFloor==-1) {
            map.removeBallon();
            map.calculatePath();
    	}
    }
    
	/**
	 * Needs dialog to be the enter-way dialog already created; the side icon clears the start when
	 * a titled start tenant exists and otherwise opens the categories selector.
	 */
	public void initEditTextStart(boolean searchFocus)
    {
		
    	startClear = (ImageView) dialog.findViewById(R.id.start_node_edit);
		startSearchTenant = (EditText) dialog.findViewById(R.id.startTenant);
		
    	Tenants curentTenant = DataModelProxy.instance().getCurrentTenantStart();
    	startClear.setImageDrawable(getResources().getDrawable(R.drawable.button_choose_way));
    	if (curentTenant!=null)
    	{
	    	 if  (!"".equals(curentTenant.getTitle())) {
    			
    			 startSearchTenant.setText(curentTenant.getTitle());
    			 
    			 startClear.setOnClickListener(new StartNodeTextCleanerOnClickListener());
    			 startClear.setImageDrawable(getResources().getDrawable(R.drawable.icon_clear));
    		} else {
    			startSearchTenant.setText("");
    			startClear.setOnClickListener(new StartNodeSelectorOnClickListener());
    		}
    	} else {
    		startSearchTenant.setText("");    		
			startClear.setOnClickListener(new StartNodeSelectorOnClickListener());
    	}
    	
    	// Enter pressed down closes the dialog; returning false lets the key event continue.
    	startSearchTenant.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        Log.i("event", "captured");
                        MenuActivity.instance().hideKeyboard();
                        dialog.dismiss();
                    }

                return false;
            }
        });
    	
    	// Gaining focus clears the stop field's focus, where the try absorbs failures such as
    	// stopSearchTenant still being null. It then keeps the keyboard visible, registers the
    	// start listener and removes the stop listener, so adapter picks go to this field.
    	// clearAdapterSearch runs on both gain and loss of focus.
    	startSearchTenant.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
    				try {
    					stopSearchTenant.clearFocus();
    				} catch (Exception ignored) {}
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                    DataModelProxy.instance().setMapStartFieldDialogListener(new ResponseListener<Tenants>() {
                        @Override
                        public void responseOk(Tenants response) {
                        	if (response!=null) {
                        		// A tenant with no location cannot be placed on the map, so the
                        		// start is cleared and the tenant's own screen is opened instead.
                        		// Otherwise it becomes the start and the map is refreshed without
                        		// forcing a recalculation.
                        		if (response.getLocation().equals("")) {
                            		if (startSearchTenant!=null) 
                        				startSearchTenant.setText("");
                            		MenuActivity.instance().hideKeyboard();
                    	    		DataModelProxy.instance().setCurrentTenantStart(null);
                    	    		startTenantButtonCatalogSearch.setImageDrawable(getResources().getDrawable(R.drawable.button_choose_way));
                                	dialog.dismiss();
                                	MenuActivity.instance().showTenantFromMapView(response.getId());
                            	} else {
                        			MenuActivity.instance().hideKeyboard();
                        			DataModelProxy.instance().setCurrentTenantStart(response);
                	    		map.setCurrentShowBatton(false);
		            			dialog.dismiss();
		            			refreshPathTenants(false);
                            	}
                        	}
                        }

                        @Override
                        public void responseFail(String error) {

                        }
                    });
        			DataModelProxy.instance().setMapStopFieldDialogListener(null);
                }
            	clearAdapterSearch();
            }
        });
    	
    	if (searchFocus)
    		startSearchTenant.requestFocus();
    }
	
	
	/**
	 * Stop-field counterpart of initEditTextStart, using the stop tenant and the end-node
	 * listeners.
	 */
	public void initEditTextStop(boolean searchFocus)
    {
		stopClear = (ImageView) dialog.findViewById(R.id.stop_node_edit);
		stopSearchTenant = (EditText) dialog.findViewById(R.id.stopTenant);
		
    	Tenants curentTenant = DataModelProxy.instance().getCurrentTenantStop();
    	stopClear.setImageDrawable(getResources().getDrawable(R.drawable.button_choose_way));
    	if (curentTenant!=null)
    	{
	    	 if  (!"".equals(curentTenant.getTitle())) {
    			
    			 stopSearchTenant.setText(curentTenant.getTitle());
    			 stopClear.setOnClickListener(new EndNodeTextCleanerOnClickListener());
    			 stopClear.setImageDrawable(getResources().getDrawable(R.drawable.icon_clear));
    		} else {
    			stopSearchTenant.setText("");
    			stopClear.setOnClickListener(new EndNodeSelectorOnClickListener());
    		}
    	} else {
    		stopSearchTenant.setText("");
			stopClear.setOnClickListener(new EndNodeSelectorOnClickListener());
    	}
    	
    	stopSearchTenant.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        Log.i("event", "captured");
                        MenuActivity.instance().hideKeyboard();
                        dialog.dismiss();
                    }

                return false;
            }
        });
    	
    	// Same focus handling as the start field, with the roles of the two listeners swapped.
    	stopSearchTenant.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
    				try {
    					startSearchTenant.clearFocus();
    				} catch (Exception ignored) {}
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                    DataModelProxy.instance().setMapStopFieldDialogListener(new ResponseListener<Tenants>() {
                        @Override
                        public void responseOk(Tenants response) {
                        	if (response!=null) {
                        		// Same two outcomes as the start listener: no location opens the
                        		// tenant's screen, otherwise it becomes the end tenant.
                        		if (response.getLocation().equals("")) {
	                                if (stopSearchTenant!=null)
	                                	stopSearchTenant.setText("");
		                            MenuActivity.instance().hideKeyboard();
			                    	DataModelProxy.instance().setCurrentTenantStop(null);
			                    	stopTenantButtonCatalogSearch.setImageDrawable(getResources().getDrawable(R.drawable.button_choose_way));
			                    	dialog.dismiss();
			                    	MenuActivity.instance().showTenantFromMapView(response.getId());
                            	} else {
		                    	MenuActivity.instance().hideKeyboard();
		                		DataModelProxy.instance().setCurrentTenantStop(response);
		                		map.setCurrentShowBatton(false);
		    					dialog.dismiss();
		    					refreshPathTenants(false);
	                        }
                        }
                    }

                        @Override
                        public void responseFail(String error) {

                        }
                    });
        			DataModelProxy.instance().setMapStartFieldDialogListener(null);
                }
            	clearAdapterSearch();
            }
        });

    	if (searchFocus)
    		stopSearchTenant.requestFocus();
    	// The watcher is attached after the prefill and focus request, so neither triggers a
    	// search.
    	stopSearchTenant.addTextChangedListener(watcherMapSearchStop);
    }

	/**
	 * Clears the start tenant and the list while the dialog stays open; refreshPathTenants(false)
	 * then picks the floor from the remaining end tenant, if any.
	 */
	private final class StartNodeTextCleanerOnClickListener implements View.OnClickListener {
		
		public StartNodeTextCleanerOnClickListener() {
		}
		
		@Override
        public void onClick(View v) {
	        DataModelProxy.instance().setCurrentTenantStart(null);
            refreshPathTenants(false);
            clearAdapterSearch();
        }
	}

    /**
     * Closes the dialog and opens the categories screen, flagged so the chosen tenant returns as
     * the start node; ignored during a back-stack animation.
     */
    private final class StartNodeSelectorOnClickListener implements View.OnClickListener {
    	
    	public StartNodeSelectorOnClickListener() {
    	}
		
		@Override
        public void onClick(View v) {
            if (FragmentBackStack.isAnimationInProgress()) {
                return;
            }
            
            dialog.dismiss();
    	    DataModelProxy.instance().setReturnTenantToMapAsStartNode(true);
            MenuActivity.instance().showSuperCategoriesFromMap("KEY_LAYOUT_CATEGORIES_LIST_FROM_MAP_START");
        }
	}
	/**
	 * Unlike the start cleaner, this passes true, so the balloon is removed and the path
	 * recalculated whatever the floors.
	 */
	private final class EndNodeTextCleanerOnClickListener implements View.OnClickListener {
		
		public EndNodeTextCleanerOnClickListener() {
		}
		
		@Override
        public void onClick(View v) {
            DataModelProxy.instance().setCurrentTenantStop(null);
            refreshPathTenants(true);
            clearAdapterSearch();
        }
	}

    /**
     * End-node counterpart of StartNodeSelectorOnClickListener, using the "STOP" categories key.
     */
    private final class EndNodeSelectorOnClickListener implements View.OnClickListener {
    	public EndNodeSelectorOnClickListener() {
		}

		
		@Override
        public void onClick(View v) {
            if (FragmentBackStack.isAnimationInProgress()) {
                return;
            }

            dialog.dismiss();
            DataModelProxy.instance().setReturnTenantToMapAsEndNode(true);
            MenuActivity.instance().showSuperCategoriesFromMap("KEY_LAYOUT_CATEGORIES_LIST_FROM_MAP_STOP");
        }
    }
	
    /**
     * Sets flagClearAdapter, dims the enter-way background on the UI thread and empties the list.
     * Each step has its own try, so a failure in one, such as getActivity() returning null after
     * the fragment is detached, does not skip the other.
     */
    public void clearAdapterSearch() {
    	flagClearAdapter = true;
		try {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (dialogBgEnterWayOnMap != null)
                        dialogBgEnterWayOnMap.setBackgroundColor(getResources().getColor(R.color.dialogBg));
                }
            });

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
    	}
		try {
			List<Tenants> list = new ArrayList<Tenants>();
			adapterSearch.setItems(list);
			adapterSearch.notifyDataSetInvalidated();
		}catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
    }
    
    /**
     * Searches by keywords only, with no floor filter; a null result leaves the list and flags
     * unchanged. The toast appears only on the first empty result after a hit: "ab" with 3 hits
     * then "abx" with 0 shows it, and "abxy" with 0 does not.
     */
    public void invalidateAdapterSearch(EditText searchField) {
    	
    	Tenants tenants = new Tenants();
    	tenants.setKeywords(searchField.getText().toString());

        List<Tenants> list = DatabaseCommunication.getInstance(getActivity()).getTenantList(tenants);

        if (list != null) {
        	if (list.size() == 0) {
        		
        		if (!flagFindError) {
        			Toast.makeText(getActivity(), getResources().getString(R.string.not_found), Toast.LENGTH_LONG).show();
        			flagFindError = true;
        		}

                dialogBgEnterWayOnMap.setBackgroundColor(getResources().getColor(R.color.dialogBg));
			} else {
                flagFindError = false;
                dialogBgEnterWayOnMap.setBackgroundColor(Color.WHITE);

				// flagClearAdapter is reset only when results are listed, so the list stays
				// touch-dismissable while it is empty.
				flagClearAdapter = false;
			}
            adapterSearch.setItems(list);
            adapterSearch.notifyDataSetInvalidated();
        }
    }
    
    public MapView getMapView() {
        return map;
    }

    /**
     * Watcher of the search dialog's field; each text change re-runs the floor-filtered search.
     */
    TextWatcher watcherMapSearch = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            invalidateAdapterSearch();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    
	/**
	 * The floor argument sets the dialog's starting floor filter and arrow; the dialog type
	 * decides which DataModelProxy listener the adapter answers.
	 */
	public void showDialogSearchTenantOnMap(int dialogType, int floor) {
		if (!actionInProgress) {
			actionInProgress = true;
			floorSelectedDialog = floor;
			dialog = new Dialog(getActivity(),
					android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.dialog_search_tenant_in_map);
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
	
			floorSearchText = (EditText) dialog.findViewById(R.id.text_search);
			// Keeps the soft keyboard visible while the search field has focus.
			floorSearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus)
						dialog.getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			});
	
			textClear = (ImageView) dialog.findViewById(R.id.clear);
			// Empties the field and refreshes the list, which hides the clear icon and dims the
			// background.
			textClear.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					floorSearchText.setText("");
					invalidateAdapterSearch();
				}
			});
	
			ListView listSearchTenantOnMap = (ListView) dialog
					.findViewById(R.id.list_search);
			// A touch on the list closes the dialog when the field is empty or the last search
			// found nothing; returning false lets the list still handle the touch.
			listSearchTenantOnMap.setOnTouchListener(new OnTouchListener() {
	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (floorSearchText.getText().toString().equals("")
							|| flagFindError) {
						MenuActivity.instance().hideKeyboard();
						dialog.dismiss();
					}
					return false;
				}
			});
	
			dialogBgSearchTenantOnMap = (LinearLayout) dialog.findViewById(R.id.dialogBg);
            LinearLayout btnFloor1 = (LinearLayout) dialog.findViewById(R.id.btn_floor1);
			arrowFloor1 = dialog.findViewById(R.id.arrow_floor1);
			arrowFloor2 = dialog.findViewById(R.id.arrow_floor2);
			arrowFloor3 = dialog.findViewById(R.id.arrow_floor3);
			// Each floor button moves the arrow and filter to its floor and re-runs the search
			// with the current text.
			btnFloor1.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					showArrowfloor(1);
					invalidateAdapterSearch();
				}
			});
            LinearLayout btnFloor2 = (LinearLayout) dialog.findViewById(R.id.btn_floor2);
			btnFloor2.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					showArrowfloor(2);
					invalidateAdapterSearch();
				}
			});
            LinearLayout btnFloor3 = (LinearLayout) dialog.findViewById(R.id.btn_floor3);
			btnFloor3.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					showArrowfloor(3);
					invalidateAdapterSearch();
				}
			});
			// Also sets floorSelectedDialog, so the first search uses the floor passed in.
			showArrowfloor(floor);
			adapterSearch = new TenantsSearchAdapter(getActivity(), TenantsSearchAdapter.KEY_TEXT_COLOR_BLACK, 10000);
			listSearchTenantOnMap.setAdapter(adapterSearch);
			
			// The map's start, finish and nearest dialog types choose which DataModelProxy listener the adapter answers: start,
			// stop or nearest. Any other code sets none of them.
			if (dialogType == MenuActivity.DIALOG_SEARCH_TENANTS_FROM_MAP_START)
	    		adapterSearch.setRespondToMapStartDialog(true);
	    	if (dialogType == MenuActivity.DIALOG_SEARCH_TENANTS_FROM_MAP_FINISH)
	    		adapterSearch.setRespondToMapStopDialog(true);
	    	if (dialogType == MenuActivity.DIALOG_SEARCH_TENANTS_FROM_MAP_NEAREST)
	    		adapterSearch.setRespondToMapNearestDialog(true);
	    	
			// Unlike the enter-way dialog, this adapter is set to show tenants.
			adapterSearch.setShowTenant(true);
	    	floorSearchText.addTextChangedListener(watcherMapSearch);
	    	
			dialog.show();
			actionInProgress = false;
		}
    }
	
	/**
	 * Hides all three arrows and then shows the one for the floor; any value outside 1 to 3 leaves
	 * all hidden but is still stored as the filter.
	 */
	public void showArrowfloor(int floor)
	{
		arrowFloor1.setVisibility(View.INVISIBLE);
		arrowFloor3.setVisibility(View.INVISIBLE);
		arrowFloor2.setVisibility(View.INVISIBLE);
		floorSelectedDialog = floor;
		
		switch (floor) {
		case 1:
			arrowFloor1.setVisibility(View.VISIBLE);
			break;

		case 2:
			arrowFloor2.setVisibility(View.VISIBLE);
			break;

		case 3:
			arrowFloor3.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	
	/**
	 * With text, it shows the clear icon, turns the background white and queries tenants on
	 * floorSelectedDialog; without text, it hides the icon, dims the background and empties the
	 * list. flagFindError and the toast follow the same rule as the other overload, but an empty
	 * result keeps the white background.
	 */
	public void invalidateAdapterSearch() 
	{
		if (floorSearchText.getText().toString().length() > 0) {
            textClear.setVisibility(View.VISIBLE);
            dialogBgSearchTenantOnMap.setBackgroundColor(Color.WHITE);
			
        	Tenants tenants = new Tenants();
        	tenants.setKeywords(floorSearchText.getText().toString());
        	// The floor number is carried to getTenantList in the query tenant's id field.
        	tenants.setId(floorSelectedDialog);
        	
            List<Tenants> list = DatabaseCommunication.getInstance(getActivity()).getTenantList(tenants);
            if (list != null) {
            	if (list.size() == 0) {
            		
            		if (!flagFindError) {
            			Toast.makeText(getActivity(), getResources().getString(R.string.not_found), Toast.LENGTH_LONG).show();
            			flagFindError = true;
            		}
				} else
				{
					flagFindError = false;
				}
                adapterSearch.setItems(list);
                adapterSearch.notifyDataSetInvalidated();
            }
        } else {
            textClear.setVisibility(View.GONE);
            dialogBgSearchTenantOnMap.setBackgroundColor(getResources().getColor(R.color.dialogBg));
    		List<Tenants> list = new ArrayList<Tenants>();
            adapterSearch.setItems(list);
            adapterSearch.notifyDataSetInvalidated();
        }
	}
}
