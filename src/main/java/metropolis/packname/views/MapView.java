/*
 * Draws one of three floor-plan bitmaps as a pannable, zoomable map, hit-tests taps against shop
 * shapes to show a balloon, and draws a route between two graph nodes. A map offset (x, y) in
 * 1280-unit map space and zoomLevel choose the bitmap region that onDraw stretches over the view.
 * The offset is kept in place of the View's own position through overridden getX and setX.
 * imageScale, recomputed each frame, turns map units into screen pixels for shapes, route lines
 * and tap targets. setFloor starts an AsyncTask that loads the floor's shapes and bitmap, then
 * recomputes the route and restores the balloon on the UI thread. One-finger events go to a
 * GestureDetector for panning and taps, multi-finger events to a ScaleGestureDetector, and the
 * static per-floor shape lists and route graph are shared by every MapView.
 */
package metropolis.packname.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import metropolis.packname.MenuActivity;
import metropolis.packname.R;
import metropolis.packname.proxy.DataModelProxy;
import metropolis.packname.util.Utils;
import metropolis.packname.views.fragments.MapViewLayoutFragment;
import metropolis.packname.views.svgsupport.Edge;
import metropolis.packname.views.svgsupport.FloorSettings;
import metropolis.packname.views.svgsupport.GraphNode;
import metropolis.packname.views.svgsupport.Point;
import metropolis.packname.views.svgsupport.SVGDataManager;
import metropolis.packname.views.svgsupport.Shape;

public class MapView extends View implements ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnGestureListener {
    public boolean DEBUG = true;

	public static final String TAG = View.class.getSimpleName();
	/**
	 * Share of the map that is visible: the source rectangle spans 1280 × zoomLevel map units in
	 * height, so a larger value shows more map at a smaller scale. It is kept between MIN_ZOOM and
	 * MAX_ZOOM.
	 */
	protected float zoomLevel = 1f;
	/**
	 * Separate factor that zoomIn and zoomOut apply to the saved tap position; each new tap resets
	 * it to 1.
	 */
	protected float pointZoomLevel = 1f;
	/**
	 * Static, so the landscape limit of 1 that a floor load writes into MAX_ZOOM applies to every
	 * MapView.
	 */
	public static float MIN_ZOOM = 0.25f;
	public static float MAX_ZOOM = 1.2f;
	public static final float INCREASE_ZOOM = 0.05f;
	protected ScaleGestureDetector mScaleDetector;
	protected Paint paint;
	/**
	 * Tap position as recorded, the base that zoomIn and zoomOut multiply by pointZoomLevel.
	 */
	protected float clickedXValue, clickedYValue;
	protected float checkXValue;
	protected Point clickedPoint;
	protected Shape clickedShape;
	/**
	 * Active shapes per floor, with index i holding floor i + 1; each new MapView rebuilds the
	 * list, and the static lookups read it.
	 */
	public static List<List<Shape>> areas;
	/**
	 * Tappable shapes of the floor on screen, replaced by each floor load.
	 */
	private List<Shape> activeAreas;
	/**
	 * Facility shapes such as stairs or cash points, drawn as icons when FloorSettings turns their
	 * id on.
	 */
	protected List<Shape> settingAreas;
	protected boolean showTenant;
	private GestureDetector gestureDetector;
	/**
	 * Route from startNode to endNode as SVGDataManager returns it, in travel order across floors.
	 */
	private List<GraphNode> directions;
	/**
	 * Route graph for all floors, static and built by the first floor load; its node layers are
	 * zero-based.
	 */
	private static List<GraphNode> pathNodes;
	private GraphNode  startNode;
	private GraphNode  endNode;
	protected Bitmap currentFloor;
	private AsyncTask<Void, Void, Void> imageLoadingTask;
	/**
	 * True from the start of a pinch until 500 ms after it ends; taps are ignored while it is set.
	 */
	private boolean inZoomProcess;
	/**
	 * Set by calculatePath so the balloon is removed once the load or pinch in progress finishes.
	 */
	private boolean removeBalloonPending = false;

	private float aspectRatio;
	
	/**
	 * Screen pixels per map unit, recomputed in onDraw and after each load.
	 */
	private float imageScale = 1f;
	/**
	 * Bitmap pixels per map unit: 2560 / 1280 = 2.
	 */
	private float floorScale;
	/**
	 * Pixel side of the floor bitmaps, used for both the width and the height of the source
	 * rectangle.
	 */
	private float floorImagesSide = 2560;
	private float mapBorder = 0f;
	/**
	 * Map offset in map units: the map point drawn at the view's top-left corner.
	 */
	private float x = 0f;
	private float y = 0 - mapBorder;
	/**
	 * True until a floor bitmap decodes; while it is set, onDraw draws nothing.
	 */
	private boolean showErrorMemory = true; 
	/**
	 * Zoom restored on each floor change; the load task lowers it to 1 when the view is wider than
	 * tall.
	 */
	private float initialZoom = 1.2f;

	/**
	 * Last flag passed to showBallon, reused when the balloon is shown again after a load.
	 */
	private boolean currentShowBatton;
	
	private Drawable changeFloorIcon;
	private Drawable changeFloorIconUp;
	private Drawable changeFloorIconDown; 
	/**
	 * Unscaled node positions where the change-floor icons were last drawn, or null;
	 * checkClickOnActiveArea uses them as tap targets.
	 */
	private Point changeFloorNoArrowDstPoint;		
	private Point changeFloorArrowDstPoint;
	
	/**
	 * One-based floor on screen. Graph node layers are zero-based, hence the -1 when matching
	 * nodes to it.
	 */
	private int currentLevel; 
	
	/**
	 * Arrow triangle to be drawn rotated by angle degrees about the pivot. drawPath collects these
	 * while it draws the lines and paints them afterwards, so arrows sit on top.
	 */
	class RotatedPath {
		Path path;
		
		float angle;

		float xPointOfRotation;
		
		float yPointOfRotation; 		 
	}
	
	protected Balloon balloon;
	
	/**
	 * One-based floor reached by tapping the plain change-floor icon, or -1.
	 */
	private int changeFloorNoArrowFloor = -1;
	
	/**
	 * One-based floor reached by tapping the arrow change-floor icon, or -1.
	 */
	private int changeFloorArrowFloor = -1;
		
	private MapViewLayoutFragment mapViewFragment;

	private final int changeFloorLabelWidth = 120;

	private final int changeFloorLavelHeight = 60;
	
	/**
	 * Constructs view
	 * 
	 * @param context
	 *            - Application context data.
	 * @param attrs
	 *            - Attributes of XML tag that represents this class
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData();
	}

	
	/**
	 * Constructs view
	 * 
	 * @param context
	 *            - Application context data.
	 */
	public MapView(Context context) {
		this(context, null);
	}

