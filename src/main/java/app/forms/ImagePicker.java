/*
 * Lets the user supply an image from the gallery or the camera, then opens a crop screen locked to
 * the given aspect ratio. showImageSourceSheet either goes straight to the camera or shows a
 * bottom sheet. The user's choice leads, after a runtime permission check, to a file chooser
 * (request code 1001) or to a camera capture into a new temp file (request code 1000).
 * onImagePicked takes a picked file's result Intent and cropCapturedImage follows a capture, and
 * both crop the file in imageFile. That field is the state shared across the steps: captureImage
 * and saveBitmap set it, and the crop methods need it to be non-null.
 */
package app.forms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.FileProvider;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.yalantis.ucrop.UCrop;

import app.config.OrganisationLevel;

import io.aida.plato.app.R;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;

import app.util.IntentExtrasBuilder;
import app.util.StorageFiles;
import app.util.ToastUtils;

public final class ImagePicker {
    private final AspectRatio aspectRatio;
    private final Activity activity;
    private final BottomSheetLayout bottomSheet;
    /**
     * Supplies the crop screen's toolbar, control and status bar colours for the organisation
     * level.
     */
    private final ThemeHelper cropOptions;
    /**
     * Set by captureImage before the camera starts and by saveBitmap after a pick; the crop
     * methods read it and fail if it is still null.
     */
    private File imageFile;
    private final OrganisationLevel level;
    /**
     * Resolves the sheet title, the menu labels and the failure toast text.
     */
    private final StringResolver strings;

    public ImagePicker(OrganisationLevel level, Activity activity, BottomSheetLayout bottomSheet, AspectRatio aspectRatio) {
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(bottomSheet, "bottomsheet");
        Intrinsics.checkNotNullParameter(aspectRatio, "aspectRatio");
        this.level = level;
        this.activity = activity;
        this.bottomSheet = bottomSheet;
        this.aspectRatio = aspectRatio;
        this.cropOptions = new ThemeHelper(activity, level);
        this.strings = new StringResolver(activity, level);
    }

    /**
     * Static bridge from the camera permission listener to captureImage.
     */
    public static final void onCameraGranted(ImagePicker imagePicker) {
        imagePicker.captureImage();
    }

