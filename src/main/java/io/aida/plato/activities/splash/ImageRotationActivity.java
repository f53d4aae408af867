/*
 * Plays the organisation's cached splash images one after another, then opens the home screen and
 * finishes. onCreate loads the list, colours the status bar and shows index 0. showImageAt then
 * reschedules itself through a Handler with the next index until the index reaches the list size.
 */
package io.aida.plato.activities.splash;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import app.config.AppConfig;
import app.launch.LaunchRouter;
import app.ui.base.BaseThemedActivity;
import app.util.StorageFiles;

import app.image.BitmapUtils;

import io.aida.plato.models.FileList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.io.File;
import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;
import android.view.WindowManager;

public final class ImageRotationActivity extends BaseThemedActivity {
    private ImageView imageView;

    /**
     * Time each image stays on screen, in milliseconds.
     */
    private final long delayMillis = 1500;

    private final void navigateNext() {
        LaunchRouter launchRouter = LaunchRouter.instance;
        launchRouter.navigate(launchRouter.getHomeAction(), this, getLevel());
        // Finishing drops this screen from the back stack, so back from home does not replay the
        // slideshow.
        finish();
    }

    // Shows the images one after another and moves on once all have been shown.
    private final void showImageAt(FileList images, int index) {
        // An index equal to the size means every image was shown. With three images they appear at
        // 0, 1.5 and 3 seconds, and navigation follows at 4.5 seconds; an empty list navigates at
        // once.
        if (images.size() == index) {
            navigateNext();
            return;
        }
        File splashDir;
        try {
            splashDir = StorageFiles.getSplashDir(this, getLevel());
        } catch (IOException e) {
            // A missing splash directory ends the slideshow and moves on.
            navigateNext();
            return;
        }
        String fileName = images.get(index).getImageFileName();
        Intrinsics.checkNotNull(fileName);
        Bitmap bitmap = BitmapFactory.decodeFile(new File(splashDir, fileName).getAbsolutePath());
        ImageView targetView = this.imageView;
        Intrinsics.checkNotNull(targetView);
        BitmapUtils.showBitmap(this, targetView, bitmap);

        // A Handler made without a looper uses the calling thread's looper, the main thread here,
        // so the next image is set on the UI thread.
        new Handler().postDelayed(() -> showNextImage(this, images, index), this.delayMillis);
    }

    private static final void showNextImage(ImageRotationActivity this$0, FileList images, int index) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(images, "$images");
        this$0.showImageAt(images, index + 1);
    }

    @Override
    @TargetApi(value = 21)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        setContentView(R.layout.image_rotation);
        this.imageView = (ImageView) findViewById(com.facebook.R.id.image);
        FileList splashImages = getLevel().openCache(this).getCachedOrganisation().getSplashImages().filterExisting(this, getLevel());
        // On API 21 and up the window draws its own status bar background in the theme's primary
        // colour.
        if (AppConfig.getSdkVersion() >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getThemer().getPrimaryColor());
        }
        showImageAt(splashImages, 0);
    }

    @Override
    public void bindViews() {
    }

    @Override
    public void initViews() {
    }

    @Override
    public void applyTheme() {
    }
}
