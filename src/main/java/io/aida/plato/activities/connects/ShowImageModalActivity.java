/*
 * Shows one image, fetched from the "url" intent extra, in a zoomable view inside a modal screen
 * with the action button hidden. onCreate reads the extra, sets the view to fit its width, and
 * hands loading to Picasso with an ImageLoadTarget bound to this activity and view. Closing
 * finishes the activity with a fade-in enter and a top-to-bottom exit transition.
 */
package io.aida.plato.activities.connects;

import android.os.Bundle;

import com.facebook.R;
import com.squareup.picasso.Picasso;

import image.loader.ImageLoadTarget;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import kotlin.jvm.internal.Intrinsics;

import io.aida.plato.activities.navigation.ModalActivity;

public final class ShowImageModalActivity extends ModalActivity {
    @Override
    protected String getFeatureTitle() {
        return "Image";
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onScreenResumed() {
    }

    @Override
    public void applyTheme() {
    }

    @Override
    protected void onActionTriggered() {
        enableActions();
    }

    @Override
    protected void closeModal() {
        finish();
        overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.show_image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Throws if the activity was started with no extras at all; a missing "url" key alone only
        // makes url null.
        Intrinsics.checkNotNull(extras);
        String url = extras.getString("url");

        ImageViewTouch imageIv = findViewById(R.id.image);
        imageIv.setDisplayType(ImageViewTouchBase.DisplayType.FIT_WIDTH);
        Picasso picasso = Picasso.get();
        picasso.load(url).into(new ImageLoadTarget(this, imageIv, true));
        hideActionButton();
    }
}
