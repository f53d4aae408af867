/*
 * Lets a logged-in user attach text, audio and photo notes to one event and shows the notes stored
 * for it. onCreate builds the event and a ListingFeed store from the arguments; initViews,
 * applyTheme and bindViews then wire the views, and onLayoutReady fills the list. Each note is a
 * JSON object holding text, audio or photo, a time in seconds and the event identity as item_id.
 * It goes to notesStore.saveItem, after which the list is rebuilt from notesStore.findItem.
 * mediaFile carries the captured file from the start of a capture to the handler that saves or
 * discards it.
 */
package io.aida.plato.activities.event_calendars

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
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.LoginAlert
import app.feature.ListingFeed
import app.feature.ResultCallback
import app.json.JsonHelper
import app.json.JsonObjectBuilder
import app.ui.base.BaseStarterFragment
import app.util.AuthGuard
import app.util.IntentExtrasBuilder
import app.util.StorageFiles
import app.util.StringUtils
import app.util.ToastUtils
import app.sessions.NoteListAdapter
import com.google.android.material.snackbar.Snackbar
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import io.aida.plato.models.Event2
import io.aida.plato.models.MediaItem
import io.aida.plato.models.NoteList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id as ViewIds
import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.Date
import java.util.UUID

class EventNotesFragment : BaseStarterFragment() {

    private var notesList: RecyclerView? = null
    private var noteInput: EditText? = null

    private var notesAdapter: NoteListAdapter? = null
    /**
     * Replaced wholesale on every populateNotesList call.
     */
    private var notes: NoteList = NoteList()
    /**
     * Set from startRecording's configuration until stopRecording, a failed prepare or onDestroy
     * sets it back to null.
     */
    private var recorder: MediaRecorder? = null
    /**
     * Holds the photo path from launchCameraIntent until onActivityResult, or the audio path from
     * startRecording until the done or cancel handler; cleared after each save or cancel.
     */
    private var mediaFile: File? = null

    private var recordingContainer: View? = null
    private var micButton: ImageView? = null
    private var cameraButton: ImageView? = null
    private var doneRecordingButton: ImageView? = null
    private var cancelRecordingButton: ImageView? = null
    private var editContainer: View? = null
    /**
     * Created in onCreate; used both to save notes and to read them back.
     */
    private var notesStore: ListingFeed? = null
    /**
     * Parsed in onCreate; its identity is both the item_id written into notes and the key findItem
     * looks up.
     */
    private var event: Event2? = null

    override fun contentLayoutId(): Int
        = R.layout.event_notes

    override fun initViews() {
        notesList = requireView().findViewById<View>(ViewIds.list) as RecyclerView
        noteInput = requireView().findViewById<View>(com.facebook.R.id.text) as EditText
        micButton = requireView().findViewById<View>(ViewIds.mic) as ImageView
        cameraButton = requireView().findViewById<View>(ViewIds.camera) as ImageView
        doneRecordingButton = requireView().findViewById<View>(ViewIds.done_recording) as ImageView
        cancelRecordingButton = requireView().findViewById<View>(ViewIds.cancel_recording) as ImageView
        editContainer = requireView().findViewById(ViewIds.edit_container)
        recordingContainer = requireView().findViewById(ViewIds.recording_container)
    }

    override fun applyTheme() {
        // Uses !! on views found in initViews, so it must run after initViews.
        themer.setCardSurface(editContainer!!)
        themer.setCardSurface(recordingContainer!!)
        themer.styleBackgroundText(Arrays.asList<TextView>(noteInput!!))
        noteInput!!.hint = localiser.getString("notes.labels.notes_hint")
    }

    override fun bindViews() {
        // Only startRecording shows the recording panel; every way out of it hides the panel
        // again.
        recordingContainer!!.visibility = View.GONE
        // Logged-in users get the capture handlers; others get a disabled input and login prompts
        // instead.
        AuthGuard.ifLoggedInElse(activity, level, {
            bindListeners()
        }) {
            showLoggedOutState()
        }
    }

