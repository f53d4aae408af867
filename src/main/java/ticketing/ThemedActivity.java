package ticketing;

import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import app.util.TabLayoutFonts;

import app.ui.base.LevelActivity;

import app.ui.base.ScreenSetup;

import app.collections.j_2;

import app.config.AppConfig;

/**
 * Base activity that styles its own views and the status bar once onCreate has finished.
 */
public abstract class ThemedActivity extends LevelActivity implements ScreenSetup {

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void applyStatusBarColor() {
        // Window.setStatusBarColor exists only from Lollipop on, so older devices keep the default
        // bar.
        if (AppConfig.instance.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            // The color only shows when the window draws system bar backgrounds and the status bar
            // is not translucent, so both flags are set first.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getThemer().getPrimaryColor());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // initViews runs before the styles and the status bar color are applied to the views it
        // sets up.
        initViews();
        applyStyles();
        applyStatusBarColor();
    }

    public final Typeface loadRobotoTypeface() {
        Typeface robotoRegular = TabLayoutFonts.robotoRegular(this);
        j_2.d(robotoRegular, "robotoRegular(this)");
        return robotoRegular;
    }


}