    private final void requestCameraPermission() {
        // Capture starts only once CAMERA is granted; this listener overrides just the granted
        // case.
        Dexter.withActivity(this.activity).withPermission("android.permission.CAMERA").withListener(new BasePermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                ImagePicker.onCameraGranted(ImagePicker.this);
            }
        }).check();
    }

    private final void requestFilePick(int requestCode, String mimeType) {
        // READ_EXTERNAL_STORAGE must be granted before FilePickerPermissionListener opens the
        // document picker with this request code.
        Dexter.withActivity(this.activity).withPermission("android.permission.READ_EXTERNAL_STORAGE").withListener(new FilePickerPermissionListener(mimeType, this, requestCode)).check();
    }

    private static final boolean onImageSourceSelected(ImagePicker imagePicker, MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(imagePicker, "this$0");
        // Closes the sheet first so it does not stay open behind the picker or the camera.
        if (imagePicker.getBottomSheet().isSheetShowing()) {
            imagePicker.getBottomSheet().dismissSheet();
        }
        if (menuItem.getItemId() == R.id.from_gallery) {
            imagePicker.requestFilePick(1001, "image/*");
        } else if (menuItem.getItemId() == R.id.take_photo) {
            imagePicker.requestCameraPermission();
        }
        // Reports every click as handled, including ids other than the two above.
        return true;
    }

    private final void captureImage() {
        try {
            // The temp file is created and stored before the camera starts, so cropCapturedImage
            // can later read the photo from the same path.
            this.imageFile = StorageFiles.createInternalTempFile(this.activity, this.level, ".png");
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The camera app writes to a FileProvider content URI whose authority is the package
            // name; the write-grant flag added next lets it write there.
            new IntentExtrasBuilder(intent).putParcelable("output", FileProvider.getUriForFile(this.activity, this.activity.getPackageName(), this.imageFile)).applyExtras();
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            this.activity.startActivityForResult(intent, 1000);
        } catch (Throwable thrown) {
            // Failures are rethrown unchanged and unchecked; if the temp file was already created,
            // imageFile still points at it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Copies a picked image into a fresh UUID-named file in the temp dir and makes that file the
     * crop target; the bitmap is returned as given.
     */
    private final Bitmap saveBitmap(Bitmap bitmap) throws IOException {
        File tempDir;
        try {
            // Without a temp dir the user sees a toast and imageFile is left as it was.
            tempDir = StorageFiles.getTempDir(this.activity, this.level);
        } catch (IOException e) {
            ToastUtils.showToast(this.activity, this.strings.getString("global.message.image_setting_failure"));
            return bitmap;
        }
        File file = new File(tempDir, Intrinsics.stringPlus(UUID.randomUUID().toString(), ".png"));
        StorageFiles.saveBitmapAsJpeg(bitmap, file);
        this.imageFile = new File(file.getPath());
        return bitmap;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final BottomSheetLayout getBottomSheet() {
        return this.bottomSheet;
    }

    public final void onImagePicked(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "data");
        Uri data = intent.getData();
        try {
            // Decodes the whole picked image from its URI; read failures reach the IOException
            // handler below and show a toast.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.activity.getContentResolver(), data);
            Intrinsics.checkNotNullExpressionValue(bitmap, "bitmap");
            // Saving first gives the crop screen a local file to read and overwrite.
            saveBitmap(bitmap);
            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(this.cropOptions.getSurfaceColor());
            options.setActiveControlsWidgetColor(this.cropOptions.getSecondaryColor());
            options.setStatusBarColor(this.cropOptions.getPrimaryColor());
            options.setToolbarWidgetColor(this.cropOptions.getSubtleTextColor());
            File file = this.imageFile;
            Intrinsics.checkNotNull(file);
            Uri uri = Uri.fromFile(new File(file.getAbsolutePath()));
            // Source and destination are the same URI, so the cropped image replaces the saved
            // copy; width goes before height, the reverse of AspectRatio's constructor order.
            UCrop.of(uri, uri).withAspectRatio(this.aspectRatio.getWidth(), this.aspectRatio.getHeight()).withOptions(options).start(this.activity);
        } catch (IOException e) {
            ToastUtils.showToast(this.activity, this.strings.getString("global.message.image_setting_failure"));
            e.printStackTrace();
        }
    }

    public final void cropCapturedImage() {
        // Catches any Exception, so a null imageFile here ends in a toast instead of a crash.
        try {
            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(this.cropOptions.getSurfaceColor());
            options.setActiveControlsWidgetColor(this.cropOptions.getSecondaryColor());
            options.setStatusBarColor(this.cropOptions.getPrimaryColor());
            options.setToolbarWidgetColor(this.cropOptions.getSubtleTextColor());
            File file = this.imageFile;
            Intrinsics.checkNotNull(file);
            Uri uri = Uri.fromFile(new File(file.getAbsolutePath()));
            File outputFile = this.imageFile;
            Intrinsics.checkNotNull(outputFile);
            // Input and output are the same path, so the crop overwrites the captured photo in
            // place.
            UCrop.of(uri, Uri.fromFile(new File(outputFile.getAbsolutePath()))).withAspectRatio(this.aspectRatio.getWidth(), this.aspectRatio.getHeight()).withOptions(options).start(this.activity);
        } catch (Exception e) {
            ToastUtils.showToast(this.activity, this.strings.getString("global.message.image_setting_failure"));
            e.printStackTrace();
        }
    }

    public final void showImageSourceSheet(boolean allowGallery) {
        // Without gallery access the sheet is skipped and the camera permission is requested at
        // once.
        if (!allowGallery) {
            requestCameraPermission();
            return;
        }
        MenuSheetView menuSheetView = new MenuSheetView(this.activity, MenuSheetView.MenuType.LIST, this.strings.getString("profile.labels.new_profile_pic"), menuItem -> onImageSourceSelected(this, menuItem));
        // The pick_image menu must contain both from_gallery and take_photo, since their titles
        // are set below without null checks.
        menuSheetView.inflateMenu(R.menu.pick_image);
        Menu menu = menuSheetView.getMenu();
        MenuItem galleryItem = menu.findItem(R.id.from_gallery);
        MenuItem photoItem = menu.findItem(R.id.take_photo);
        galleryItem.setTitle(this.strings.getString("timeline.labels.from_gallery"));
        photoItem.setTitle(this.strings.getString("timeline.labels.take_photo"));
        this.bottomSheet.showWithSheetView(menuSheetView);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is;
        // callers write throw sneakyThrow(...) so the call still reads as ending the method.
        throw (T) thrown;
    }
}
