/*
 * Stand-in replacement for the sliding-menu library grimbo.android.slidingmenu: only what
 * MenuActivity calls.
 */
package grimbo.android.slidingmenu;

import android.view.View;

/**
 * Sizes the menu (child 0) menuWidth px wide, but never so wide that the content's button that
 * slides the menu back leaves the screen.
 */
public class SizeCallbackForMenu implements MyHorizontalScrollView.SizeCallback {

	private View btnSlide;
	private int menuWidth;

	public SizeCallbackForMenu(View btnSlide, int menuWidth) {
		this.btnSlide = btnSlide;
		this.menuWidth = menuWidth;
	}

	@Override
	public int getViewWidth(int idx, int w, int width) {
		// the button's width is 0 until it has been measured
		return idx == 0 ? Math.min(menuWidth, w - btnSlide.getMeasuredWidth()) : width;
	}
}
