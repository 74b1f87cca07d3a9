/*
 * The row of tab views inside SlidingTabLayout, which also draws a colored indicator under the
 * selected tab and a line along the bottom edge. Page-change code feeds setSelectedPosition with
 * the current page and its scroll fraction, and onDraw moves the indicator's edges and blends its
 * color toward the next tab by that fraction. Colors come from a custom TabColorizer when one is
 * set, otherwise from the built-in SimpleTabColorizer; setSelectedIndicatorColors clears the
 * custom one.
 */
package com.alsavo.airpaz.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Layout for {@link SlidingTabLayout} used as the tabstrip
 */
class SlidingTabStrip extends LinearLayout {
	private final int bottomBorderHeight;
	private final Paint bottomBorderPaint;
	private final int selectedIndicatorHeight;
    private final Paint selectedIndicatorPaint;
    private final int defaultForeground;

	/**
	 * Index of the tab the indicator starts from, and the fraction from 0 to 1 it has moved toward
	 * the next tab.
	 */
	private int selectedPosition;
    private float positionOffset;

	private TabColorizer customColorizer;
	private final SimpleTabColorizer defaultColorizer;
	
	/**
	 * Keeps the red, green and blue of color and replaces its alpha.
	 */
	private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color),
                Color.green(color), Color.blue(color));
    }
    
    /**
     * ratio weights color1 and the rest weights color2, and the result is fully opaque; red 200
     * and 100 at ratio 0.25 give 0.25 * 200 + 0.75 * 100 = 125.
     */
    private static int blendColors(final int color1, final int color2, final float ratio) {
    	final float blendRatio = 1.0f - ratio;
    	final float r = Color.red(color1) * ratio + Color.red(color2) * blendRatio;
    	final float g = Color.green(color1) * ratio + Color.green(color2) * blendRatio;
    	final float b = Color.blue(color1) * ratio + Color.blue(color2) * blendRatio;
    	return Color.rgb((int) r, (int) g, (int) b);
    }
    
    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A LinearLayout skips onDraw by default, so without this the indicator would never be
        // drawn.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        final int themeForeground = outValue.data;
        // Alpha 0x26 is 38 of 255, about 15% opacity, used for the bottom border.
        defaultForeground = withAlpha(themeForeground, (byte) 0x26);

        defaultColorizer = new SimpleTabColorizer();
        // A single color, so every tab position maps to the same indicator color.
        defaultColorizer.setColors(0xFF33b5e5);

        // 0 dp times density is 0 pixels, so the bottom border rectangle has no height.
        bottomBorderHeight = (int) (0.0f * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(defaultForeground);

        // 3 dp in pixels; at density 2 this is 6.
        selectedIndicatorHeight = (int) (3.0f * density);
        selectedIndicatorPaint = new Paint();
    }
    
    void setSelectedPosition(int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    void setCustomColorizer(TabColorizer customizer) {
        customColorizer = customizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customColorizer = null;
        defaultColorizer.setColors(colors);
        invalidate();
    }
    

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final TabColorizer tabColorizer = customColorizer != null
        		? customColorizer
        		: defaultColorizer;

        // Thick colored underline below the current selection
        if (childCount > 0) {
            // selectedPosition must be below childCount here, or getChildAt returns null and the
            // next line throws.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getColor(selectedPosition);

            // Interpolates only while partway into a scroll and when a next tab exists; the last
            // tab has none.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getColor(selectedPosition + 1);
                if (color != nextColor) {
                    // Weights the next tab's color by the offset, so at 0.25 the color is a
                    // quarter of the way toward it.
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Each edge moves linearly toward the next tab's; with left 0, the next left 200
                // and offset 0.5, left becomes 100.
                left = (int) (positionOffset * nextTitle.getLeft() +
                		(1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                		(1.0f - positionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);

            // Fills the last selectedIndicatorHeight pixels of the strip between the computed
            // edges.
            canvas.drawRect(left, height - selectedIndicatorHeight,
                    right, height, selectedIndicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderHeight, getWidth(), height,
        		bottomBorderPaint);
    }
}
