/*
 * A bitmap drawable whose drawing is forwarded to whatever drawable was set as its delegate. Until
 * a delegate is set, or after it is cleared, draw paints nothing.
 */
package app.blog;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class DelegatingDrawable extends BitmapDrawable {
    private Drawable delegate;

    public final void setDelegate(Drawable drawable) {
        delegate = drawable;
    }

    public void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        if (delegate != null) {
            Drawable drawable = delegate;
            Intrinsics.checkNotNull(drawable);
            drawable.draw(canvas);
        }
    }
}
