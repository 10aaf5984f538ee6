/*
 * Shows a pop-up over a MapView for one shape, with the tenant's name, category and icon, plus
 * Start and Finish buttons that set the ends of a route. init converts the shape to screen
 * coordinates using the map's scale and offsets, and looks up the tenant by the decoded shape id.
 * It then re-adds the balloon to the map's parent, which must be a FrameLayout, and positions it
 * shortly afterwards at the shape's centroid. When no tenant matches, the balloon stays hidden.
 * Start and Finish report the tenant to DataModelProxy's listeners, set the map's start or end
 * node on the shape's floor, and remove the balloon.
 */
package metropolis.packname.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import metropolis.packname.MenuActivity;
import metropolis.packname.R;
import metropolis.packname.data.Categories;
import metropolis.packname.data.Tenants;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.util.Utils;
import metropolis.packname.views.fragments.FragmentBackStack;
import metropolis.packname.views.svgsupport.Point;
import metropolis.packname.views.svgsupport.Shape;

public class Balloon extends LinearLayout implements View.OnClickListener {
	
	public static final String TAG = Balloon.class.getSimpleName();
	public static final int BALLOON_MARGIN = 5;
	/**
	 * Width and height in dp, converted to pixels in generateBaloonRect.
	 */
	private static final int BALOON_WIDTH = 300;
	private static final int BALOON_HEIGHT = 120;
	
	/**
	 * Bound to the constructing thread; it delays positioning in showFirst.
	 */
	protected Handler handler = new Handler();
	/**
	 * The shape as given, before scaling; its centroid picks the route node.
	 */
	protected Shape originalShape;
	/**
	 * The scaled and offset copy; it drives placement and the location id.
	 */
	protected Shape convertedShape;
	protected MapView mapView;
	
	private Context context;
	
	protected LinearLayout llBalloonInfo;
	protected TextView tvName;
	protected TextView tvCategory;
	protected ImageView ivCategoryImg;
	protected Button btnStart;
	protected Button btnFinish;
	
	protected BalloonPosition pos;
	
	protected Tenants tenant;
	
	public Balloon(Context context) {
		this(context, null);
	}
	
	public Balloon(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		initializeViews();
	}
	
	protected void initializeViews() {
		// Inflated without a parent and added as this layout's child. This view handles clicks for
		// the info area and both buttons.
		View v = LayoutInflater.from(getContext()).inflate(R.layout.bubble, null);
		llBalloonInfo = (LinearLayout) v.findViewById(R.id.balloonInfoLayout);
		llBalloonInfo.setOnClickListener(this);
		tvName = (TextView) v.findViewById(R.id.balloonName);
		tvCategory = (TextView) v.findViewById(R.id.balloonCategory);
		ivCategoryImg = (ImageView) v.findViewById(R.id.balloonCategoryImg);
		btnStart = (Button) v.findViewById(R.id.balloonStart);
		btnStart.setOnClickListener(this);
		btnFinish = (Button) v.findViewById(R.id.balloonFinish);
		btnFinish.setOnClickListener(this);
			
		addView(v);
	}
	
	public void init(MapView mapView, Shape shape) {
		this.mapView = mapView;
		
		Log.d(TAG, "MapView pos: left=" + mapView.getLeft() 
			+ ", top=" + mapView.getTop()
			+ ", right=" + mapView.getRight() 
			+ ", bottom=" + mapView.getBottom()
			);
			Log.d(TAG, "MapView dim: width=" + mapView.getMeasuredWidth() 
			+ ", height=" + mapView.getMeasuredHeight()
			);
		setShape(shape, mapView.getImageScale(), mapView.getX(), mapView.getY());
		fillData();
		showFirst();
	}

	protected void fillData() {
		// If setShape got a null shape, convertedShape is null and decodeShapeId yields "".
		String shapeId = Utils.decodeShapeId(convertedShape);
		Log.d(TAG, "Shape location id = " + shapeId);
		
		// Any exception from the lookups hides the balloon instead of propagating.
		try {
			tenant = DataModelProxy.instance().getTenantsByLocationId(getContext(), shapeId);
			if(tenant != null) {
				tvName.setText(tenant.getTitle());
				Categories cat = DataModelProxy.instance().getCategoryById(getContext(), tenant.getCategory_id());
				if(cat != null) {
					tvCategory.setText(cat.getTitle());
					if(cat.getIcon()!= null) {
						ImageLoader il = new ImageLoader(getContext());
						il.DisplayImage(cat.getIcon(), ivCategoryImg);
					}
				}
			} else {
				hide();
			}
		} catch(Exception e) {
			e.printStackTrace();
			hide();
		}
	}
	
	/**
	 * When showBatton is false, the buttons are INVISIBLE, not GONE, so they still take up space.
	 */
	public void show(boolean showBatton) {
		setVisibility(VISIBLE);
		if(showBatton) {
			btnStart.setVisibility(VISIBLE);
			btnFinish.setVisibility(VISIBLE);
		} else {
			btnStart.setVisibility(INVISIBLE);
			btnFinish.setVisibility(INVISIBLE);
		}		
		
		// The map's FrameLayout parent is invalidated too, so it redraws with the balloon.
		postInvalidate();
		((FrameLayout) mapView.getParent()).postInvalidate();
	}
	
