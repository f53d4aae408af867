/*
 * Lets the user complete a QR-code challenge task by scanning a code with the camera. onCreate
 * reads the feature id, the task and the challenge from the fragment arguments and builds a
 * CheckInPresenter for them. bindViews asks for camera permission and, once it is granted, starts
 * continuous decoding on the view found by initViews. Each newly decoded text is compared with the
 * task's expected QR text: a match saves a completed ChallengeTaskResult and closes the activity,
 * and a mismatch shows a toast. The scanner is paused in onPause and resumed in onResume,
 * onContentShown and onLayoutReady.
 */
package app.challenge2

import android.Manifest
import android.app.ProgressDialog
import android.os.Bundle
import app.feature.CheckInPresenter
import app.json.JsonHelper
import app.json.JsonObjectBuilder
import app.ui.base.BaseStarterFragment
import app.util.ToastUtils
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import io.aida.plato.models.Challenge
import io.aida.plato.models.ChallengeTask
import io.aida.plato.models.ChallengeTaskResult
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.util.Date

class QrChallengeFragment : BaseStarterFragment() {

    private var progressDialog: ProgressDialog? = null
    private var barcodeView: DecoratedBarcodeView? = null
    /**
     * Holds the last decoded text. A frame that repeats it is ignored, so one code held in view is
     * handled once. Scanning the same wrong code twice in a row shows the toast only once, but a
     * different code is checked again.
     */
    private var scannedCode: String? = null
    private var challengeTask: ChallengeTask? = null
    private var challenge: Challenge? = null
    private var featureId: String? = null
    /**
     * Created in onCreate with the feature id, the challenge identity and the base fragment's
     * level; it receives the completed result.
     */
    private var challengeSubmitter: CheckInPresenter? = null

    override fun bindViews() {
        // Only the granted callback is overridden, so if permission is refused, decoding never
        // starts.
        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(object : BasePermissionListener() {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        // barcodeView must already be set by initViews when permission is granted,
                        // because the non-null assertion throws otherwise.
                        barcodeView.apply {
                            this!!.decodeContinuous(object : BarcodeCallback {
                                override fun barcodeResult(result: BarcodeResult) {
                                    if (result.text != null) {
                                        // The comparison with scannedCode filters out the many
                                        // identical results that continuous decoding delivers for
                                        // one code.
                                        if (result.text != scannedCode) {
                                            scannedCode = result.text
                                            progressDialog!!.dismiss()
                                            val task = challengeTask
                                            // The check is an exact string match with the task's
                                            // qrCodeText, so a case or whitespace difference
                                            // counts as the wrong code.
                                            if (task!!.qrCodeText == scannedCode) {
                                                // The timestamp is in whole Unix seconds:
                                                // milliseconds divided by 1000 with integer
                                                // division, so 5_500 ms becomes 5.
                                                val result = ChallengeTaskResult(JsonObjectBuilder()
                                                        .putString("challenge_task_id", challengeTask!!.id)
                                                        .putBoolean("is_complete", true)
                                                        .putLong("timestamp", Date().time / 1000)
                                                        .build())
                                                challengeSubmitter!!.saveItem(result)
                                                // The hosting activity is closed straight after the
                                                // save call, so the user leaves the scanner as soon
                                                // as the right code is read.
                                                requireActivity().finish()
                                            } else {
                                                ToastUtils.showToast(activity, "Not the correct code")
                                            }
                                        }
                                    }
                                }

                                // Candidate result points shown during scanning are not used.
                                override fun possibleResultPoints(resultPoints: List<ResultPoint>) {}
                            })
                        }
                    }
                })
                .check()
    }

    override fun onLayoutReady() {
        // restartScanner only resumes the view. It does not reset scannedCode.
        restartScanner()
        showTooltipIfNeeded()
    }

    override fun onContentShown() {
        resumeScanner()
    }

    override fun applyTheme() {

    }

    override fun initViews() {
        barcodeView = requireView().findViewById(R.id.barcode_scanner)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must hold "feature_id", "challenge_task" and "challenge", the last two as
        // JSON object strings. If any of them is missing, a non-null assertion throws here.
        val extras = arguments!!
        featureId = extras.getString("feature_id")
        val job = extras.getString("challenge_task")
        challengeTask = ChallengeTask(JsonHelper.parseObject(job!!))
        val challenge = extras.getString("challenge")
        this.challenge = Challenge(JsonHelper.parseObject(challenge!!))
        progressDialog = ProgressDialog(requireActivity())
        challengeSubmitter = CheckInPresenter(requireActivity()!!, featureId!!, this.challenge!!.identity, level)
    }

    override fun contentLayoutId(): Int {
        return R.layout.challenge_task_qr
    }


    /*
    * Required methods for the barcode scanner
    * */
    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        // The camera is paused before the base class's onPause runs, so it is released while the
        // fragment is going into the background.
        pauseScanner()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        resumeScanner()
    }

    private fun pauseScanner() {
        barcodeView?.pause()
    }

    private fun resumeScanner() {
        barcodeView?.resume()
    }

    private fun restartScanner() {
        this.resumeScanner()
    }
}
