package com.alsavo.airpaz;

/**
 * The attribute sets the custom views read, as declared in res/values/attrs_styleable.xml.
 */
public final class StyleableIds {
	/** 0 shadowDrawable, 1 shadowVisible. */
	public static final int[] DrawShadowFrameLayout = R.styleable.DrawShadowFrameLayout;
	/** 0 route, 1 flightCode. */
	public static final int[] ResultCard = R.styleable.ResultCard;
}