    private fun bindListeners() {
        noteInput!!.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val text = noteInput!!.text.toString()
                // Empty text consumes the Done action without saving anything.
                if (StringUtils.isEmpty(text)) {
                    return@setOnEditorActionListener true
                }

                // Time is in whole seconds by integer division, e.g. 12,345 ms becomes 12.
                val json = JsonObjectBuilder()
                    .putString("text", text)
                    .putLong("time", Date().time / 1000)
                    .putString("item_id", event!!.identity)
                    .build()

                notesStore!!.saveItem(MediaItem(json), object : ResultCallback<String>(){
                    override fun onError(errors: List<String>) {
                        ToastUtils.showToast(activity, localiser.getString("notes.message.note_save_error"))
                    }

                    override fun onSuccess(data: String) {
                        // The view may be gone by the time the callback runs, so the snackbar is
                        // shown only if it still exists.
                        view?.let { Snackbar.make(it, localiser.getString("notes.message.note_saved"), Snackbar.LENGTH_LONG).show() }
                    }
                })

                // Runs as soon as saveItem returns, not from onSuccess.
                loadNotes()
                noteInput!!.setText("")
            }
            // Returning false leaves the action unconsumed; only the empty-text case returns true.
            false
        }

        // The camera opens only once CAMERA permission is granted; no other callback is
        // overridden, so a denial changes nothing here.
        cameraButton!!.setOnClickListener { _ ->
            Dexter.withActivity(activity)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(object : BasePermissionListener() {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        launchCameraIntent()
                    }
                }).check()
        }

        micButton!!.setOnClickListener { _ ->
            Dexter.withActivity(activity)
                .withPermission(Manifest.permission.RECORD_AUDIO)
                .withListener(object : BasePermissionListener() {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        startRecording()
                    }
                }).check()
        }

        // Only reachable while the recording panel is visible, which means a started recorder
        // exists for stopRecording.
        doneRecordingButton!!.setOnClickListener { _ ->
            editContainer!!.visibility = View.VISIBLE
            recordingContainer!!.visibility = View.GONE
            // Stopping before the note is saved finalises the audio file the note points to.
            stopRecording()

            val json = JsonObjectBuilder()
                .putString("text", "")
                .putString("audio", mediaFile!!.absolutePath)
                .putLong("time", Date().time / 1000)
                .putString("item_id", event!!.identity)
                .build()

            notesStore!!.saveItem(MediaItem(json), object : ResultCallback<String>(){
                override fun onError(errors: List<String>) {}

                override fun onSuccess(data: String) {}
            })

            // Shown straight away, independent of the save callback, whose methods are empty.
            Snackbar.make(requireView(), localiser.getString("notes.message.note_saved"), Snackbar.LENGTH_LONG).show()
            loadNotes()
            mediaFile = null
        }

        cancelRecordingButton!!.setOnClickListener { _ ->
            editContainer!!.visibility = View.VISIBLE
            recordingContainer!!.visibility = View.GONE
            // Stopping first releases the recorder's hold on the file before it is deleted.
            stopRecording()
            // discard the unfinished recording
            if (mediaFile != null && mediaFile!!.exists()) {
                mediaFile!!.delete()
            }
            Snackbar.make(requireView(), localiser.getString("notes.message.record_cancel"), Snackbar.LENGTH_LONG).show()
            mediaFile = null
        }
    }

    /**
     * Done and cancel get no listeners here; they are reachable only through startRecording, which
     * this state never wires.
     */
    private fun showLoggedOutState() {
        noteInput!!.isEnabled = false
        cameraButton!!.setOnClickListener { _ ->
            onLoginClick()
        }

        noteInput!!.hint = localiser.getString("notes.message.login_to_save")

        micButton!!.setOnClickListener { _ ->
            onLoginPromptClick()
        }
    }

    private fun onLoginPromptClick() {
        LoginAlert.INSTANCE.showLoginAlert(requireActivity(), level, null, null)
    }

    private fun onLoginClick() {
        LoginAlert.INSTANCE.showLoginAlert(requireActivity(), level, null, null)
    }

    /**
     * The UUID name keeps files unique, and the .3gp suffix matches the THREE_GPP format
     * startRecording sets. mkdirs creates the directory if needed, and an IOException from
     * createNewFile propagates to startRecording.
     */
    @Throws(IOException::class)
    private fun createAudioFile(dir: File): File {
        val audioFile = File(dir, UUID.randomUUID().toString() + ".3gp")
        audioFile.parentFile.mkdirs()
        audioFile.createNewFile()
        return audioFile
    }

    override fun onLayoutReady() {
        loadNotes()
        showTooltipIfNeeded()
    }

    private fun loadNotes() {
        // When logged out the list is never filled.
        AuthGuard.ifLoggedIn(activity, level) {
            populateNotesList()
        }
    }

    private fun populateNotesList() {
        val context = activity
        val layoutManager = LinearLayoutManager(context)
        // The cast throws ClassCastException if the store returns any other type for this
        // identity.
        notes = notesStore!!.findItem(event!!.identity) as NoteList
        // A new adapter is built on each load instead of updating the old one.
        notesAdapter = NoteListAdapter(requireActivity(), level, notes)
        notesList!!.layoutManager = layoutManager
        notesList!!.setHasFixedSize(true)
        // The list shows the wrapped adapter that wrapAdapter returns, not notesAdapter itself.
        notesList!!.adapter = wrapAdapter(notesAdapter!!)
    }

    private fun launchCameraIntent() {
        val photoFile = StorageFiles.createInternalTempFile(requireActivity(), level, ".png")
        // Kept so onActivityResult can find the file the camera wrote.
        mediaFile = photoFile
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        IntentExtrasBuilder(captureIntent)
            .putParcelable(
                MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(
                    requireActivity(),
                    requireActivity().packageName,
                    photoFile
                )
            )
            .applyExtras()

        // Lets the camera app write into the content URI it was handed.
        captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

        val parentFragment = parentFragment
        // When nested, the intent is started through the parent fragment; request code 1000 is the
        // one onActivityResult checks.
        if (parentFragment != null) {
            parentFragment.startActivityForResult(captureIntent, 1000)
        } else {
            requireActivity().startActivityForResult(captureIntent, 1000)
        }
    }

    private fun startRecording() {
        // Panels switch before the file is made; both failure paths below switch them back.
        editContainer!!.visibility = View.GONE
        recordingContainer!!.visibility = View.VISIBLE
        try {
            mediaFile = createAudioFile(StorageFiles.getNotesDir(activity, level))
        } catch (e: IOException) {
            editContainer!!.visibility = View.VISIBLE
            recordingContainer!!.visibility = View.GONE
            ToastUtils.showToast(activity, localiser.getString("notes.message.note_save_error"))
            return
        }

        // MediaRecorder needs the source and output format set before the output file and encoder,
        // and all of these before prepare and start.
        recorder = MediaRecorder()
        recorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        recorder!!.setOutputFile(mediaFile!!.absolutePath)
        recorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)

        try {
            recorder!!.prepare()
        } catch (e: IOException) {
            Log.e("EventNotesFragment", "prepare() failed")
            // Releasing and clearing here means stopRecording and onDestroy never touch a recorder
            // that failed to prepare.
            recorder!!.release()
            recorder = null
            editContainer!!.visibility = View.VISIBLE
            recordingContainer!!.visibility = View.GONE
            ToastUtils.showToast(activity, localiser.getString("notes.message.note_save_error"))
            return
        }

        recorder!!.start()
    }

    private fun stopRecording() {
        // Setting the field to null afterwards lets onDestroy's safe call skip a recorder already
        // released.
        recorder!!.stop()
        recorder!!.release()
        recorder = null
    }

    override fun reload() {}

    override fun onDestroy() {
        // Covers a fragment destroyed mid-recording; detaching the adapter lets the list drop it.
        recorder?.release()
        recorder = null
        notesList?.adapter = null
        super.onDestroy()
    }

    @Throws(IOException::class)
    private fun saveBitmapToFile(original: Bitmap): Bitmap {
        StorageFiles.saveBitmap(original, mediaFile!!.absoluteFile)
        return original
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are ignored unless the base class reports the fragment ready.
        if (isReady()) {
            if (requestCode == 1000) {
                if (resultCode == Activity.RESULT_OK) {
                    try {

                        // Decodes the camera's output and rewrites it in place before the note
                        // refers to the file.
                        saveBitmapToFile(
                            BitmapFactory.decodeFile(
                                mediaFile!!.absolutePath
                            )
                        )

                        val json = JsonObjectBuilder()
                            .putString("text", "")
                            .putString("photo", mediaFile!!.absolutePath)
                            .putLong("time", Date().time / 1000)
                            .putString( "item_id", event!!.identity)
                            .build()

                        notesStore!!.saveItem(MediaItem(json), object : ResultCallback<String>(){
                            override fun onError(errors: List<String>) {}
                            override fun onSuccess(data: String) {}
                        })

                        Snackbar.make(requireView(), localiser.getString("notes.message.note_saved"), Snackbar.LENGTH_LONG).show()

                        loadNotes()
                        // Cleared only on success; a failed or cancelled capture leaves the path
                        // set until the next capture overwrites it.
                        mediaFile = null

                    } catch (e: IOException) {
                        ToastUtils.showToast(activity, localiser.getString("notes.message.note_save_error"))
                        e.printStackTrace()
                    }

                } else {
                    // Any non-OK result, including the user backing out of the camera, shows the
                    // save error.
                    ToastUtils.showToast(activity, localiser.getString("notes.message.note_save_error"))
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments, or a missing "event" or "feature_id", throw through the !! checks.
        val args = arguments!!
        val featureId = args.getString("feature_id")
        val serialized = args.getString("event")!!
        // The event arrives as a JSON string and is rebuilt here.
        event = Event2(JsonHelper.parseObject(serialized))
        // The store is scoped to the feature id, so notes are saved and read within that feature.
        notesStore = ListingFeed(requireActivity(), featureId!!, level)
    }
}
