/*
 * Lets the user draw a signature, saves it as a JPEG in the user images directory for the current
 * level, and hands the file path back to the calling activity as its result. Views are looked up
 * in initViews and listeners attached in bindViews, so initViews must run first. The save button
 * starts disabled, is enabled once the pad reports a signature, and is disabled again by the clear
 * button.
 */
package io.aida.plato.activities.workforce

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import app.ui.base.BaseStarterFragment
import com.github.gcacace.signaturepad.views.SignaturePad
import com.karumi.dexter.R
import app.feature.OrganisationRepository
import java.io.File
import java.io.IOException
import java.util.UUID
import app.util.StorageFiles
import app.util.ToastUtils

class SignatureFragment : BaseStarterFragment() {

    // Views
    private var containerView: View? = null
    /**
     * Readable from outside but assigned only in initViews; bindViews and the click handlers
     * dereference it with !!, so they depend on initViews having run.
     */
    var signaturePad: SignaturePad? = null
        private set
    private lateinit var clearButton: Button
    private lateinit var saveButton: Button

    override fun contentLayoutId(): Int {
        return io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.layout.signature
    }

    override fun initViews() {
        containerView = requireView().findViewById(R.id.container)
        signaturePad = requireView().findViewById<View>(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.signature_pad) as SignaturePad
        saveButton = requireView().findViewById<View>(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.save) as Button
        clearButton = requireView().findViewById<View>(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.clear) as Button
    }

    override fun bindViews() {

        clearButton.setOnClickListener {
            signaturePad!!.clear()
            disableSaveButton()
        }

        // Saving creates a uniquely named file, writes the pad's bitmap into it, returns the
        // absolute path under the "data" extra with RESULT_OK and finishes the activity; an
        // IOException from creating or writing the file shows a toast and leaves the screen open.
        saveButton.setOnClickListener {
            try {
                val imgFile = createImageFile(StorageFiles.getLocalUserImagesDir(activity, level))
                StorageFiles.saveBitmapAsJpeg(signaturePad!!.signatureBitmap, imgFile)

                val data = Bundle()
                data.putString("data", imgFile.absolutePath)

                val intent = Intent()
                intent.putExtras(data)
                requireActivity().setResult(Activity.RESULT_OK, intent)
                requireActivity().finish()
            } catch (ioe: IOException) {
                ToastUtils.showToast(activity, localiser!!.getString("global.message.image_setting_failure"))
            }
        }

        // onSigned is the only callback that enables saving.
        signaturePad!!.setOnSignedListener(object: SignaturePad.OnSignedListener {

            override fun onStartSigning() {}

            override fun onClear() {}

            override fun onSigned() {
                enableSaveButton()
            }

        })
    }

    override fun onScreenResumed() {}

    /**
     * Saving is disabled whenever the layout becomes ready, so an empty pad cannot be saved.
     */
    override fun onLayoutReady() {
        resetSaveState()
        showTooltipIfNeeded()
    }

    override fun applyTheme() {

        requireView().setBackgroundColor(themer.getWhiteColor())

        themer.styleSecondaryButtons(listOf(clearButton, saveButton))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment must be created with arguments; otherwise the !! throws.
        val args = arguments!!

        val itemId = args.getString("item")
        val featureId = args.getString("feature_id")

        OrganisationRepository(requireActivity(), level).getCachedOrganisation()
    }

    private fun resetSaveState() {
        disableSaveButton()
    }

    private fun disableSaveButton() {
        saveButton.isEnabled = false
        // The half alpha dims the button to show it is disabled.
        saveButton.alpha = 0.5f
    }

    private fun enableSaveButton() {
        saveButton.isEnabled = true
        saveButton.alpha = 1.0f
    }

    @Throws(IOException::class)
    private fun createImageFile(storageDir: File): File {

        // A random UUID name gives each save its own file; mkdirs creates the images directory if
        // it is missing before the file is created.
        val image = File(storageDir, UUID.randomUUID().toString() + ".jpg")
        image.parentFile.mkdirs()
        image.createNewFile()

        return image
    }
}
