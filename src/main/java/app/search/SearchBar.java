/*
 * Drives a search text field and a toggle icon. bind must be called first, since it finds the
 * views, creates both icon bitmaps and installs the listeners that the other methods rely on. The
 * searching flag holds the open or closed state: clicking or focusing the field opens search, the
 * icon toggles it, and reset closes it. Typed text reaches the callback through SearchTextWatcher,
 * either directly or after a debounce, and dispatchQuery forwards it only while searching.
 */
package app.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.base.ThemeHelper;
import app.util.OnCompleteListener;
import app.util.SafeRunner;
import app.util.UiUtils;

import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.Arrays;

public class SearchBar {
    private Context context;
    private View root;
    private ThemeHelper theme;
    private boolean searching = false;
    /**
     * When true, tapping the icon does not open search but reports onSearchBlocked; the field's
     * click and focus listeners still open it.
     */
    private Boolean searchAllowed = false;
    private View editContainer;
    private EditText textField;
    private ImageView searchIcon;
    private Bitmap closeIcon;
    private Bitmap searchBitmap;
    private SearchCallback callback;
    private void toggleSearch(final Context context, final SearchCallback searchCallback) {
        if (searching) {
            searching = false;
            updateIcon();
            // searching is already false here, so dispatchQuery drops the empty query this
            // clearing produces, unless search is reopened before a debounced dispatch fires.
            textField.setText("");
            textField.clearFocus();
            SafeRunner.runSafely(new OnCompleteListener() {
                public void onComplete() {
                    InputMethodManager inputManager = (InputMethodManager) context.
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(textField.getWindowToken(), 0);
                }
            });
            searchIcon.setContentDescription("Perform Search");
            searchCallback.onSearchClosed();
        } else {
            // Checked only when opening; closing through the icon is never blocked. The value must
            // be non-null, as it is unboxed here.
            if (searchAllowed) {
                searchCallback.onSearchBlocked(this);
            } else {
                searching = true;
                updateIcon();
                // Focus is requested after searching is set, so the focus listener sees search
                // already open and does not call onSearchOpened a second time.
                textField.requestFocus();
                SafeRunner.runSafely(new OnCompleteListener() {
                    public void onComplete() {
                        InputMethodManager inputManager = (InputMethodManager) context.
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                });
                searchIcon.setContentDescription("Exit Search");
                searchCallback.onSearchOpened();
            }

        }
    }

    final void dispatchQuery(Editable text, SearchCallback searchCallback) {
        String query = text.toString();
        // Text typed while search is closed is dropped, not queued for later.
        if (searching) {
            searchCallback.onTextChanged(query);
        }
    }

    private void updateIcon() {
        if (searching) {
            searchIcon.setBackgroundColor(theme.getSecondaryColor());
            searchIcon.setImageBitmap(closeIcon);
        } else {
            searchIcon.setBackgroundColor(theme.getBackgroundColor());
            searchIcon.setImageBitmap(searchBitmap);
        }
    }

    /**
     * Must run before toggleSearch, reset or updateIcon, since they use the views, bitmaps, theme
     * and callback set here.
     */
    public void bind(final Context context, View root, ThemeHelper theme, Boolean searchAllowed, Integer debounce, SearchCallback callback) {
        this.context = context;
        this.root = root;
        this.theme = theme;
        this.editContainer = root.findViewById(R.id.edit_container);
        this.textField = (EditText) root.findViewById(com.facebook.R.id.text);
        this.searchAllowed = searchAllowed;
        this.callback = callback;
        textField.setContentDescription("Enter text to Search");
        // The search bitmap comes from the callback and the close bitmap from createCloseIcon;
        // each can be changed by overriding its method.
        searchBitmap = callback.createSearchIcon(context, theme);
        closeIcon = this.createCloseIcon(context, theme);
        searchIcon = (ImageView) root.findViewById(R.id.search);
        searchIcon.setContentDescription("Perform Search");

        // A click opens search without changing focus, the keyboard or the icon's content
        // description.
        textField.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!searching) {
                    searching = true;
                    updateIcon();
                    searchIcon.setImageBitmap(closeIcon);
                    callback.onSearchOpened();
                }
            }
        });

        textField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && !searching) {
                    searching = true;
                    updateIcon();
                    searchIcon.setImageBitmap(closeIcon);
                    searchIcon.setContentDescription("Exit Search");
                    callback.onSearchOpened();
                }

            }
        });
        // debounce may be null, in which case every edit is dispatched at once.
        textField.addTextChangedListener(new SearchTextWatcher(this, debounce, callback));
        searchIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toggleSearch(context, callback);
            }
        });
        editContainer.setBackgroundColor(theme.getSurfaceColor());
        theme.styleBackgroundText(Arrays.asList(new TextView[]{textField}));
        // Draws the icon for the initial closed state.
        updateIcon();
    }

    protected Bitmap createCloseIcon(Context context, ThemeHelper theme) {
        Bitmap tinted = UiUtils.getTintedBitmap(context, R.drawable.modal_close, theme.getPrimaryTextColor());
        return tinted;
    }

    /**
     * Same steps as closing through toggleSearch, but runs even when search is already closed, so
     * onSearchClosed is called on every reset.
     */
    public void reset() {
        searching = false;
        updateIcon();
        textField.setText("");
        textField.clearFocus();
        SafeRunner.runSafely(new OnCompleteListener() {
            public void onComplete() {
                InputMethodManager inputManager = (InputMethodManager) context.
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(textField.getWindowToken(), 0);
            }
        });
        searchIcon.setContentDescription("Perform Search");
        callback.onSearchClosed();
    }
}
