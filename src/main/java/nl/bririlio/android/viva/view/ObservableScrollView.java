/*
 * A ScrollView that reports each scroll change to one optional listener and can have touch
 * scrolling switched off. The enabled flag gates both touch interception and the ACTION_DOWN that
 * starts a gesture.
 */
package nl.bririlio.android.viva.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

	private ScrollViewListener scrollViewListener = null;
	private boolean scrollingEnabled = true;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(
			Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
	    // When disabled, touches are never taken from children, so a drag cannot start a scroll
	    // here.
	    if (!scrollingEnabled) {
	    	return false;
	    }

	    return super.onInterceptTouchEvent(event);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	@Override 
	public boolean onTouchEvent(MotionEvent ev) {
	     switch (ev.getAction()) {
	       case MotionEvent.ACTION_DOWN:
	         // Returning false on ACTION_DOWN while disabled means the rest of that gesture is not
	         // delivered to this view.
	         return scrollingEnabled ? super.onTouchEvent(ev) : scrollingEnabled;
	       default:
	         return super.onTouchEvent(ev);
	     }
    }
	
	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}
	
	public void setScrollingEnabled(boolean enabled) {
		scrollingEnabled = enabled;
	}
}
