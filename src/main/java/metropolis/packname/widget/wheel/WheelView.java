/*
 * Draws a vertical wheel from a detached LinearLayout of adapter views, translated so that the
 * current item sits mid-height, moved by scrollingOffset. Finger moves go straight to doScroll. On
 * release, a fast fling runs the Scroller, and scrollStep re-posts itself every frame, feeding
 * position deltas to doScroll until the Scroller ends and then calling settle. settle either ends
 * the gesture when no offset is left or starts a short snap to the nearest item, which also ends
 * in settle. buildItems rebuilds the layout when it is marked stale, when currentItem leaves the
 * built window or when the width changes.
 */
package metropolis.packname.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

import metropolis.packname.widget.wheel.adapters.AbstractWheelTextAdapter;

/**
 * A vertical wheel of items, the current one in the middle. A finger drags it; on release it flings
 * on and then settles on the item nearest the middle. A cyclic wheel goes on past its last item to
 * the first. With highlightCenter set, the wheel marks its middle row itself (for adapters that highlight
 * no item).
 */
public class WheelView extends View {
	/** Items shown when the height is not fixed by the layout. */
	private static final int VISIBLE_ITEMS = 3;
	/**
	 * Duration in milliseconds of the snap scroll that settle starts.
	 */
	private static final int SETTLE_DURATION = 300;
	/**
	 * Delay in milliseconds between scrollStep runs, roughly one frame at 60 frames a second.
	 */
	private static final int FRAME_DELAY = 16;

	private AbstractWheelTextAdapter viewAdapter;
	private int currentItem;
	private boolean cyclic;
	private boolean highlightCenter;

	/** How far (px) the items are moved down from where the current item sits in the middle. */
	private int scrollingOffset;
	/**
	 * The built layout's height divided by its child count; it stays zero until the first build,
	 * and while it is zero touches are ignored and halfVisible falls back to VISIBLE_ITEMS / 2.
	 */
	private int itemHeight;
	/**
	 * True from the first scrolling move or fling until settle finds no offset left, so the
	 * listeners hear one start and one finish per gesture.
	 */
	private boolean scrollingPerformed;
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	private LinearLayout itemsLayout;
	/** Index of the item at the top of itemsLayout; the layout is rebuilt when it is stale. */
	private int firstItem;
	/**
	 * Starts true so that the first draw builds the items.
	 */
	private boolean itemsStale = true;
	private WheelRecycle recycle = new WheelRecycle();

