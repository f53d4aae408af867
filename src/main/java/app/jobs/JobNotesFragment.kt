/*
 * Lets the user edit the notes of one job passed in as JSON and save them through JobRepository2.
 * The job and feature id are read from the arguments in onCreate. Once the base class reports the
 * layout ready, the notes box is filled from the job, and the save button sends the edited text. A
 * successful save broadcasts the updated job on the default EventBus as an ItemTypePair and closes
 * the activity, while a failure re-enables the button and shows a localised error toast.
 */
package app.jobs

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText

import de.greenrobot.event.EventBus

import app.feature.Callback
import app.feature.JobRepository2
import app.feature.OrganisationRepository

import app.json.JsonHelper

import app.likes.ItemTypePair

import app.ui.base.BaseStarterFragment

import app.util.ToastUtils

import io.aida.plato.models.Job

import io.aida.plato.app.R

import java.util.Arrays

class JobNotesFragment : BaseStarterFragment() {

    private var featureId83: String? = null
    private lateinit var job: Job

    private var container: View? = null
    private lateinit var notesEdit: EditText
    private lateinit var saveButton: Button

    /**
     * Disabling and dimming the button stops repeated saves while the request is in flight; both
     * callbacks restore it.
     */
    private fun onSaveClicked(view: View) {
        saveButton.isEnabled = false
        saveButton.alpha = 0.5f

        val repository = JobRepository2(requireActivity(), featureId83!!, level)
        repository.addJobNotes(job, notesEdit.text.toString(), object : Callback<Job>() {

            override fun onSuccess(data: Job) {
                // The reply can arrive after the fragment has left the screen, so views and the
                // activity are touched only while isReady() holds.
                if (this@JobNotesFragment.isReady()) {
                    saveButton.isEnabled = true
                    saveButton.alpha = 1.0f

                    // The job is sent as its string form; listeners such as JobRatingFragment
                    // parse that string back as JSON and match it by id.
                    EventBus.getDefault().post(ItemTypePair(data.toString(), Job.itemType()))

                    requireActivity().finish()
                }
            }

            override fun onError(errors: List<String>?) {
                if (this@JobNotesFragment.isReady()) {
                    saveButton.isEnabled = true
                    saveButton.alpha = 1.0f
                    ToastUtils.showToast(activity, localiser!!.getString("job_notes.message.error"))
                }
            }
        })
    }

    private fun fillNotes() {
        notesEdit.setText(job.notes)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments must hold the job JSON under "item", and a missing bundle or key throws here.
        // "feature_id" may be absent at this point, but saving asserts it is non-null.
        val arguments = getArguments()!!
        val jobJson = arguments.getString("item")!!
        job = Job(JsonHelper.parseObject(jobJson))
        featureId83 = arguments.getString("feature_id")
        OrganisationRepository(requireActivity(), level).getCachedOrganisation()
    }

    override fun onLayoutReady() {
        fillNotes()
        showTooltipIfNeeded()
    }

    override fun contentLayoutId(): Int {
        return R.layout.job_notes
    }

    override fun bindViews() {
        saveButton.setOnClickListener { view -> onSaveClicked(view) }
    }

    override fun initViews() {
        container = requireView().findViewById(com.karumi.dexter.R.id.container)
        notesEdit = requireView().findViewById(R.id.notes)
        saveButton = requireView().findViewById(R.id.save)
    }

    override fun applyTheme() {
        themer.applyCardGradient(requireView())
        themer.styleFilledButtons(Arrays.asList(saveButton))
        themer.styleBackgroundText(Arrays.asList(notesEdit))

        saveButton.text = localiser!!.getString("job_notes.labels.save")
        notesEdit.hint = localiser!!.getString("job_notes.labels.notes_hint")
    }

    override fun onScreenResumed() {

    }
}
