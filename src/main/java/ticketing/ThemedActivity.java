/*
 * Base screen for ticketing: after onPostCreate runs the superclass step, it calls the setup hooks
 * in a fixed order, then applies the theme, then colours the status bar. Every hook is empty here,
 * so a subclass overrides only the ones it needs. It also exposes the level, theme helper, string
 * resolver and Roboto typeface under extra names.
 */
package ticketing;

import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import app.util.TabLayoutFonts;

import app.ui.base.LevelActivity;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.config.OrganisationLevel;

import app.ui.base.ScreenSetup;

import kotlin.jvm.internal.Intrinsics;

import app.config.AppConfig;

public abstract class ThemedActivity extends LevelActivity implements ScreenSetup {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void applyStatusBarColor() {
        // On SDK versions below Lollipop nothing is changed.
        if (AppConfig.instance.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect while the window draws its own system bar
            // backgrounds and the status bar is not translucent, so both flags are set first.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getThemer().getPrimaryColor());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // onPostCreate comes after onCreate, so the hooks run once the subclass has finished its
        // own onCreate.
        super.onPostCreate(savedInstanceState);
        initViews();
        applyStyles();
        // The status bar is coloured last, with the themer's primary colour, after the screen's
        // styles.
        applyStatusBarColor();
    }

    /**
     * The screen's setup hooks, in the order they run: first its views (setContentView), then its data and
     * listeners. Each ticketing screen overrides the ones it uses.
     */
    @Override
    public void initViews() {
        // initialize runs first and setupClickListeners last. A hook that needs views bound by an
        // earlier one must not be moved ahead of it.
        initialize();
        bindViews();
        setupViews();
        bindData();
        loadData();
        setupListeners();
        bindListeners();
        registerListeners();
        setupClickListeners();
    }

    public void initialize() {
    }

    public void bindViews() {
    }

    public void setupViews() {
    }

    public void bindData() {
    }

    public void loadData() {
    }

    public void setupListeners() {
    }

    public void bindListeners() {
    }

    public void registerListeners() {
    }

    public void setupClickListeners() {
    }

    /** Styles the screen (its applyTheme). */
    public void applyStyles() {
        applyTheme();
    }

    @Override
    public void applyTheme() {
    }

    @Override
    public void onScreenResumed() {
    }

    /** The level, theme and strings under the names the ticketing screens use. */
    public final OrganisationLevel level() {
        return getLevel();
    }

    public final OrganisationLevel getOrganisationLevel() {
        return getLevel();
    }

    public final ThemeHelper getThemeHelper() {
        return getThemer();
    }

    public final ThemeHelper uiTheme() {
        return getThemer();
    }

    public final StringResolver labels() {
        return getLocaliser();
    }

    public final Typeface loadRobotoTypeface() {
        // Fails at once if the font loader returns null, instead of handing out a null typeface.
        Typeface robotoRegular = TabLayoutFonts.loadRobotoRegular(this);
        Intrinsics.checkNotNullExpressionValue(robotoRegular, "robotoRegular(this)");
        return robotoRegular;
    }


}
