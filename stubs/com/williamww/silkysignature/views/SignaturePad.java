// Stand-in for Silky Signature (com.williamww:silky-signature, not served by any registry), a drawing pad: hands on to
// the served gcacace SignaturePad (com.github.gcacace:signature-pad), whose clear it keeps; adds the member the
// pictionary calls that only Silky Signature has.
package com.williamww.silkysignature.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;

public class SignaturePad extends com.github.gcacace.signaturepad.views.SignaturePad {
    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The drawing on a transparent background, scaled to width x height. */
    public Bitmap getFixedSizeSignatureBitmap(int width, int height) {
        return Bitmap.createScaledBitmap(getTransparentSignatureBitmap(), width, height, true);
    }

    // gcacace's onSaveInstanceState makes a bitmap of the pad's size, which throws while the pad was never laid out.
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        if (getWidth() > 0 && getHeight() > 0) super.dispatchSaveInstanceState(container);
    }
}
