/*
 * A ScrollView that forwards each scroll change to one optional PagedListCallback, passing itself
 * along with the new and old offsets. A new listener replaces the old one, and null turns
 * reporting off.
 */
package com.alsavo.airpaz.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.alsavo.airpaz.callback.PagedListCallback;

/**
 * A ScrollView that reports its scroll changes to a listener.
 */
public class ScrollViewExt extends ScrollView {

	private PagedListCallback scrollViewListener = null;

	public ScrollViewExt(Context context) {
		super(context);
	}

	public ScrollViewExt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The base class updates first, so the listener sees the scroll already applied.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	public void setScrollViewListener(PagedListCallback listener) {
		this.scrollViewListener = listener;
	}
}
