/*
 * Holds an outer and an inner rectangle with separate horizontal and vertical scale factors. It
 * only stores and returns them; any mapping between the rectangles is left to callers.
 */
package app.export;

import android.graphics.RectF;

public class ViewportTransform {
    /**
     * The RectF objects are kept as passed, not copied, so later changes the caller makes to them
     * show through the getters.
     */
    private RectF outerBounds;
    private RectF innerBounds;
    private float scaleX;
    private float scaleY;

    public ViewportTransform(RectF outer, RectF inner, float scaleX, float scaleY) {
        this.outerBounds = outer;
        this.innerBounds = inner;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public RectF getOuterBounds() {
        return outerBounds;
    }

    public float getScaleY() {
        return scaleY;
    }

    public RectF getInnerBounds() {
        return innerBounds;
    }

    public float getScaleX() {
        return scaleX;
    }
}
