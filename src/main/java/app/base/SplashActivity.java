/*
 * Abstract splash screen that, on every resume, loads the organisation's cached splash image from
 * the level's splash directory into the splash_bg view when that file exists. Any exception along
 * the way is sent to Sentry and the screen carries on. Subclasses report login results through
 * onLoginSuccess and onLoginError. Success sets the complete-profile flag, routes to the terms
 * action and finishes this activity. Errors show a localised toast.
 */
package app.base;

import android.view.View;
import android.widget.ImageView;

import app.feature.OrganisationRepository;

import com.squareup.picasso.Picasso;

import app.util.StorageFiles;
import app.util.ToastUtils;

import io.aida.plato.models.Network;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;
import io.sentry.Sentry;

import java.io.File;

import app.launch.LaunchRouter;

import app.ui.base.BaseThemedActivity;

import app.config.PreferenceStore;

public abstract class SplashActivity extends BaseThemedActivity {

    private ImageView splashImage;

    private File imageFile;

    @Override
    protected void onResume() {
        super.onResume();

        View vSplash = findViewById(R.id.splash_bg);
        // If the view is missing or is not an ImageView, splashImage is null.
        splashImage = vSplash instanceof ImageView ? (ImageView) vSplash : null;
        Network organisation = new OrganisationRepository(this, getLevel()).getCachedOrganisation();
        try {
            imageFile = StorageFiles.getMainSplashDir(this, getLevel());
            File mainSplash = new File(imageFile, organisation.getStoreConfig().getSplashName());
            if (mainSplash.exists()) {
                Picasso.get().load(mainSplash).into(splashImage);
            }
        } catch (Exception e) {
            Sentry.captureException(e);
        }

    }

    protected final void exitToHome() {
        PreferenceStore.instance.setShouldCompleteProfile(this, getLevel(), true);
        LaunchRouter router = LaunchRouter.instance;
        router.navigate(router.getTermsAction(), this, getLevel());
        // finish removes the splash from the back stack, so pressing back on the next screen does
        // not return here.
        finish();
    }

    /** The login screens' names for exitToHome and showLoginError. */
    protected final void onLoginSuccess() {
        exitToHome();
    }

    protected final void onLoginError(int code) {
        showLoginError(code);
    }

    protected final void showError(int code) {
        showLoginError(code);
    }

    protected final void showLoginError(int code) {
        // Code 403 selects the login.message.locked text. Any other code, for example 401 or 500,
        // gets login.message.error.
        if (code == 403) {
            ToastUtils.showToast(this, getLocaliser().getString("login.message.locked"));
        } else {
            ToastUtils.showToast(this, getLocaliser().getString("login.message.error"));
        }
    }
}
