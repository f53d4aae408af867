/*
 * Lets a ViewPager page through ImageViewTouch images without taking drags away from a zoomed
 * image. canScroll, which the pager consults before taking a horizontal drag, reports a zoomed
 * image as scrollable until its edge reaches the pager's edge.
 */
package io.aida.plato.activities.galleries;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ImageViewTouchViewPager extends ViewPager {
    public ImageViewTouchViewPager(Context context, AttributeSet set) {
        super(context, set);
    }

    // True while the zoomed image is more than a pixel away from the pager's edge in the given direction.
    private boolean isImageEdgeReached(ImageViewTouch imageView, int direction) {
        RectF bitmapRect = imageView.getBitmapRect();
        Rect myRect = new Rect();
        this.getGlobalVisibleRect(myRect);

        // With no bitmap the image reports not scrollable, so the pager takes the drag.
        if (null == bitmapRect) {
            return false;
        }

        if (direction < 0) {
            return Math.abs(bitmapRect.right - myRect.right) > 1;
        } else {
            return Math.abs(bitmapRect.left - myRect.left) > 1;
        }
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ImageViewTouch) {
            final ImageViewTouch imageViewTouch = (ImageViewTouch) v;
            // At minimum scale the default check applies; otherwise dx is the direction, so a drag
            // with dx -20 compares right edges, and a gap of 0.5 px returns false, letting the
            // pager change page.
            return (imageViewTouch.getScale() == imageViewTouch.getMinScale()) ? super.canScroll(v, checkV, dx, x, y) : isImageEdgeReached(imageViewTouch, dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
