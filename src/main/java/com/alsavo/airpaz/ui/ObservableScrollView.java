package com.alsavo.airpaz.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * This class provide with the API to notify the caller to take
 * an appropriate action when scrolling occurs.
 * 
 */
public class ObservableScrollView extends ScrollView {
	private PositionListener callbacks;
	
	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Widened from protected to public so callers can read the scroll range.
	 */
	@Override
	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only the vertical offset is reported. There is one listener, replaced by setCallbacks;
		// null stops reports.
		if (callbacks != null) {
			// Callback to the PositionListener
			callbacks.onScrollYChanged(t); // vertical scroll position
		}
	}
	
	public void setCallbacks(PositionListener listener) {
		callbacks = listener;
	}

}
