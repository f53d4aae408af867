/*
 * Small view and bitmap helpers: scaling a colour's alpha, converting dp to pixels, rendering and
 * tinting drawables, and showing or hiding the soft keyboard. Both keyboard methods run their work
 * inside SafeRunner.runSafely. Several public names forward to withAlpha or getTintedBitmap, so a
 * change to either one shows up under every alias.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class UiUtils {
    public static int withAlpha(int color, float ratio) {
        // Scales the existing alpha rather than replacing it. Opaque 255 with ratio 0.5 gives
        // round(127.5) = 128, and an alpha of 128 with 0.5 gives 64. The RGB channels are kept as
        // they are.
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(alpha, r, g, b);
    }

    public static void hideKeyboard(final Activity activity) {
        SafeRunner.runSafely(new OnCompleteListener() {
            @Override
            public void onComplete() {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The window token comes from whichever view currently has focus.
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        });
    }

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by the density bucket, densityDpi over 160. For example,
        // at densityDpi 320, 10 dp gives 20 px.
        int px = Math.round(dp * displayMetrics.density);
        // Math.round rounds halves up, so 1 dp at density 1.5 gives 2 px and 3 dp at density 0.75
        // gives 2 px.
        return px;
    }

    public static Bitmap drawableToBitmap(Resources resources, int id) {
        Drawable inputImage = resources.getDrawable(id);
        Canvas canvas = new Canvas();
        // The output has the drawable's intrinsic width and height. ARGB_8888 keeps transparency.
        Bitmap outputBitmap = Bitmap.createBitmap(inputImage.getIntrinsicWidth(), inputImage.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(outputBitmap);
        // Drawables paint only inside their bounds, which start empty, so without this nothing
        // would be drawn.
        inputImage.setBounds(0, 0, inputImage.getIntrinsicWidth(), inputImage.getIntrinsicHeight());
        inputImage.draw(canvas);
        return outputBitmap;
    }

    public static Bitmap getTintedBitmap(Context context, int id, int tint) {
        Drawable drawable = context.getResources().getDrawable(id, context.getTheme());

        // Vector and other non-bitmap drawables give null, so callers of getTintedBitmap and all
        // its aliases must handle null.
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }

        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return tintBitmap(context, bitmap, tint);
    }

    public static Bitmap tintBitmap(Context context, Bitmap bitmap, int tint) {
        int color = tint;
        Resources resources = context.getResources();
        // A tint of 0, which is transparent black, is treated as no colour given and becomes
        // white. A fully transparent tint therefore cannot be requested.
        if (color == 0) {
            color = Color.WHITE;
        }

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        final Bitmap outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(outBitmap);
        // The source is drawn onto a new bitmap, so the input bitmap stays unchanged.
        canvas.drawBitmap(bitmap, 0, 0, null);

        final Paint paint = new Paint();
        paint.setColor(color);
        // SRC_ATOP paints the colour only over the bitmap's non-transparent pixels
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawRect(0, 0, width, height, paint);
        // Wrapping in a BitmapDrawable and unwrapping returns outBitmap itself.
        return new BitmapDrawable(resources, outBitmap).getBitmap();
    }

    public static void showKeyboard(final Activity activity, final EditText editText) {
        SafeRunner.runSafely(new OnCompleteListener() {
            @Override
            public void onComplete() {
                // Focus is requested first because showSoftInput acts on the view that receives
                // input. SHOW_IMPLICIT is only a request, and the system may decline it.
                editText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }

        });
    }

    /** getTintedBitmap under the name the challenge screens call it by. */
    /** withAlpha and getTintedBitmap under the names the ticketing screens use. */
    public static int adjustAlpha(int color, float ratio) {
        return withAlpha(color, ratio);
    }

    /**
     * This method and the two aliases after it return exactly what getTintedBitmap returns,
     * including null.
     */
    public static Bitmap getColoredBitmap(Context context, int id, int tint) {
        return getTintedBitmap(context, id, tint);
    }

    public static Bitmap tintedBitmap(Context context, int id, int tint) {
        return getTintedBitmap(context, id, tint);
    }

    /** The session screens' name for getTintedBitmap. */
    public static Bitmap setIconColor(Context context, int id, int tint) {
        return getTintedBitmap(context, id, tint);
    }
}
