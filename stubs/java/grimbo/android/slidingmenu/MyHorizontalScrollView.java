/*
 * Stand-in replacement for the sliding-menu library grimbo.android.slidingmenu: only what
 * MenuActivity calls.
 */
package grimbo.android.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Holds the menu and the content side by side in one horizontal row. Only code moves it
 * (smoothScrollTo from MenuActivity); a finger drag does not, so MenuActivity's menuOut flag stays
 * true to what is shown.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Gives the width of each child once the scroll view knows its own width.
	 */
	public interface SizeCallback {
		/**
		 * Returns the width in px of child idx in a scroll view w px wide; width is what it gets
		 * otherwise (the menu width given to initViews for child 0, w for the others).
		 */
		int getViewWidth(int idx, int w, int width);
	}

	private View[] children;
	private SizeCallback sizeCallback;
	private int menuWidth;
	/** Child to scroll to after the next layout, -1 when done. */
	private int scrollToViewIdx = -1;

	public MyHorizontalScrollView(Context context) {
		super(context);
		init();
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
	}

	/**
	 * Puts the children in one row, child 0 (the menu) menuWidth px wide and the others as wide as
	 * this view, each as sizeCallback may change it, and shows child scrollToViewIdx first.
	 */
	public void initViews(View[] children, int scrollToViewIdx, SizeCallback sizeCallback, int menuWidth) {
		this.children = children;
		this.sizeCallback = sizeCallback;
		this.menuWidth = menuWidth;
		this.scrollToViewIdx = scrollToViewIdx;
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (View child : children) {
			child.setVisibility(View.VISIBLE);
			row.addView(child, new LinearLayout.LayoutParams(menuWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		removeAllViews();
		addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Child widths are set on every measure pass here, whereas the grimbo library sets sizes once
	 * from a global layout listener, through a SizeCallback with another signature.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		if (children != null && w > 0) {
			for (int i = 0; i < children.length; i++) {
				int width = i == 0 ? menuWidth : w;
				if (sizeCallback != null) {
					width = sizeCallback.getViewWidth(i, w, width);
				}
				// set in place: this measure pass is the one that reads it
				children[i].getLayoutParams().width = width;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (children != null && scrollToViewIdx >= 0 && getWidth() > 0) {
			scrollTo(children[scrollToViewIdx].getLeft(), 0);
			scrollToViewIdx = -1;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