	public void hide() {
		setVisibility(INVISIBLE);
	}
	
	public void showFirst() {
		// Hidden until the delayed task has placed it. Removing and re-adding makes it the
		// FrameLayout's last child, so it draws above the map; removing a view that is not yet a
		// child does nothing.
		setVisibility(INVISIBLE);
		// Position the balloon once the layout pass has run
		handler.postDelayed(new Runnable() {
			public void run() {
				// tenant was set by fillData, which init calls before this task runs.
				if(tenant != null) {
					Point center = convertedShape.getCentroid();
					setNewLayoutParams(center.getX(), center.getY());
					updateBalloonPosition();
				} else {
					hide();
				}
			}
		}, 10);
		((FrameLayout) mapView.getParent()).removeView(this);
		((FrameLayout) mapView.getParent()).addView(this);
		((FrameLayout) mapView.getParent()).invalidate();
	}
	
	public void setNewLayoutParams(float left, float top) {
		Rect r = generateBaloonRect(left, top);
		// rect.right and rect.bottom hold the width and height, not edges, so they serve as the
		// size here.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(r.right, r.bottom);
		params.leftMargin = r.left;
		params.topMargin = r.top;
		params.gravity = Gravity.TOP|Gravity.LEFT;
		setLayoutParams(params);			
	}
	
	/**
	 * At density 2, the size is 600 by 240 px. For a centroid of (400, 500), left = 400 - 285 =
	 * 115 and top = 500 - 162 = 338, so the point sits slightly left of the middle and about
	 * two-thirds down.
	 */
	public Rect generateBaloonRect(float left, float top) {
		Rect rect = new Rect();
		Resources r = getResources();
		rect.right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BALOON_WIDTH, r.getDisplayMetrics());
		rect.bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BALOON_HEIGHT, r.getDisplayMetrics());
		rect.left = (int)(left - rect.right * 0.475);
		rect.top = (int)(top - rect.bottom * 0.675);
		return rect;
	}

	protected void updateBalloonPosition() {
		pos = calculateBalloonPosition();
	}
	
	/**
	 * The centroid becomes the top-left corner. The width is the info area's and the height the
	 * whole balloon's; both measured sizes are 0 before measuring.
	 */
	protected BalloonPosition calculateBalloonPosition() {
		Point centroid = convertedShape.getCentroid();
				int left = (int) centroid.getX();
		int	top = (int) centroid.getY(); 
		int width = llBalloonInfo.getMeasuredWidth();
		int height = getMeasuredHeight();
		return new BalloonPosition(left, top, width, height);
	}
	
	public void onClick(View v) {
		// Clicks are ignored while a fragment animation runs.
		if(!FragmentBackStack.isAnimationInProgress()) {
			if (v.getId() == llBalloonInfo.getId()) {
				if(tenant != null) {
					MenuActivity.instance().showTenantFromMapView(tenant.getId());
				}
			} else if(v.getId() == btnStart.getId()) {
				String locationId = Utils.decodeShapeId(convertedShape);
				// The tenant is looked up again by location id instead of reading the field.
				DataModelProxy.instance().getBalloonStartListener().responseOk(DataModelProxy.instance().getTenantsByLocationId(context, locationId));
				
				// For an id that does not start with K, the floor is its first digit, so "205"
				// gives 2.
				int shapeFloor = Utils.getFloor(locationId);
				System.out.println("Start shape [" + convertedShape.getId() + "]");
				// Uses the unconverted shape's centroid, that is, coordinates before scale and
				// offset.
				mapView.setStartNode(mapView.getClosestNode(originalShape.getCentroid(), shapeFloor));
				hide();
				((FrameLayout)mapView.getParent()).removeView(this);
			} else if(v.getId() == btnFinish.getId()) {
				String locationId = Utils.decodeShapeId(convertedShape);
				DataModelProxy.instance().getBalloonStopListener().responseOk(DataModelProxy.instance().getTenantsByLocationId(context, locationId));
				
				int shapeFloor = Utils.getFloor(locationId);
				System.out.println("Stop shape [" + convertedShape.getId() + "]");
				mapView.setEndNode(mapView.getClosestNode(originalShape.getCentroid(), shapeFloor));				
				hide();
				((FrameLayout)mapView.getParent()).removeView(this);
			}
		}
	}

	public void setShape(Shape shape, float imageScale, float x, float y) {
		// A null shape hides the balloon and leaves the previous shapes in place.
		if (shape == null) {
			hide();
		} else {
			originalShape = shape;
			convertedShape = shape.convertShape(imageScale, x, y);
			Point p = convertedShape.getCentroid();
			setNewLayoutParams(p.getX(), p.getY());
		}
	}
		
	class BalloonPosition {
		public int left;
		public int top;
		public int width;
		public int height;
		
		public int right;
		public int bottom;
		
		public BalloonPosition(int left, int top, int width, int height) {
			this.left = left;
			this.top = top;
			this.width = width;
			this.height = height;
			
			// For left 115 and width 600, right is 715.
			right = left + width;
			bottom = top + height;
		}

		@Override
		public String toString() {
			return "Position: [l=" + left + ", t=" + top + ", r=" + right + ", b=" + bottom + "]. Dimensions: [w=" + width + ", h=" + height + "]";
		}
		
	}
	
}
