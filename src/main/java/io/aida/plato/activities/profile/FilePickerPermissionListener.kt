/*
 * Once the requested permission is granted, opens a system chooser for openable documents of the
 * given MIME type. The picked document comes back to the fragment's onActivityResult under
 * requestCode. Only the granted case is overridden.
 */
package io.aida.plato.activities.profile

import android.content.Intent

import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener

class FilePickerPermissionListener(private val mimeType: String, private val fragment: ProfileEditFragment, private val requestCode: Int) : BasePermissionListener(){
    override fun onPermissionGranted(response: PermissionGrantedResponse) {
        val intent = Intent()
        intent.type = mimeType
        intent.action = Intent.ACTION_OPEN_DOCUMENT;
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(Intent.createChooser(intent, "Select File"), requestCode)
    }
}
