/*
 * Reads one color value from a context's theme, given a theme attribute id.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;

public class ThemeUtils {
    public static int getThemeColor(int id, Context context) {
        int[] styledAttributes = {id};
        TypedArray typedArray = context.obtainStyledAttributes(styledAttributes);
        try {
            // Index 0 is the sole requested attribute; the default 0 comes back when the theme
            // leaves it unset.
            return typedArray.getColor(0, 0);
        } finally {
            // Recycling in finally releases the TypedArray even when getColor throws.
            typedArray.recycle();
        }
    }
}
