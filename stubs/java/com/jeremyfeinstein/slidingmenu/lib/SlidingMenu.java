// Stand-in for an outside side-menu library's SlidingMenu: a menu panel added over the activity's window at its left or right edge, shown and hidden by toggle().
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	/* 0 left, 1 right */
	private int mode;
	private int behindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	private int shadowWidth;
	private Drawable shadow;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(GONE);
		setClickable(true);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/* touch dragging is not stood in: the menu opens and closes through toggle() */
	public void setTouchModeAbove(int touchMode) {
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
	}

	public void setBehindWidthRes(int resId) {
		behindWidth = getResources().getDimensionPixelSize(resId);
	}

	/* the panel goes over the activity's content at the menu's edge */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored and nothing slides; the library moves the content aside to uncover
		// the menu behind it.
		activity.addContentView(this, new FrameLayout.LayoutParams(behindWidth, ViewGroup.LayoutParams.MATCH_PARENT,
				mode == 1 ? Gravity.RIGHT : Gravity.LEFT));
	}

	public void setMenu(int layoutId) {
		removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, this, true);
	}

	public void toggle() {
		// Shown or hidden at once, without the library's sliding animation.
		setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadow != null && shadowWidth > 0) {
			int left = mode == 1 ? 0 : getWidth() - shadowWidth;
			shadow.setBounds(left, 0, left + shadowWidth, getHeight());
			shadow.draw(canvas);
		}
	}
}