	/**
	 * Initialization of shape data
	 */
	private void initData() {
		changeFloorIcon = getResources().getDrawable(R.drawable.change_floor_icon);
		changeFloorIconUp = getResources().getDrawable(R.drawable.change_floor_icon_up);
		changeFloorIconDown = getResources().getDrawable(R.drawable.change_floor_icon_down); 
		
		floorScale = floorImagesSide / 1280f;
		// Without this, the framework skips onDraw for a plain View.
		setWillNotDraw(false);
		mScaleDetector = new ScaleGestureDetector(getContext(), this);
		gestureDetector = new GestureDetector(this);
		paint = new Paint();
		paint.setFilterBitmap(true);
		zoomLevel = initialZoom;		
		// Builds the static per-floor shape lists that getFloorFromShape and the other lookups
		// read; each construction replaces them.
		areas = new ArrayList<List<Shape>>();
		areas.add(SVGDataManager.instance().inflateFloorPlanActiveAreas(getContext().getAssets(), 1));
		areas.add(SVGDataManager.instance().inflateFloorPlanActiveAreas(getContext().getAssets(), 2));
		areas.add(SVGDataManager.instance().inflateFloorPlanActiveAreas(getContext().getAssets(), 3));
		
		// Opens on the floor that holds the current tenant's shape. If no floor holds it,
		// getFloorFromShape gives 0 and setFloor ignores it, so no load starts.
		if (DataModelProxy.instance().getCurrentTenantLocation() != null) {
			String encodedShapeId = Utils.encodeShapeId(String.valueOf(DataModelProxy.instance().getCurrentTenantLocation()));
        	Log.d(TAG, "Encoded shape id = " + encodedShapeId);
			setFloor(getFloorFromShape(encodedShapeId));
		} else {
			setFloor(1);
		}
	}
	
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// setY is overridden, so this sets the map's vertical offset to the view's top edge
		// instead of moving the view.
		setY(getTop());
	}
	
	/**
	 * Switches to the given floor, where only 1 to 3 are accepted and other values are ignored.
	 * The bitmap loads asynchronously, while the level, zoom and cleared tap take effect at once.
	 * scrollTo is not overridden here, so it resets the View's own scroll; the load task resets
	 * the map offset.
	 */
	public void setFloor(int layer){
		if (layer < 1 || layer > 3) {
			return;
		}
		
		loadFloorBitmap(layer);
		
		setCurrentLevel(layer);
				
		zoomLevel = initialZoom;		
		clickedPoint = null;
		scrollTo(0, 0);
	}
	

	
	
	/**
	 * Detaches the balloon from the parent but keeps the reference. The view's parent must be a
	 * FrameLayout.
	 */
	public void removeBallon() {
		if (balloon != null) {
			((FrameLayout) getParent()).removeView(balloon);
			postInvalidate();
		}
	}
	/**
	 * Gets active area shape that was clicked by user
	 * 
	 * @param event
	 *            - User touch screen data
	 */
	public void checkClickOnActiveArea(MotionEvent event) {	
		// Change-floor icons take the tap first. Each hit box is 120 × imageScale by 60 ×
		// imageScale pixels centred on the icon's node, the same box drawPath draws; at imageScale
		// 1.5 it is 180 × 90. Node coordinates are doubled before conversion, as in drawPath.
		if (changeFloorNoArrowDstPoint != null &&
				new Rect((int)(convertToScreenX(changeFloorNoArrowDstPoint.getX() * 2) - imageScale * 60), (int)(convertToScreenY(changeFloorNoArrowDstPoint.getY() * 2) - imageScale * 30),
						(int)(convertToScreenX(changeFloorNoArrowDstPoint.getX() * 2) + imageScale * 60), (int)(convertToScreenY(changeFloorNoArrowDstPoint.getY() * 2) + imageScale * 30))
					.contains((int)event.getX(), (int)event.getY())) {
			removeBallon();
			mapViewFragment.setFloor(changeFloorNoArrowFloor);			
		} else if (changeFloorArrowDstPoint != null &&
				new Rect((int)(convertToScreenX(changeFloorArrowDstPoint.getX() * 2) - imageScale * 60), (int)(convertToScreenY(changeFloorArrowDstPoint.getY() * 2) - imageScale * 30),
						(int)(convertToScreenX(changeFloorArrowDstPoint.getX() * 2) + imageScale * 60), (int)(convertToScreenY(changeFloorArrowDstPoint.getY() * 2) + imageScale * 30))
					.contains((int)event.getX(), (int)event.getY())) {
			removeBallon();
			mapViewFragment.setFloor(changeFloorArrowFloor);			
		} else {
			// A tap anywhere else drops the current shape and balloon and restarts the point zoom
			// factor at 1.
			clickedShape = null;
			((FrameLayout)getParent()).removeView(balloon);
			balloon = null;
			pointZoomLevel = 1;
			if (getActiveAreas() != null) {
				Point tapPoint = new Point(event.getX(), event.getY());
				clickedPoint = tapPoint;
				if (clickedPoint != null) {
					clickedXValue = clickedPoint.getX();
					clickedYValue = clickedPoint.getY();
					Point p = new Point(tapPoint.getX(), tapPoint.getY());					
					// Shapes are hit-tested in screen coordinates, and the first one in list order
					// that contains the tap wins.
					for (Shape shape : getActiveAreas()) {
						if (shape.convertShape(imageScale, x, y).contains(p)) {
							clickedShape = shape;
							Log.d(TAG, "Clicked on shape " + shape.getId());
							setBalloon(shape);
							showBallon(true);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Replaces the balloon with one for the shape and pans the map when the balloon's box would
	 * leave the view. Overflows are in pixels, so they are divided by imageScale to give map
	 * units: an r.left of -30 at imageScale 1.5 lowers x by 20 and moves the map 30 pixels right.
	 */
	public void setBalloon(Shape shape) {
        // remove previous
		((FrameLayout) getParent()).removeView(balloon);
        
		balloon = new Balloon(getContext());
		// Before the first layout the view has no edges and imageScale no value (NaN from an
		// unmeasured view), so a pan then would leave the map offset at NaN, drawing nothing.
		if (shape != null && getWidth() > 0) {
			Point p;
			p = shape.convertShape(imageScale, x, y).getCentroid();
			Rect r = balloon.generateBaloonRect(p.getX(), p.getY());
			if (r.left < getLeft()) {
				x = x + r.left/imageScale;  
			}
			if (r.top < getTop()) {
				y = y + r.top/imageScale;  
			}
			if ((r.left + r.right) > getRight()) {
				x = x +((r.left + r.right) - getRight())/imageScale;  
			}
			if ((r.top + r.bottom) > getBottom()) {
				y = y  +((r.top + r.bottom) - getBottom())/imageScale;  
			}
		}
		// init runs even for a null shape or before layout; only the pan is skipped then.
		balloon.init(this, shape);				
	    postInvalidate();
	}

	
	@Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showErrorMemory) {
			return;
		}
		
		canvas.drawColor(getContext().getResources().getColor(
				android.R.color.white));
		
		
		
		Paint bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setDither(true);
		
		// Recomputed every frame from the measured size, because the zoom steps and the bounds
		// checks use it.
		aspectRatio = ((float) getMeasuredWidth()) / ((float) getMeasuredHeight()); 				
		
		// Read once: the loading task may drop the bitmap while this frame draws.
		Bitmap floor = currentFloor;
		if (floor != null) {
		
			// Source rectangle in bitmap pixels: offset × 2 at the top-left, 2560 × zoomLevel high
			// and that times aspectRatio wide. At zoomLevel 1.2 and aspectRatio 0.5625 it is 1728
			// × 3072 pixels, stretched over the whole view.
			Rect sourceRect = new Rect((int)(getX()*floorScale), (int)(getY()*floorScale), (int)(floorImagesSide * zoomLevel * aspectRatio + getX() * floorScale), (int)(floorImagesSide * zoomLevel + getY() * floorScale));
			Rect destRect = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
			// Pixels per map unit, taken from the display width. A 1080-pixel display at the zoom
			// above gives 1080 / 864 = 1.25.
			imageScale = ((float)MenuActivity.instance().getDisplayWidth())/(1280 * zoomLevel * aspectRatio);
			canvas.drawBitmap(floor, sourceRect, destRect, bitmapPaint);
		}

		
		// Facility icons are drawn first and the route after them, so the route lies over the
		// icons.
		drawFloorSettings(canvas);
		
		drawPath(canvas);
		if (balloon != null) {
			// Keeps the balloon on the shape's new screen position after a pan or zoom.
			balloon.setShape(clickedShape, imageScale, x, y);
			balloon.postInvalidate();
		}		
	}
	
	/**
	 * Draws an icon for each facility shape that FloorSettings has switched on, stretched over the
	 * shape's screen bounding box. Each shape needs at least one point.
	 */
	protected void drawFloorSettings(Canvas canvas) {
		Paint paint = new Paint();
		FloorSettings floorSettings = DataModelProxy.instance().getFloorSettings();
		if (getSettingAreas() != null) {
			for (Shape shape : getSettingAreas()) {
				if (floorSettings.isON(shape.getId())) {
					shape = shape.convertShape(imageScale, getX(), getY());
					List<Point> points = shape.getPoints();
					Point startPoint = points.get(0);
					Path path = new Path();
					path.moveTo(startPoint.getX(), startPoint.getY());
					for(int i = 1; i < points.size(); i++) {
						Point nextPoint = points.get(i);
						path.lineTo(nextPoint.getX(), nextPoint.getY());						
					}

					RectF bounds = new RectF();
					path.computeBounds(bounds, true);

					// The converted shape is passed here, so the WC size test works in screen
					// pixels.
					int resID = getIconResID(shape);
					Drawable drawable = getResources().getDrawable(resID);
					drawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
					drawable.draw(canvas);
				}
			}
		}
	}


	/**
	 * Maps a facility id to its drawable resource; an id that matches no branch gives 0.
	 */
	protected int getIconResID(Shape shape) {
		String id = shape.getId();
		int resID = 0;
		if (id.equals(FloorSettings.STAIRS)) {
			resID = R.drawable.stairs;
		} else if (id.equals(FloorSettings.CRIPPLE)) {
			resID = R.drawable.cripple;
		} else if (id.equals(FloorSettings.ELEVATORS)) {
			resID = R.drawable.elevators;
		} else if (id.equals(FloorSettings.WC)) {
			// The WC width comes from the first two points and the height from the fifth point
			// from the end, so the shape needs at least five points. Sides within 7 of each other
			// pick the square icon: 40 wide and 44 high differ by 4, giving wc.
			Point topLeftPoint = shape.getPoints().get(0);
			Point topRightPoint = shape.getPoints().get(1);
			Point bottomLeftPoint = shape.getPoints().get(shape.getPoints().size() - 5);
			float width = topRightPoint.getX() - topLeftPoint.getX();
			float height = bottomLeftPoint.getY() - topLeftPoint.getY();
			if (Math.abs(width - height) < 7) {
				resID = R.drawable.wc;
			} else {
				resID = R.drawable.wc2;
			}
		} else if (id.equals(FloorSettings.WARDROBE)) {
			resID = R.drawable.wardrobe;
		} else if (id.equals(FloorSettings.BENCHES)) {
			resID = R.drawable.benches;
		} else if (id.equals(FloorSettings.MOTHERCARE)) {
			resID = R.drawable.mothercare;
		} else if (id.equals(FloorSettings.PARKING)) {
			resID = R.drawable.parking;
		} else if (id.equals(FloorSettings.TAXI)) {
			resID = R.drawable.taxi;
		} else if (id.equals(FloorSettings.CARWASH)) {
			resID = R.drawable.carwash;
		} else if (id.equals(FloorSettings.ATM)) {
			resID = R.drawable.atm;
		} else if (id.equals(FloorSettings.CASH)) {
			resID = R.drawable.cash;
		} else if (id.equals(FloorSettings.INFO)) {
			resID = R.drawable.info;
		} else if (id.equals(FloorSettings.WIFI)) {
			resID = R.drawable.wifi;
		} else if (id.equals(FloorSettings.MEDIC)) {
			resID = R.drawable.medic;
		}
		return resID;
	}

	/**
	 * Draws this floor's part of the route as blue lines, direction arrows and change-floor icons,
	 * and records where the icons went for tap testing.
	 */
	private void drawPath(Canvas canvas) {
		// A route of two nodes or fewer draws nothing. The change-floor tap targets are set again
		// below only where this frame draws their icons.
		changeFloorArrowDstPoint = null;
		changeFloorNoArrowDstPoint = null;
		if (pathNodes != null && directions != null && directions.size() > 2) {
			Paint pathPaint = new Paint();
			pathPaint.setAntiAlias(true);
			pathPaint.setFilterBitmap(true);
			pathPaint.setDither(true);			
			pathPaint.setARGB(255, 0, 0, 255);
			pathPaint.setStrokeWidth(5);
			pathPaint.setStrokeCap(Paint.Cap.ROUND);
			
			final int triangleSize = 7;
			int currentDrawTriangleCount = 0;
			
			LinkedList<GraphNode> nodes = new LinkedList<GraphNode>();
			
			// Keeps only the route nodes on this floor, in route order.
			for (GraphNode node : directions) {
				if (node.getLayer() == getCurrentLevel()-1){
					nodes.add(node);
				}
			}
			
			List<RotatedPath> rotatePaths = new LinkedList<RotatedPath>();
			
            // A line joins each pair of consecutive floor nodes unless either node hides its
            // edges; skipped pairs do not advance the arrow counter.
            for(int nodeIndex = 1; nodeIndex < nodes.size(); nodeIndex++){                      
            	GraphNode node1 = nodes.get(nodeIndex - 1);
                GraphNode node2 = nodes.get(nodeIndex);
                
                if (node1.isHideEdges() || node2.isHideEdges()) {
                	continue;
                }
                
                Point segmentStart = new Point((float)node1.getX(), (float)node1.getY());
                Point segmentEnd = new Point((float)node2.getX(), (float)node2.getY());
                
                canvas.drawLine(convertToScreenX(segmentStart.getX()  * 2),convertToScreenY(segmentStart.getY() * 2), 
                				convertToScreenX(segmentEnd.getX() * 2), convertToScreenY(segmentEnd.getY() * 2), pathPaint);
                
                // The counter puts the first arrow on the fourth drawn segment and then one on
                // every third segment: segments 4, 7, 10 and so on.
                if (currentDrawTriangleCount == 3) {
                	Path triangle = new Path();
                	// Builds an upward triangle with its apex 2 × asideHalf above the segment
                	// start. At zoomLevel 1, asideHalf is 3.5, so the apex is 7 pixels up and the
                	// base corners sit 3.03 to each side and 1.75 down. The triangle shrinks as
                	// zoomLevel grows.
                	float asideHalf = triangleSize/(2*zoomLevel);
	               	triangle.moveTo(convertToScreenX(segmentStart.getX() * 2), convertToScreenY(segmentStart.getY() * 2) - 2 *asideHalf);
	               	triangle.lineTo(convertToScreenX(segmentStart.getX() * 2) + (float) (asideHalf * Math.sqrt(3) / 2), convertToScreenY(segmentStart.getY() * 2) + asideHalf/2);
	               	triangle.lineTo(convertToScreenX(segmentStart.getX()* 2) - (float) (asideHalf * Math.sqrt(3) / 2), convertToScreenY(segmentStart.getY()* 2) + asideHalf/2);
	               	triangle.lineTo(convertToScreenX(segmentStart.getX() * 2), convertToScreenY(segmentStart.getY() * 2) - 2 *asideHalf);
	               	triangle.close();
	               			               	
	               	RotatedPath currentRotatedPath = new RotatedPath();
	               	float dX = segmentEnd.getX() - segmentStart.getX();
	               	float dy = segmentEnd.getY() - segmentStart.getY();	  
	               	// Works out the segment's heading in degrees, clockwise from +x because screen
	               	// y grows downward. atan alone covers only two quadrants, so leftward segments
	               	// add 180 or −180. For example, dX −3 and dy 4 give −53.13 − 180 = −233.13,
	               	// the same heading as 126.87.
	               	if ((dX > 0) && (dy > 0)) {
	               		currentRotatedPath.angle = (float) Math.toDegrees((Math.atan(dy/dX)));	               		
	               	} else if ((dX < 0) && (dy < 0)) {
	               		currentRotatedPath.angle = (float) (180 + Math.toDegrees(Math.atan(dy/dX)));
	               	} else if (dX < 0) {
	               		currentRotatedPath.angle = (float) (-180 + Math.toDegrees(Math.atan(dy/dX)));
	               	} else if (dy < 0) {
	               		currentRotatedPath.angle = (float) Math.toDegrees((Math.atan(dy/dX)));
	               	} else {
	               		currentRotatedPath.angle = (float) Math.toDegrees((Math.atan(dy/dX)));
	               	}
	               	
	               	Log.d(TAG, "dX = [" + dX + "] dy = [" + dy + "] angle = [" + currentRotatedPath.angle + "] atan = [" + 	Math.toDegrees((Math.atan(dy/dX))) + "]");
	               	
	               	// The triangle points at −90 degrees before rotation, so adding 90 turns it
	               	// along the segment.
	               	currentRotatedPath.angle = currentRotatedPath.angle + 90;
	               	currentRotatedPath.xPointOfRotation = convertToScreenX(segmentStart.getX() * 2);
	               	currentRotatedPath.yPointOfRotation = convertToScreenY(segmentStart.getY() * 2);
	               	currentRotatedPath.path = triangle;
	               	
	               	rotatePaths.add(currentRotatedPath);	               	
	            	currentDrawTriangleCount = 0;
                }
                currentDrawTriangleCount++;
            }
            
            Paint arrowFillPaint = new Paint();
            arrowFillPaint.setARGB(255, 0, 0, 255);
            arrowFillPaint.setStyle(Paint.Style.FILL);
            arrowFillPaint.setAntiAlias(true);
            arrowFillPaint.setFilterBitmap(true);
            arrowFillPaint.setDither(true);
            
            Paint arrowOutlinePaint = new Paint();
            arrowOutlinePaint.setAntiAlias(true);
            arrowOutlinePaint.setFilterBitmap(true);
            arrowOutlinePaint.setDither(true);
            arrowOutlinePaint.setARGB(255, 255, 255, 255);
            arrowOutlinePaint.setStrokeWidth(2);
            arrowOutlinePaint.setStyle(Paint.Style.STROKE);
            
            // Each arrow is drawn under its own rotation, which is restored afterwards so later
            // drawing is unaffected.
            for (RotatedPath rotatedPath : rotatePaths) {           	
               	canvas.save();
               	canvas.rotate(rotatedPath.angle, rotatedPath.xPointOfRotation, rotatedPath.yPointOfRotation);
               	canvas.drawPath(rotatedPath.path, arrowFillPaint);
               	canvas.drawPath(rotatedPath.path, arrowOutlinePaint);
               	canvas.restore();
            }
                        
            if (nodes.size() > 0) {
            	GraphNode firstCurrentLevelNode = nodes.getFirst();
            	GraphNode lastCurrentLevelNode = nodes.getLast();
            	
        		// Finds this floor's last route node in directions. If the route goes on to a
        		// higher or lower floor from there, an up or down icon is drawn on that node, but
        		// only when a route neighbour of the node is on the same floor. Tapping that icon
        		// leads to the end node's floor.
        		for (int iLastCurrentLevelNode = 0; iLastCurrentLevelNode < directions.size(); iLastCurrentLevelNode++) {
        			GraphNode currentNode = directions.get(iLastCurrentLevelNode);
        			if (currentNode.equals(lastCurrentLevelNode) && (iLastCurrentLevelNode + 1 < directions.size())) {
        				GraphNode nextNode = directions.get(iLastCurrentLevelNode + 1);
        				if (nextNode.getLayer() > lastCurrentLevelNode.getLayer()) {        					
        					if ((iLastCurrentLevelNode + 1 < directions.size()) && 
        							((iLastCurrentLevelNode > 0 && directions.get(iLastCurrentLevelNode - 1).getLayer() == currentNode.getLayer()) 
        							|| (directions.get(iLastCurrentLevelNode + 1).getLayer() == currentNode.getLayer()))) {        						        					
        						Rect src = new Rect(0, 0, changeFloorIconUp.getIntrinsicWidth(), changeFloorIconUp.getIntrinsicHeight());
                    			changeFloorArrowDstPoint = new Point((float) lastCurrentLevelNode.getX(), (float) lastCurrentLevelNode.getY());
        						// The icon box spans ±60 × imageScale horizontally and ±30 ×
        						// imageScale vertically, matching the hit box in
        						// checkClickOnActiveArea.
        						Rect dst = new Rect((int)(convertToScreenX((float) lastCurrentLevelNode.getX() * 2) - 60 * imageScale), (int)(convertToScreenY((float) lastCurrentLevelNode.getY() * 2) - 30 * imageScale), 
        										    (int)(convertToScreenX((float) lastCurrentLevelNode.getX() * 2) + 60 * imageScale), (int)(convertToScreenY((float) lastCurrentLevelNode.getY() * 2) + 30 * imageScale));
        						canvas.drawBitmap(((BitmapDrawable)changeFloorIconUp).getBitmap(), src, dst, new Paint());
        					}            					
        				} else if (nextNode.getLayer() < lastCurrentLevelNode.getLayer()) {
        					if ((iLastCurrentLevelNode + 1 < directions.size()) && 
        							((iLastCurrentLevelNode > 0 && directions.get(iLastCurrentLevelNode - 1).getLayer() == currentNode.getLayer()) 
        							|| (directions.get(iLastCurrentLevelNode + 1).getLayer() == currentNode.getLayer()))) {        						        					
        						Rect src = new Rect(0, 0, changeFloorIconDown.getIntrinsicWidth(), changeFloorIconDown.getIntrinsicHeight());
                    			changeFloorArrowDstPoint = new Point((float) lastCurrentLevelNode.getX(), (float) lastCurrentLevelNode.getY());
        						Rect dst = new Rect((int)(convertToScreenX((float) lastCurrentLevelNode.getX() * 2) - 60 * imageScale), (int)(convertToScreenY((float) lastCurrentLevelNode.getY() * 2) - 30 * imageScale), 
        										    (int)(convertToScreenX((float) lastCurrentLevelNode.getX() * 2) + 60 * imageScale), (int)(convertToScreenY((float) lastCurrentLevelNode.getY() * 2) + 30 * imageScale));
        						canvas.drawBitmap(((BitmapDrawable)changeFloorIconDown).getBitmap(), src, dst, new Paint());
        					}            					        					
        				}        			   			
		    			changeFloorArrowFloor = endNode.getLayer() + 1; 		    			
    					break;
        			} else {
            			// Every earlier index that does not match clears the target, and so does a
            			// match that has no following node.
            			changeFloorArrowDstPoint = null;
            			changeFloorArrowFloor = -1;
        			}
        		}        		        		
        		
        		// Finds this floor's first route node. When the route arrives from another floor
        		// (index above 0), a plain icon there leads back to the start node's floor; a
        		// route that begins on this floor gets no icon.
        		for (int iFirstCurrentLevelNode = 0; iFirstCurrentLevelNode < directions.size(); iFirstCurrentLevelNode++) {
        			GraphNode currentNode = directions.get(iFirstCurrentLevelNode);
        			if (currentNode.equals(firstCurrentLevelNode) && (iFirstCurrentLevelNode  != 0) && (iFirstCurrentLevelNode + 1 <= directions.size())) {        			
					    // no icon when both neighbours are on other floors
					    if ((iFirstCurrentLevelNode + 1 < directions.size()) && (directions.get(iFirstCurrentLevelNode - 1).getLayer() != currentNode.getLayer()) && (directions.get(iFirstCurrentLevelNode + 1).getLayer() != currentNode.getLayer())) {        						
					    	break;
					    }
					    Rect src = new Rect(0, 0, changeFloorIcon.getIntrinsicWidth(), changeFloorIcon.getIntrinsicHeight());
					    changeFloorNoArrowDstPoint = new Point((float) firstCurrentLevelNode.getX(), (float) firstCurrentLevelNode.getY());
					    Rect dst = new Rect((int)(convertToScreenX((float) firstCurrentLevelNode.getX() * 2) - 60 * imageScale), (int)(convertToScreenY((float) firstCurrentLevelNode.getY() * 2) - 30 * imageScale), 
					    					(int)(convertToScreenX((float) firstCurrentLevelNode.getX() * 2) + 60 * imageScale), (int)(convertToScreenY((float) firstCurrentLevelNode.getY() * 2) + 30 * imageScale));
					    canvas.drawBitmap(((BitmapDrawable)changeFloorIcon).getBitmap(), src, dst, new Paint());
	    			
					    changeFloorNoArrowFloor = startNode.getLayer() + 1; 	
					    break;
        			} else {
    	            	changeFloorNoArrowDstPoint = null;
    	    			changeFloorNoArrowFloor = -1;
        			}        			
        		}
            }
        }
    }
	
    @Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Recycles the bitmap once the view leaves the window; a later setFloor loads it again.
		if (currentFloor != null) {
			currentFloor.recycle();
		}
		currentFloor = null;
	}

    /**
     * Gets closeser node to its specified coordinates
     * 
     * @param p
     * 			specified coordinates 	
     * @return Closest graph node to coordinates if exist
     */
	public GraphNode getClosestNode(Point p, int layer) {
		double dist = Double.POSITIVE_INFINITY;
		GraphNode node = null;
		
		for (GraphNode n : pathNodes) {
			if (n.getLayer() == (layer - 1)) {
				GraphNode pointNode = new GraphNode();
				pointNode.setX(p.getX());
				pointNode.setY(p.getY());
				double d = calculateDistance(n, pointNode);
		
				if (d <= dist) {
					dist = d;
					node = n;
				}
			}
		}
		return node;
	}

	/**
	 * Raises zoomLevel by 0.05, which widens the visible map, up to MAX_ZOOM. Past the limit it
	 * clamps and returns false; otherwise it returns true.
	 */
	public boolean zoomIn() {
		boolean result = true;
		if (zoomLevel + INCREASE_ZOOM > MAX_ZOOM) {
			zoomLevel = MAX_ZOOM;
			result = false;
		} else {					
			zoomLevel += INCREASE_ZOOM;
			pointZoomLevel += INCREASE_ZOOM;
			// Moves the offset back by half the growth of the visible map, in map units, so the
			// zoom stays centred. Example: aspect ratio 0.5625 and step 0.05 give a shift of -18.
			int dX = (int) (1280 * aspectRatio * (zoomLevel - INCREASE_ZOOM) - 1280 * aspectRatio * zoomLevel) / 2;
			int dY = (int) (1280 * (zoomLevel - INCREASE_ZOOM) - 1280 * zoomLevel) / 2;
			scrollBy(dX, dY);
		}
		// The tap position is rescaled from the saved values, not from its current value, so
		// repeated steps do not compound.
		if (clickedPoint != null) {
			clickedPoint.setX(clickedXValue  * pointZoomLevel);
			clickedPoint.setY(clickedYValue  * pointZoomLevel);
		}
		
		invalidate();
		return result;
	}

	/**
	 * Lowers zoomLevel by 0.05, which shows less map, down to MIN_ZOOM, and clamps and returns
	 * false past the limit. The offset moves forward by half the shrink to keep the centre in
	 * place: aspect ratio 0.5625 gives dX 18 and dY 32.
	 */
	public boolean zoomOut() {
		boolean result = true;
		if (zoomLevel - INCREASE_ZOOM < MIN_ZOOM) {
			zoomLevel = MIN_ZOOM;
			result = false;
		} else {
			zoomLevel -= INCREASE_ZOOM;
			pointZoomLevel -= INCREASE_ZOOM;
			int dX = (int) (1280 * aspectRatio * (zoomLevel + INCREASE_ZOOM) - 1280 * aspectRatio * zoomLevel) / 2;
			int dY = (int) (1280 * (zoomLevel + INCREASE_ZOOM) - 1280 * zoomLevel) / 2;
			scrollBy(dX, dY);
		}
		if (clickedPoint != null) {
			clickedPoint.setX(clickedXValue * pointZoomLevel);
			clickedPoint.setY(clickedYValue * pointZoomLevel);
		}
		invalidate();
		return result;
	}

	public boolean canZoomIn() {
		return zoomLevel < MAX_ZOOM;
	}

	public boolean canZoomOut() {
		return zoomLevel > MIN_ZOOM;
	}
		
	public  void setStartNode (GraphNode startNode) {
		this.startNode = startNode;
	}

	public  GraphNode getStartNode() {
		return startNode;
	}

	public  void setEndNode(GraphNode endNode) {
		this.endNode = endNode;
	}
	
	public GraphNode getEndNode() {
		return endNode;
	}
	
	/**
	 * Recomputes directions between startNode and endNode. The old route is cleared first, so a
	 * missing or identical end node leaves no route drawn. A new route hides the balloon and marks
	 * it for removal once the current load or pinch ends.
	 */
	public void calculatePath() {
		if ( directions != null ){
			directions.clear();
		}
		
		if (startNode == null || endNode ==null){
			Log.w(TAG, "Unable to calculate path. Start node or end node is null");			
			postInvalidate();
			return;
		}

			
			if (startNode.getNodeId() == endNode.getNodeId()) {				
				Log.w(TAG, "Start node and End node are same");
				postInvalidate();
				return;
			}
			directions = SVGDataManager.instance().pathFromNodeToNode(startNode, endNode);
			Log.d(TAG, "path length " + directions.size());
			hideBallon();
			removeBalloonPending = true;
		}	

	/**
	 * Euclidean distance in node coordinates, also used as the edge weight in the route graph.
	 */
	public double calculateDistance(GraphNode a, GraphNode b) {
		return Math.sqrt(Math.pow(a.getX() - b.getX(), 2) + Math.pow(a.getY() - b.getY(), 2));
	}
	
	/**
	 * Loads the floor's shapes and bitmap in a background task and shows a spinner dialog
	 * meanwhile, unless an error dialog is already up. The route is cleared here and recomputed in
	 * onPostExecute.
	 */
	private void loadFloorBitmap(final int floor) {
		// A request made while another load runs cancels that load's result and runs after it, so
		// the floor shown is the one setFloor records.
		if (imageLoadingTask != null && AsyncTask.Status.RUNNING == imageLoadingTask.getStatus()) {
			imageLoadingTask.cancel(false);
		}
		
		if (!MenuActivity.instance().flagShowDialogErr) {
			((MenuActivity) getContext()).showDialog(getContext(), MenuActivity.DIALOG_SPINNING_WHEEL);
		}		
		
		if (balloon != null) {
			balloon.hide();
		}
		
		if (directions != null) {
			directions.clear();
			
			postInvalidate();
		}
		
		imageLoadingTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {				
				Log.d(TAG, "Floor = " + floor);
				switch(floor) {
				case 1:
					// Active areas and facility shapes are replaced before the bitmap decodes.
					setActiveAreas(SVGDataManager.instance().inflateFloorPlanActiveAreas(getContext().getAssets(), 1));
					setSettingAreas(SVGDataManager.instance().inflateFloorSettingsData(getContext().getAssets(), 1));
					break;
				case 2:
					setActiveAreas(SVGDataManager.instance().inflateFloorPlanActiveAreas(getContext().getAssets(), 2));
					setSettingAreas(SVGDataManager.instance().inflateFloorSettingsData(getContext().getAssets(), 2));
					break;
				case 3:
					setActiveAreas(SVGDataManager.instance().inflateFloorPlanActiveAreas(getContext().getAssets(), 3));
					setSettingAreas(SVGDataManager.instance().inflateFloorSettingsData(getContext().getAssets(), 3));
					break;	
				}
				
				// The previous bitmap is let go before decoding, so the two never need memory at
				// once. It is not recycled: the UI thread may be drawing it at this moment.
				if (currentFloor != null) {
					currentFloor = null;
				}
				

					try {
						BitmapFactory.Options opt = new  BitmapFactory.Options();
			    		String floorName = "";
			    		switch(floor) {
			    		case 1:
			    			floorName = "floor1.png";			
			    			break;
			    		case 2:
			    			floorName = "floor2.png";
			    			break;
			    		case 3:
			    			floorName = "floor3.png";
			    			break;
			    		}
			    		InputStream is = null;
			    		// Any exception or OutOfMemoryError gets one retry after a garbage
			    		// collection, with the stream reopened. A second failure sets
			    		// showErrorMemory, which blanks onDraw, and shows the error dialog.
			    		try {
		    				is = getContext().getAssets().open(floorName);
							currentFloor = BitmapFactory.decodeStream(is, new Rect(-1, -1, -1, -1), opt);			    
				    		showErrorMemory = false;
						} catch (Exception e) {
							Log.e(TAG, e.getMessage(), e);
							System.gc();
							try {
								is.close();
								is = getContext().getAssets().open(floorName);
								currentFloor = BitmapFactory.decodeStream(is, new Rect(-1, -1, -1, -1), opt);				    		
								showErrorMemory = false;	
							} catch (Exception ex) {				    		
								  showErrorMemory = true;
								  showErrorDialog();
							} catch (OutOfMemoryError err) {
								showErrorMemory = true;
								showErrorDialog();
							}
						} catch (OutOfMemoryError e) {
							Log.e(TAG, e.getMessage(), e);
							System.gc();
							try {
								is.close();
								is = getContext().getAssets().open(floorName);
								currentFloor = BitmapFactory.decodeStream(is, new Rect(-1, -1, -1, -1), opt);			    		
								showErrorMemory = false;
							}
							catch (Exception ex) {				    		
							  showErrorMemory = true;							  
							  showErrorDialog();
							} catch (OutOfMemoryError err) {
								showErrorMemory = true;
								showErrorDialog();
							}
						}		    				    		
			    		// The offset returns to the top-left of the map for the new floor.
			    		setX(0f);
			    		setY(0f - mapBorder);
						float aspectRatio = ((float) getMeasuredWidth()) / ((float) getMeasuredHeight()); 				
						// In views wider than tall, both the initial zoom and the static maximum
						// become 1.
						if (aspectRatio > 1) {
							initialZoom = 1f;
							MAX_ZOOM = 1f;
							zoomLevel = initialZoom;		
						}						
						imageScale = ((float)MenuActivity.instance().getDisplayWidth())/(1280 * zoomLevel*aspectRatio);	
						is.close();
					} catch (Exception e) {
			    		e.printStackTrace();		    		
			    	}			
					// The route graph is built only while pathNodes is still null. Each sibling id
					// is matched against every node, and an Edge weighted by distance is added to
					// the node's adjacencies.
					if (pathNodes == null) {
						pathNodes = SVGDataManager.instance().inflatePathData(getContext().getAssets());						
						
						for (GraphNode node : pathNodes) {
							for (Integer id : node.getSiblings()) {
								for (GraphNode sibling : pathNodes) {
									if (sibling.getNodeId() == id) {
										node.adjacencies.add(new Edge(sibling, calculateDistance(node, sibling)));
									}
								}
							}
						}
					}
					
					setX(0f);
		    		setY(0f - mapBorder);
		    		
		    		// The spinner closes only after a successful load and when no error dialog is
		    		// showing.
		    		if (!showErrorMemory && !MenuActivity.instance().flagShowDialogErr) {
		    			((MenuActivity)getContext()).hideDialog();
		    		}
				return null;
			}
			
			@Override
			public void onPostExecute(Void result) {
									
				// Runs on the UI thread only for a load that was not cancelled; the route cleared
				// at the start is computed again for the same end nodes.
				calculatePath();
				
				// A pending request to show the tenant runs once, now that the floor's shapes are
				// present.
				if (showTenant) {
					showTenant = false;
					showTenant();
				}
				
				if (removeBalloonPending) {
					removeBallon();
					removeBalloonPending = false;
				}
				
				if (balloon != null) {
					balloon.show(isCurrentShowBatton());
				}
								
				postInvalidate();
				invalidate();
			}
			
		};
		
		imageLoadingTask.execute();
	}

	/**
	 * Posts the out-of-memory dialog to the UI thread, because the load task calls this from its
	 * background thread.
	 */
	public void showErrorDialog() {
		((MenuActivity)getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				((MenuActivity) getContext()).showDialog(getContext(), MenuActivity.DIALOG_OK, getResources().getString(R.string.error_out_of_memory));
			}
		});
	}
	
	/**
	 * Finds the shape with the given id among the active areas of the current floor
	 * 
	 * @param shapeId
	 *            - id of the shape
	 * @return matching shape or null if none matches
	 */	
	public Shape getShapeById(String shapeId) {
		// Case-insensitive linear search; activeAreas must already be set by a load.
		for (int i=0; i<activeAreas.size(); i++) {
		    if (activeAreas.get(i).getId().equalsIgnoreCase(shapeId)) {
		    	return activeAreas.get(i);
		    }
		}
		return null;
	}
	
	public static Shape getShapeById(String shapeId, List<Shape> area) {
		for (int i = 0; i < area.size(); i++) {
		    if (area.get(i).getId().equalsIgnoreCase(shapeId)) {
		    	return area.get(i);
			}
		}
		return null;
	}

	
	/**
	 * Searches floors 1 to 3 in order and returns the first match, or null.
	 */
	public Shape getShapeByIdOnEveryFloor(String shapeId) {
		for (List<Shape> area : areas) {
			for (Shape shape : area) {
				if (shape.getId().equalsIgnoreCase(shapeId)) {
					return shape;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Returns the zero-based floor index of the shape, so a match on the first floor and no match
	 * both give 0.
	 */
	public static int getShapeFloorByShapeId(String shapeId) {
		if (areas != null) {
			for (int i = 0; i < areas.size(); i++ ) {
				List<Shape> area = areas.get(i);
				for (Shape shape : area) {
					if (shape.getId().equalsIgnoreCase(shapeId)) {
						return i;
					}					
				}
			}
		} else {
			return 0;
		}
		return 0;
	}
	
	
		
	/**
	 * Sets users touched pointer position on screen
	 * 
	 * @param p
	 *            - Represents pointer coordinates and container of this
	 *            value in its descendants
	 */
	public void setClickedPoint(final Point p) {
		// The raw values become the base that the zoom steps scale.
		clickedXValue = p.getX(); 
		clickedYValue = p.getY();
		clickedPoint = new Point(clickedXValue, clickedYValue);
	}

	public void setClickedShape(Shape clickedShape) {
		this.clickedShape = clickedShape;
	}

	public float getZoomLevel() {
		return zoomLevel;
	}

	/**
	 * Selects the current tenant's shape on any floor. Its centroid, scaled by zoomLevel, becomes
	 * the tap point, and a balloon is shown for it. Nothing happens while the floor bitmap is
	 * missing.
	 */
	public void showTenant() {
		try {
			if (showErrorMemory) {
		    	return;
			}
			
			// onPostExecute calls this while the task still reports RUNNING. Dropping the
			// reference keeps a floor load requested from here from cancelling that task.
			imageLoadingTask = null;
			String encodedShapeId = Utils.encodeShapeId(String.valueOf(DataModelProxy.instance().getCurrentTenantLocation()));
			Log.d(TAG, "Encoded shape id = " + encodedShapeId);
			if (encodedShapeId == ""){
				balloon.hide();
			}else{
				// The floor found here is only logged; the shape is looked up on every floor.
				int floor = getFloorFromShape(encodedShapeId);
				Log.d(TAG, "Floor is - " + floor);
				try{
					Shape shape = getShapeByIdOnEveryFloor(encodedShapeId);
					Point centroid = shape.getCentroid();
					centroid.setX(centroid.getX() * zoomLevel);
					centroid.setY(centroid.getY() * zoomLevel);
					setClickedPoint(centroid);
					setClickedShape(shape);
					setBalloon(shape);
					balloon.setShape(shape, imageScale, x, y);
		            balloon.show(true);	
				}catch(Exception ex){
						Log.e(TAG, ex.getMessage(), ex);
				}
				// The steps run again outside the inner try. An exception here, such as a null
				// shape when no floor matches, ends in the outer catch.
				Shape shape = getShapeByIdOnEveryFloor(encodedShapeId);
			    Point centroid = shape.getCentroid();
			    centroid.setX(centroid.getX() * zoomLevel);
			    centroid.setY(centroid.getY() * zoomLevel);
			    setClickedPoint(centroid);
			    setClickedShape(shape);
			    setBalloon(shape);
			    balloon.show(true);	
			    
			}
		}
		catch(final Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}
	
	/**
	 * Remembers the flag for later re-shows and creates the balloon from clickedShape if none
	 * exists.
	 */
	public void showBallon(boolean showBaton) {
		currentShowBatton = showBaton;
		if (balloon == null) {
			setBalloon(clickedShape);
		}
		balloon.show(showBaton);
	 	postInvalidate();
	}

	public void hideBallon() {
		if (balloon != null) {
			balloon.hide();
			postInvalidate();
		}		
	}

	/**
	 * Returns the one-based floor of the shape, or 0 if no floor has it. areas must already be
	 * built, which the constructor does.
	 */
	public static int getFloorFromShape(String shapeId) {
		for (int i = 0; i < areas.size(); i++) {
			List<Shape> area = areas.get(i);
			Shape shape = getShapeById(shapeId, area);
			if (shape != null) {
				return i + 1;
			}
		}
		return 0;
	}

	public void setShowTenant(boolean show) {
		showTenant = show;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
        // Pans only with one finger. The offset moves by the scroll distance, so a drag to the
        // left (positive distanceX) raises x.
        if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
            return false;
        } 
        boolean result = true;
        Log.d(TAG,  "scroll detected x = [" + distanceX + "] y = [" + distanceY + "]");
		// New offsets are truncated to whole map units.
		int newX = (int) (getX() + distanceX);
		int newY = (int) (getY()  + distanceY);
		
		Rect r = getImageBounds(newX, newY);
		
		result = false;
		
		// Each axis moves unless the new visible area would pass the map edge in the direction of
		// travel. With zoomLevel 1.2 and aspectRatio 0.5625 the area is 864 wide, so a new x of
		// 500 puts the right edge at 1364 and a further rightward drag is refused.
		if (!((r.right > mapBorder + 1280) && (distanceX > 0)) && !((r.left < 0 - mapBorder) && (distanceX < 0))) {
			setX(newX);
			result = true;
		}		
		if (!((r.bottom > mapBorder * zoomLevel + 1280) && (distanceY > 0)) && !((r.top < -getTop()) && (distanceY < 0))) {
			setY(newY);
			result = true;
		}
		// result is true when either axis moved.
		if (result && (balloon != null)) {
			balloon.setShape(clickedShape, imageScale, x, y);
		}
	 	postInvalidate();
	 	return result;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (!inZoomProcess) {
			checkClickOnActiveArea(e);
		}
		return true;
	}


	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		inZoomProcess = true;
		if (balloon != null) {
			balloon.hide();
		}
		return true;
	}

	/**
	 * Applies the pinch: the new zoomLevel is zoomLevel / scaleFactor, so spreading fingers
	 * (factor above 1) lowers it and magnifies the map. At or past a limit it clamps and returns
	 * false, which lets the detector keep accumulating the factor from the same start.
	 */
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		Log.d("zoom", "zoom = " + (zoomLevel/detector.getScaleFactor()));
		if (zoomLevel/detector.getScaleFactor() >= MAX_ZOOM) {			
			zoomLevel = MAX_ZOOM;
			return false;
		} else if (zoomLevel/detector.getScaleFactor() <= MIN_ZOOM) {			
			zoomLevel = MIN_ZOOM;
			return false;
		} else {
			pointZoomLevel = pointZoomLevel / detector.getScaleFactor();
			float wOld = 1280 * zoomLevel * aspectRatio;
			float hOld = 1280 * zoomLevel;
			// Rounded to seven decimal places.
			float zoomLevelNew = (float) (Math.round((zoomLevel/detector.getScaleFactor())*10000000.0)/10000000.0);
			System.out.println("zoomLevel "+zoomLevel);
			System.out.println("scale factor "+detector.getScaleFactor());
			float wNew = 1280 * zoomLevelNew * aspectRatio; 
			float hNew = 1280 * zoomLevelNew; 
			Log.d("pointZoomLevel", "wNew = " + wNew + "   h="+hNew+" x="+getX());
			Point focusPoint =new Point (detector.getFocusX(),detector.getFocusY());
			float scaledFocusX, scaledFocusY;
			// The focus point is scaled by the change in visible width and height, and the offset
			// moves against the difference so the map under the fingers stays put. For example,
			// focus x 400 and wNew / wOld of 0.8 give dx = −80, which raises x by 80 / imageScale.
			scaledFocusX = focusPoint.x * wNew/ wOld;
			scaledFocusY = focusPoint.y * hNew/ hOld;
			float dx = scaledFocusX-focusPoint.x;
			float dy = scaledFocusY-focusPoint.y;
			zoomLevel = zoomLevelNew;
			if (detector.isInProgress()){
				setX(getX() - dx/imageScale);
				setY(getY() - dy/imageScale);				
				if (clickedPoint != null) {
					clickedPoint.setX(clickedPoint.getX() * detector.getScaleFactor() + (imageScale * dx * detector.getScaleFactor()));
					clickedPoint.setY(clickedPoint.getY() * detector.getScaleFactor() + (imageScale * dy * detector.getScaleFactor()));
				}				
			}
			// After the shift, a visible area that reaches past 2560 units is pulled back to end
			// at 2560.
			if (getX() + wNew > 2560){
				dx = 2560 - (getX() + wNew);
				setX(getX() + dx/imageScale);
				if (clickedPoint != null) {
					clickedPoint.setX(clickedPoint.getX() * detector.getScaleFactor() - (2 * dx * imageScale * detector.getScaleFactor()));
				}
			}
			if (getY() + hNew > 2560){
				dy = 2560 -(getY() + hNew);
				setY(getY() + dy/imageScale);
				if (clickedPoint != null) {
					clickedPoint.setY(clickedPoint.getY() * detector.getScaleFactor() - (2 * dy * imageScale * detector.getScaleFactor()));
				}
			}
		 	postInvalidate();
			return true;
		}
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		// Taps stay ignored for 500 ms, so fingers lifting after the pinch are not read as a tap.
		getHandler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				inZoomProcess = false;
			}
		}, 500);
		
		// A route computed during the pinch removes the balloon; otherwise the balloon moves to
		// the shape's new position and is shown again.
		if (clickedShape != null) {
			if (removeBalloonPending) {
				removeBallon();
				removeBalloonPending = false;
			} else {
				if (balloon != null) {
					balloon.setShape(clickedShape, imageScale, x, y);
					balloon.show(currentShowBatton);				
				}
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN: {				
        		 System.out.println(ev.getPointerCount());    		
			}
		}	
		
		// One finger goes to the GestureDetector for pans and taps, and more fingers go to the
		// ScaleGestureDetector. Returning true keeps the rest of the touch stream coming to this
		// view.
		if (ev.getPointerCount() == 1) {
			gestureDetector.onTouchEvent(ev);
		} else {
			mScaleDetector.onTouchEvent(ev);
		}
		return true;
	}
	
	/**
	 * Visible area in map units for a given offset, with the aspect ratio read from the current
	 * measured size.
	 */
	private Rect getImageBounds(int x, int y) {
		float aspectRatio = ((float) getMeasuredWidth()) / ((float) getMeasuredHeight());
		return new Rect(x, y, (int)(1280 * zoomLevel * aspectRatio + x), (int)(1280 * zoomLevel + y));
	}
	
	public int getScrolledX() {
		return (int)getX();
	}

	public int getScrolledY() {
		return (int)getY();
	}

	/**
	 * Moves the map offset rather than the View's scroll position; the zoom steps rely on this.
	 */
	@Override
	public void scrollBy(int  deltaX, int  deltaY) {		
		setX(getX() + deltaX);
		setY(getY() + deltaY);
        postInvalidate();
	}
	
	/**
	 * Converts map to screen as (value − offset) × imageScale. With offset 100 and imageScale
	 * 1.25, a map x of 300 lands at pixel 250.
	 */
	private float convertToScreenX(float xValue) {
		return (xValue - getX()) * imageScale;
	}
	
	private float convertToScreenY(float yValue) {
		return (yValue - getY()) * imageScale;
	}	
	
	public void setActiveAreas(List<Shape> activeAreas) {
		this.activeAreas = activeAreas;
	}
	
	public List<Shape> getActiveAreas() {
		return activeAreas;
	}
	
	public void setSettingAreas(List<Shape> settingAreas) {
		this.settingAreas = settingAreas;
	}
	
	public List<Shape> getSettingAreas() {
		return settingAreas;
	}
		
	public void setImageScale(float scale) {
		imageScale = scale;
	}
	
	public float getImageScale() {
		return imageScale;
	}
	
	/**
	 * Stores the map offset and leaves the View's own position unchanged.
	 */
	@Override
	public void setX(float x) {	
		this.x = x;
	}

	@Override
	public float getX() {
		return x;
	}

	@Override
	public void setY(float y) {
		this.y = y;
	}
	
	
	@Override
	public float getY() {
		return y;
	}
	
	
	public void setCurrentShowBatton(boolean currentShowBatton) {
		this.currentShowBatton = currentShowBatton;
	}	
	
	public boolean isCurrentShowBatton(){
		return currentShowBatton;
	}
	
	public void setCurrentLevel(int level) {
		currentLevel = level;
	}
	
	public int getCurrentLevel() {
		return currentLevel;
	}
	
	public void setMapViewFragment(MapViewLayoutFragment mapViewLayoutFragment) {
		mapViewFragment = mapViewLayoutFragment;	
	}	

}
