/*
 * Base for search listeners: subclasses receive open, close and query events from SearchBar,
 * blocked opens are ignored by default, and the search icon is a search drawable tinted with the
 * theme's accent text colour unless overridden.
 */
package app.search;

import android.content.Context;
import android.graphics.Bitmap;

import app.ui.base.ThemeHelper;
import app.util.UiUtils;

import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

public abstract class SearchCallback {
    protected void onSearchBlocked(SearchBar ignored) {
    }

    protected abstract void onTextChanged(String query);

    protected abstract void onSearchOpened();

    protected abstract void onSearchClosed();

    protected Bitmap createSearchIcon(Context context, ThemeHelper theme) {
        
        Bitmap tinted = UiUtils.getTintedBitmap(context, R.drawable.search_black, theme.getAccentTextColor());
        return tinted;
    }
}
