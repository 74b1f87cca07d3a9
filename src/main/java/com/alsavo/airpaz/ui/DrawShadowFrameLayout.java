/*
 * A FrameLayout that paints a shadow drawable, read from styleable attributes, over its children
 * after they draw. The shadow's bounds span the full width and run from a top offset down to the
 * bottom edge. They are recomputed whenever the size or the offset changes. For a nine-patch
 * shadow, the paint alpha is set from alphaFactor on each draw.
 */
package com.alsavo.airpaz.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Property;
import android.widget.FrameLayout;

import com.alsavo.airpaz.StyleableIds;

/**
 * FrameLayout that can draw a shadow drawable over its content,
 * starting at a configurable top offset.
 */
public class DrawShadowFrameLayout extends FrameLayout {
	private static Property shadowAlphaProperty = new ShadowFloatProperty(Float.class, "shadowAlpha");
	
	private Drawable shadowDrawable;
	private boolean drawShadow;
	private int shadowTopOffset;
	private int layoutWidth;
	private int layoutHeight;
	private NinePatchDrawable ninePatchDrawable;
	
	float alphaFactor = 1.0f;

	public DrawShadowFrameLayout( Context context) {
		this(context, null, 0);
	}
	
	public DrawShadowFrameLayout( Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public DrawShadowFrameLayout( Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.DrawShadowFrameLayout, 0, 0);
		// Index 0 of the styleable array is the shadow drawable and index 1 the drawShadow flag,
		// which defaults to true.
		shadowDrawable = typedArray.getDrawable(0);
		if (shadowDrawable != null) {
			// The callback lets the drawable ask this view to redraw.
			shadowDrawable.setCallback(this);
			if (shadowDrawable instanceof NinePatchDrawable) {
				ninePatchDrawable = (NinePatchDrawable) shadowDrawable;
			}
		}
		drawShadow = typedArray.getBoolean(1, true);
		// With no shadow to paint, the view skips its own drawing pass.
		setWillNotDraw(!drawShadow || shadowDrawable == null);
		typedArray.recycle();
	}
	
	private void updateShadowBounds() {
		if (shadowDrawable != null) {
			shadowDrawable.setBounds(0, shadowTopOffset, layoutWidth, layoutHeight);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Drawing after super places the shadow on top of the children.
		super.draw(canvas);
		if (shadowDrawable != null && drawShadow) {
			if (ninePatchDrawable != null) {
				// An alphaFactor from 0 to 1 maps to a paint alpha from 0 to 255; for example, 0.5
				// gives 127.
				ninePatchDrawable.getPaint().setAlpha((int) (255 * alphaFactor));
			}
			shadowDrawable.draw(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutWidth = w;
        layoutHeight = h;
        updateShadowBounds();
	}

	public void setShadowTopOffset(int topOffset) {
		shadowTopOffset = topOffset;
		updateShadowBounds();
		// The redraw is posted for the next animation frame rather than done at once.
		ViewCompat.postInvalidateOnAnimation(this);
	}
}
