/*
 * Shows a session's notes and lets a logged-in user add text, audio or photo notes to it. Each
 * note is saved through notesLoader with item_id set to the session id and a time in seconds, and
 * loadNotes then rebuilds the list. Audio runs through startRecording and stopRecording, swapping
 * the edit row for the recording row; photos go to a camera app and come back in onActivityResult.
 * outputFile carries the pending capture's path between those steps and survives recreation
 * through the saved state.
 */
package io.aida.plato.activities.agenda

import app.sessions.NoteListAdapter as NotesAdapter
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaRecorder
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.LoginAlert as LoginLauncher
import com.google.android.material.snackbar.Snackbar
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import app.ui.base.BaseStarterFragment as BaseFragment
import app.util.StorageFiles as FileUtils
import app.util.IntentExtrasBuilder as IntentBuilder
import app.util.AuthGuard as LoginChecks
import app.util.StringUtils as Strings
import app.util.ToastUtils as Toasts
import app.image.AspectFitTransformation as BitmapResizer
import app.image.BitmapUtils
import io.aida.plato.models.MediaItem as Note
import io.aida.plato.models.NoteList
import io.aida.plato.models.Session
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import app.json.JsonObjectBuilder as JsonBuilder
import app.json.JsonHelper as JsonParser
import app.feature.NoPathFeature as NoteRepository
import stores.Callback
import app.feature.NoPathFeature as NotesStore
import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.Date
import java.util.UUID

class SessionNotesFragment : BaseFragment(){
    /**
     * Non-null only while a recording is running; stopRecording and onDestroy release and clear
     * it.
     */
    private var recorder: MediaRecorder? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var editContainer: View
    private lateinit var textInput: EditText
    private lateinit var micButton: ImageView
    private lateinit var cameraButton: ImageView
    private lateinit var recordingContainer: View
    private lateinit var cancelRecordingButton: ImageView
    private lateinit var doneRecordingButton: ImageView

    /**
     * Path of the audio or photo being captured; set when a capture starts, cleared after it is
     * saved or cancelled, and kept in the saved instance state.
     */
    private var outputFile: File? = null
    private lateinit var notesLoader: NotesStore
    private lateinit var session: Session
    /**
     * Replaced by loadNotes each time the list is rebuilt.
     */
    private var notes = NoteList()
    private lateinit var adapter: NotesAdapter

    override fun onLayoutReady() {
        loadNotes()
        showTooltipIfNeeded()
    }
    override fun onContentShown() { }
    override fun bindViews() {
        recordingContainer.visibility = View.GONE
        // Logged-in users get working input and capture buttons; everyone else gets a disabled
        // field and buttons that only prompt for login.
        LoginChecks.ifLoggedInElse(activity, level, {
            textInput.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    val note = textInput.text.toString()


                    // Blank text is refused with a toast; returning true consumes the action, so
                    // the keyboard stays open for editing.
                    if (Strings.isBlank(note)){
                        Toasts.showToast(activity, localiser.translate("notes.message.text_empty"))
                        true
                    }else{

                        // time is in whole seconds, e.g. 5_500 ms becomes 5; item_id ties the note
                        // to this session.
                        val fields =   JsonBuilder()
                                .putString("text", note)
                                .putLong("time", Date().time / 1000)
                                .putString("item_id", session.identity)
                                .build()

                        (notesLoader as NoteRepository).saveItem(Note(fields), NoteSaveCallback())
                        // The confirmation is shown right away, since NoteSaveCallback ignores the
                        // save's outcome.
                        Snackbar.make(requireView(), localiser.translate("notes.message.note_saved"), Snackbar.LENGTH_LONG).show()

                        loadNotes()
                        textInput.setText("")
                        // Returning false lets the default Done handling run after the note is
                        // sent.
                        false
                    }

                }else
                    false
            }

            // Only the granted case is handled; if the permission is denied, the tap does nothing.
            cameraButton.setOnClickListener {
                Dexter.withActivity(activity)
                        .withPermission(Manifest.permission.CAMERA)
                        .withListener(object : BasePermissionListener() {
                            override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                                takePhoto()
                            }
                        }).check()
            }

