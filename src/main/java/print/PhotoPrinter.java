package print;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.print.PrintHelper;

/** Prints a taken photo through AndroidX's PrintHelper (final, so handed on to): the name the challenge photo screen uses. */
public final class PhotoPrinter {
    private final PrintHelper helper;

    public PhotoPrinter(Context context) {
        helper = new PrintHelper(context);
    }

    public void setScaleMode(int scaleMode) {
        helper.setScaleMode(scaleMode);
    }

    public void printBitmap(String jobName, Bitmap bitmap) {
        helper.printBitmap(jobName, bitmap);
    }
}
