// Stand-in for Silky Signature (com.williamww:silky-signature, not served by any registry), a drawing pad: hands on to
// the served gcacace SignaturePad (com.github.gcacace:signature-pad), under the minified names the pictionary calls.
package com.williamww.silkysignature.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

public class SignaturePad extends com.github.gcacace.signaturepad.views.SignaturePad {
    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** clear: the pad is empty again. */
    public void d() {
        clear();
    }

    /** The drawing on a transparent background, scaled to width x height. */
    public Bitmap h(int width, int height) {
        return Bitmap.createScaledBitmap(getTransparentSignatureBitmap(), width, height, true);
    }
}