            micButton.setOnClickListener {
                Dexter.withActivity(activity)
                        .withPermission(Manifest.permission.RECORD_AUDIO)
                        .withListener(object : BasePermissionListener() {
                            override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                                startRecording()
                            }
                        }).check()
            }

            // The done and cancel buttons sit in the recording row, which is only visible after
            // startRecording has shown it.
            doneRecordingButton.setOnClickListener {
                editContainer.visibility = View.VISIBLE
                recordingContainer.visibility = View.GONE
                // The recorder is stopped before the path is saved, so the stored audio file is
                // complete.
                stopRecording()

                val fields =   JsonBuilder()
                        .putString("text", "")
                        .putString("audio", outputFile!!.absolutePath)
                        .putLong("time", Date().time / 1000)
                        .putString("item_id", session.identity)
                        .build()

                (notesLoader as NoteRepository).saveItem(Note(fields), object : Callback<String>() {
                    override fun onError(errors: MutableList<String>?) {
                        Toasts.showToast(activity, localiser.translate("global.message.error"))
                    }

                    override fun onSuccess(data: String) {
                        Snackbar.make(requireView(), localiser.translate("notes.message.note_saved"), Snackbar.LENGTH_LONG).show()
                    }
                })

                loadNotes()
                // Cleared so a finished capture's path is no longer written into the saved state.
                outputFile = null

            }

            cancelRecordingButton.setOnClickListener {
                editContainer.visibility = View.VISIBLE
                recordingContainer.visibility = View.GONE
                stopRecording()
                // Deletes the partial recording so a cancelled note leaves no file behind.
                outputFile?.let {
                    if (it.exists())it.delete()
                }
                Snackbar.make(requireView(), localiser.translate("notes.message.record_cancel"), Snackbar.LENGTH_LONG).show()
                outputFile = null
            }

        }, {
            // Done and cancel are not bound here, since recording cannot start without login.
            this.textInput.isEnabled = false
            this.textInput.hint = localiser.translate("notes.message.login_to_save")

            this.micButton.setOnClickListener {
                LoginLauncher.INSTANCE.showLoginAlert(requireActivity(), level, null, null)
            }
            this.cameraButton.setOnClickListener {
                LoginLauncher.INSTANCE.showLoginAlert(requireActivity(), level, null, null)
            }
        })
    }

    override fun contentLayoutId():Int{
        return R.layout.session_notes
    }

    override fun initViews() {
        recyclerView = requireView().findViewById(R.id.list)
        textInput = requireView().findViewById(R.id.text)
        micButton = requireView().findViewById(R.id.mic)
        cameraButton = requireView().findViewById(R.id.camera)
        doneRecordingButton = requireView().findViewById(R.id.done_recording)
        cancelRecordingButton = requireView().findViewById(R.id.cancel_recording)
        editContainer = requireView().findViewById(R.id.edit_container)
        recordingContainer = requireView().findViewById(R.id.recording_container)
    }

    override fun applyTheme() {
        themer.applyBackground(editContainer)
        themer.applyBackground(recordingContainer)
        themer.styleBackgroundText(Arrays.asList(textInput))
        textInput.hint = localiser.translate("notes.labels.notes_hint")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both the feature_id and session arguments are required; a missing one throws here.
        val featureId = arguments!!.getString("feature_id")!!
        val sessionString = arguments!!.getString("session")!!

        session = Session(JsonParser.parseObject(sessionString))
        notesLoader = NotesStore(requireActivity(), featureId, level)
        // Restores a pending capture path, e.g. when the activity is recreated while the camera
        // app is open, so onActivityResult can still read the photo.
        savedInstanceState?.getString("output_file")?.let { outputFile = File(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outputFile?.let { outState.putString("output_file", it.absolutePath) }
    }


    @Throws(IOException::class)
    private fun createAudioFile(baseDirectory: File): File {
        // A random UUID name gives each recording its own .3gp file; parent folders are created
        // first, and an IOException from createNewFile is caught by startRecording.
        val audioFile = File(baseDirectory, UUID.randomUUID().toString() + ".3gp")
        audioFile.parentFile.mkdirs()
        audioFile.createNewFile()
        return audioFile
    }


    private fun loadNotes() {
        // Nothing loads when logged out, leaving the list without an adapter.
        LoginChecks.ifLoggedIn(activity, level) {
            val layoutManager = LinearLayoutManager(activity)
            // A fresh adapter is built from the stored notes on every call, so each save followed
            // by loadNotes redraws the whole list.
            notes = notesLoader.findItem(session.identity) as NoteList

            adapter = NotesAdapter(requireActivity(), level, notes)

            recyclerView.layoutManager = layoutManager
            recyclerView.setHasFixedSize(true)
            recyclerView.adapter = wrapAdapter(adapter)
        }
    }

    private fun takePhoto(){
        // The temp .png is both the camera's output target and, after resizing, the saved photo
        // note.
        outputFile = FileUtils.createInternalTempFile(requireActivity(), level, ".png")

            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The FileProvider authority here is the package name, so it must match the provider
        // declared for the app.
        IntentBuilder(takePictureIntent)
                .putParcelable(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(requireActivity(), requireActivity().packageName, outputFile!!)
                        )
                .applyExtras()

        // Write permission lets the camera app fill the content URI; the intent starts from the
        // parent fragment when there is one, else from the activity, with request code 1000, the
        // one onActivityResult checks.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

            // Start the image capture intent to take photo
        parentFragment?.startActivityForResult(takePictureIntent, 1000) ?: run {
            requireActivity().startActivityForResult(takePictureIntent, 1000)
        }


    }

    private fun startRecording(){
        // The rows are swapped first and swapped back on each failure path below, so the user is
        // never left on a dead recording row.
        editContainer.visibility = View.GONE
        recordingContainer.visibility = View.VISIBLE
        try {
            val baseFolder = FileUtils.getNotesDir(activity, level)
            outputFile = createAudioFile(baseFolder)
        } catch (e: IOException) {
            Toasts.showToast(activity, localiser.translate("global.message.unable_to_allocate_space"))
            editContainer.visibility = View.VISIBLE
            recordingContainer.visibility = View.GONE
            return
        }

        // MediaRecorder needs this order: source, then output format, then output file and
        // encoder, then prepare, then start; setting the encoder before the format fails.
        recorder = MediaRecorder()
        recorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        recorder!!.setOutputFile(outputFile!!.absolutePath)
        recorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)

        try {
            recorder!!.prepare()
        } catch (e: IOException) {
            // A failed prepare releases the recorder and clears it, so onDestroy does not release
            // it twice.
            Log.e("SessionNotesFragment", "prepare() failed")
            recorder!!.release()
            recorder = null
            editContainer.visibility = View.VISIBLE
            recordingContainer.visibility = View.GONE
            return
        }

        recorder!!.start()
    }

    private fun stopRecording() {

        // Must only run after startRecording has started the recorder; stop finishes the file and
        // release frees the microphone.
        recorder!!.stop()
        recorder!!.release()
        recorder = null
    }

    override fun onDestroy() {
        // Frees the microphone if the fragment is destroyed mid-recording; the isInitialized check
        // covers destruction before initViews ran.
        recorder?.release()
        recorder = null
        if (::recyclerView.isInitialized) recyclerView.adapter = null
        super.onDestroy()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1000 from takePhoto is handled, and only when isReady returns true.
        if (isReady() && requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {

                try {
                    // The photo is decoded from outputFile, resized and written back over the same
                    // file, and that path is saved as the note.
                    val bitmap = BitmapFactory.decodeFile(outputFile!!.absolutePath)
                    resizeAndSave(bitmap)

                    val fields =   JsonBuilder()
                            .putString("text", "")
                            .putString("photo", outputFile!!.absolutePath)
                            .putLong("time", Date().time / 1000)
                            .putString("item_id", session.identity)
                            .build()

                    (notesLoader as NoteRepository).saveItem(Note(fields), object : Callback<String>() {
                        override fun onSuccess(data: String) {
                            Snackbar.make(requireView(), localiser.translate("notes.message.note_saved"), Snackbar.LENGTH_LONG).show()

                            // Unlike the text and audio paths, the list reload and the outputFile
                            // reset wait for the save to succeed; on error the path stays set.
                            loadNotes()
                            outputFile = null

                        }

                        override fun onError(errors: MutableList<String>?) {
                            Toasts.showToast(activity, localiser.translate("global.message.image_setting_failure"))
                        }
                    })



                } catch (e: IOException) {
                    // An IOException here comes from resizeAndSave writing the bitmap.
                    Toasts.showToast(activity, localiser.translate("global.message.image_setting_failure"))
                    e.printStackTrace()
                }

            } else { // Result was a failure
                // Any non-OK result, including the user backing out of the camera, only shows a
                // toast.
                Toasts.showToast(activity, localiser.translate("global.message.image_setting_failure"))
            }
        }
    }

    @Throws(IOException::class)
    private fun resizeAndSave(bitmap: Bitmap): Bitmap {
        // The resized bitmap overwrites the original at outputFile, which must still be set from
        // takePhoto.
        val options = BitmapResizer(640)
        val outputBitmap = options.transform(bitmap)
        BitmapUtils.saveBitmap(outputBitmap, outputFile!!.absoluteFile)
        return outputBitmap
    }


}
