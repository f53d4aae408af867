// Stand-in for zxing-android-embedded's DecoratedBarcodeView (the library is not served; ZXing core is): the camera
// preview that decodes barcodes. There is no camera here: a preview frame is handed in (onPreviewFrame) and decoded
// with ZXing core while the view is resumed. Minified names the app calls: b = decodeContinuous, f = pause, g = resume.
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class DecoratedBarcodeView extends FrameLayout {
    private jc.a_2 callback;
    private boolean resumed;

    public DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void b(jc.a_2 callback) {
        this.callback = callback;
    }

    public void f() {
        resumed = false;
    }

    public void g() {
        resumed = true;
    }

    /** A frame of the camera preview: a barcode found in it goes to the decode callback. */
    public void onPreviewFrame(Bitmap frame) {
        if (!resumed || callback == null) return;
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            callback.b(new jc.b_2(new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))))));
        } catch (NotFoundException e) {
            // no barcode in this frame
        }
    }
}
