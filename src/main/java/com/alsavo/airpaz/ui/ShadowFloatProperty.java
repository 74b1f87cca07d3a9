/*
 * Exposes DrawShadowFrameLayout's alphaFactor field as a Float Property for animators. set writes
 * the field and posts an invalidate for the next animation frame.
 */
package com.alsavo.airpaz.ui;

import android.support.v4.view.ViewCompat;
import android.util.Property;

final class ShadowFloatProperty extends Property<DrawShadowFrameLayout, Float> {

    ShadowFloatProperty(Class<Float> type, String name) {
        super(type, name);
    }


    @Override
    public Float get(DrawShadowFrameLayout object) {
        return object.alphaFactor;
    }

    @Override
    public void set(DrawShadowFrameLayout object, Float value) {

        object.alphaFactor = value;
        // redraw with each frame
        ViewCompat.postInvalidateOnAnimation(object);
    }
}
