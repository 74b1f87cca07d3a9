/*
 * An ImageView that shows a light-grey overlay while pressed, by setting a color filter in
 * setPressed and clearing it on release.
 */
package com.alsavo.airpaz.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows a translucent tint while it is pressed.
 */
public class TouchableImageView extends ImageView {

	public TouchableImageView(Context context) {
		super(context);
	}
	
	public TouchableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TouchableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setPressed(boolean pressed) {
		if (pressed) {
			// SRC_ATOP tints only the image's opaque pixels, and alpha 0xAA keeps the image partly
			// visible beneath the grey.
			setColorFilter(Color.argb(0xAA, 0xDD, 0xDD, 0xDD), PorterDuff.Mode.SRC_ATOP);
		} else {
			clearColorFilter();
		}
		
		super.setPressed(pressed);
	}
}
