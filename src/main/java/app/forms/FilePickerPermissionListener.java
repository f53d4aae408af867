/*
 * Waits for a storage permission grant, then opens the system document picker for openable files
 * of the given MIME type. The picker is shown through a titled chooser and started from the
 * ImagePicker's activity, so the result comes back to that activity under the given request code.
 * Only the granted case is overridden.
 */
package app.forms;

import android.content.Intent;

import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

public final class FilePickerPermissionListener extends BasePermissionListener {
    final String mimeType;
    final ImagePicker imagePicker;
    final int requestCode;

    FilePickerPermissionListener(String mimeType, ImagePicker imagePicker, int requestCode) {
        this.mimeType = mimeType;
        this.imagePicker = imagePicker;
        this.requestCode = requestCode;
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
        Intent intent = new Intent();
        intent.setType(this.mimeType);
        // OPEN_DOCUMENT with the OPENABLE category limits the choices to documents whose content
        // can be opened as a stream.
        intent.setAction("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        this.imagePicker.getActivity().startActivityForResult(Intent.createChooser(intent, "Select File"), this.requestCode);
    }
}