	private Scroller scroller;
	/**
	 * The Scroller's previous y. scrollStep passes only the difference to doScroll, so this is
	 * reset to zero each time a fling or snap starts from y 0.
	 */
	private int lastScrollY;
	private float lastTouchY;
	private VelocityTracker velocityTracker;
	private Handler handler = new Handler();
	private Paint centerPaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		centerPaint.setColor(0x30000000);
	}

	public void setHighlightCenter(boolean highlightCenter) {
		this.highlightCenter = highlightCenter;
		invalidate();
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// Caches are cleared so that no view built by the old adapter is reused by the new one.
		invalidateWheel(true);
	}

	public AbstractWheelTextAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		// Cached views are kept because the same adapter builds them; only the window of indexes
		// changes.
		invalidateWheel(false);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes item index the current one at once; a cyclic wheel wraps index, another clamps it.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Example with count 5: on a cyclic wheel, -1 becomes (-1 % 5 + 5) % 5 = 4 and 7 becomes
		// 2; on a wheel that does not cycle, -1 becomes 0 and 7 becomes 4.
		index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		// A pending offset also forces the reset, so passing the current index still snaps a
		// half-scrolled wheel back to the middle.
		if (index != currentItem || scrollingOffset != 0) {
			currentItem = index;
			scrollingOffset = 0;
			invalidateWheel(false);
		}
	}

	public WheelRecycle getRecycling() {
		return recycle;
	}

	public LinearLayout getItemsLayout() {
		return itemsLayout;
	}

	/**
	 * Redraws the wheel; with clearCaches the item views are built anew from the adapter.
	 */
	public void invalidateWheel(boolean clearCaches) {
		if (clearCaches) {
			recycle.clearAll();
			itemsLayout.removeAllViews();
		}
		itemsStale = true;
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * Fills itemsLayout with the items from current - half - 1 to current + half + 1, and lays it
	 * out width px wide.
	 */
	private void buildItems(int half, int width) {
		// Current children go back to the recycle under their tag before the layout is emptied, so
		// the loop below can reuse them.
		for (int i = itemsLayout.getChildCount() - 1; i >= 0; i--) {
			View view = itemsLayout.getChildAt(i);
			recycle.recycle(view, Boolean.TRUE.equals(view.getTag()));
		}
		itemsLayout.removeAllViews();
		int count = getItemsCount();
		// One extra item on each side covers the edges while the wheel is half-scrolled; for
		// example, current 5 with half 1 builds items 3 to 7.
		firstItem = currentItem - half - 1;
		for (int i = firstItem; i <= currentItem + half + 1; i++) {
			// Only called when count is above zero; on a wheel that does not cycle, indexes
			// outside 0..count-1 become empty slots.
			int index = cyclic ? (i % count + count) % count : i;
			View view;
			if (index >= 0 && index < count) {
				view = viewAdapter.getItem(index, recycle.getItem(), itemsLayout);
				view.setTag(Boolean.FALSE);
			} else {
				view = viewAdapter.getEmptyItem(recycle.getEmptyItem(), itemsLayout);
				view.setTag(Boolean.TRUE);
			}
			itemsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// A width of 0 lets the items take their natural width, which is what onMeasure needs when
		// its width is not fixed.
		itemsLayout.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
		// Assumes all items are the same height; integer division drops any remainder.
		itemHeight = itemsLayout.getMeasuredHeight() / itemsLayout.getChildCount();
		itemsStale = false;
	}

	/** Items shown above (and below) the current one in a wheel of this height. */
	private int halfVisible() {
		// Rounds up, so a partly shown row at each edge is also built; for example, height 350
		// with itemHeight 100 gives (3 + 1) / 2 = 2.
		return itemHeight == 0 ? VISIBLE_ITEMS / 2 : (getHeight() / itemHeight + 1) / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no items the default measurement applies, and onDraw and onTouchEvent do nothing.
		if (getItemsCount() == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Builds the items only to learn their size; the wheel then asks for VISIBLE_ITEMS rows of
		// height.
		buildItems(VISIBLE_ITEMS / 2, widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : 0);
		setMeasuredDimension(resolveSize(itemsLayout.getMeasuredWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
		// That build used VISIBLE_ITEMS rather than the half that fits the real height, so the
		// next draw must rebuild.
		itemsStale = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() == 0) {
			return;
		}
		int half = halfVisible();
		// A rebuild is needed after invalidateWheel, after scrolling has moved currentItem away
		// from the built window, or when the view's width has changed.
		if (itemsStale || firstItem != currentItem - half - 1 || itemsLayout.getWidth() != getWidth()) {
			buildItems(half, getWidth());
			// Recomputed because the build may have changed itemHeight.
			half = halfVisible();
		}
		// Where the current item's row must start for it to be vertically centred.
		int top = (getHeight() - itemHeight) / 2;
		if (highlightCenter) {
			canvas.drawRect(0, top, getWidth(), top + itemHeight, centerPaint);
		}
		canvas.save();
		// Example: top 100, offset 20, firstItem 3, currentItem 5, itemHeight 100 gives 100 + 20 -
		// 200 = -80, which puts item 5 at y 120.
		canvas.translate(0, top + scrollingOffset - (currentItem - firstItem) * itemHeight);
		itemsLayout.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items, or before any build, there is nothing to scroll and the event is left
		// unconsumed.
		if (!isEnabled() || getItemsCount() == 0 || itemHeight == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops a running fling or snap at once.
			handler.removeCallbacks(scrollStep);
			scroller.forceFinished(true);
			lastTouchY = event.getY();
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(event);
			if (getParent() != null) {
				// Keeps a scrolling parent from taking the vertical drag over.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (velocityTracker != null) {
				velocityTracker.addMovement(event);
			}
			// Only whole pixels are applied, and lastTouchY moves by exactly that amount, so
			// sub-pixel movement builds up until it reaches a pixel.
			int dy = (int) (event.getY() - lastTouchY);
			if (dy != 0) {
				startScrolling();
				lastTouchY += dy;
				doScroll(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int velocity = 0;
			if (velocityTracker != null) {
				velocityTracker.addMovement(event);
				// Pixels per second; a downward finger gives a positive value, the same sign as
				// doScroll's delta.
				velocityTracker.computeCurrentVelocity(1000);
				velocity = (int) velocityTracker.getYVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
			}
			// Below the platform's fling threshold the wheel only snaps, and only if a move
			// actually scrolled it, so a tap changes nothing.
			if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
				startScrolling();
				lastScrollY = 0;
				// The fling starts at y 0 with bounds too wide to stop it; a wheel that does not
				// cycle is held at its ends by doScroll instead.
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				handler.post(scrollStep);
			} else if (scrollingPerformed) {
				settle();
			}
			break;
		}
		return true;
	}

	/**
	 * Moves the items delta px down, changing the current item each time they pass a whole item.
	 * A wheel that does not cycle stops at its first and last items.
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		scrollingOffset += delta;
		// Example with itemHeight 100 and currentItem 5: offset 250 gives shift 2, pos 3, rest 50;
		// offset -30 gives shift 0 because Java division truncates toward zero, so pos stays 5 and
		// rest is -30.
		int shift = scrollingOffset / itemHeight;
		int pos = currentItem - shift;
		int rest = scrollingOffset - shift * itemHeight;
		if (cyclic) {
			pos = (pos % count + count) % count;
		} else if (pos < 0 || pos == 0 && rest > 0) {
			pos = 0;
			rest = 0;
		} else if (pos >= count || pos == count - 1 && rest < 0) {
			pos = count - 1;
			rest = 0;
		}
		currentItem = pos;
		// The rest keeps the sign of the offset, so the offset's size always stays below
		// itemHeight.
		scrollingOffset = rest;
		invalidate();
	}

	/** Scrolls on to the item nearest the middle, then tells the listeners. */
	private void settle() {
		// Every fling or snap passes through here when it ends, so a wheel resting exactly on an
		// item ends the gesture.
		if (scrollingOffset == 0) {
			finishScrolling();
			return;
		}
		int delta = -scrollingOffset;
		// Example with itemHeight 100: offset 70 gives delta -70 + 100 = 30, moving on to the item
		// above; offset 30 gives delta -30, back to the current item.
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			delta += scrollingOffset > 0 ? itemHeight : -itemHeight;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, delta, SETTLE_DURATION);
		handler.post(scrollStep);
	}

	private Runnable scrollStep = new Runnable() {
		public void run() {
			// Each step applies only the change since the previous step; a snap started from the
			// settle below runs through this same Runnable.
			scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (!scroller.isFinished()) {
				handler.postDelayed(this, FRAME_DELAY);
			} else {
				settle();
			}
		}
	};

	private void startScrolling() {
		if (!scrollingPerformed) {
			scrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (scrollingPerformed) {
			scrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		// Redraws even when no gesture was running.
		invalidate();
	}
}
