/*
 * Treats height changes during measuring as the soft keyboard opening or closing, records the
 * result and tells an optional listener.
 */
package metropolis.packname.core;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

public class MyCustomRelativeLayout extends RelativeLayout {

	private Context ctx;
	private SoftInputListener mListener;
	/**
	 * Stays false until a height increase is seen.
	 */
	private boolean isKeyboardClosed;

	public MyCustomRelativeLayout(Context context, AttributeSet attributeSet) {
	   super(context, attributeSet);
	   ctx = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	   int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);  
	   // getHeight is 0 before the first layout, so the first measure reports nothing.
	   final int lastHeight = getHeight();
	   Log.d("myRelative ", lastHeight + " " + proposedheight);
	   // a shrinking height means the soft keyboard is shown, a growing one that it is hidden
	   if (lastHeight != 0) {
	      // Example: a height of 800 followed by a proposed 500 reports the keyboard shown; going
	      // back to 800 reports it hidden.
	      if (lastHeight > proposedheight) {
	    	  isKeyboardClosed = false;
	         if (mListener != null) {
	            mListener.onSoftInputShown();
	         }

	      } else if (lastHeight < proposedheight) {
	    	  isKeyboardClosed = true;
	         if (mListener != null) {
	            mListener.onSoftInputHide();
	         }
	      }
	   } 
	   super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public boolean isKeyboardClosed() {
	   return isKeyboardClosed;
	}
	public void setOnSoftInputListener(SoftInputListener listener) {
	   mListener = listener;
	}

	public static interface SoftInputListener {
	   public void onSoftInputHide();
	   public void onSoftInputShown();
	}
}
