/*
 * Lets the signed-in user give each subordinate a target value for one target field of a job
 * configuration and one period. onCreate reads feature_id and period from the arguments and builds
 * both services. onViewInflated then starts two independent loads: the configuration fills the
 * field spinner and targetFields, and the subordinates fill one input row per user. save pairs
 * rows with subordinates by index and sends only the non-blank values. It finishes the activity on
 * success and re-enables Save on failure.
 */
package workforce;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import app.feature.FragmentGuard;
import app.feature.JobTargetsManager;
import app.feature.JobsConfigFeed;
import app.feature.ResultCallback;
import app.ui.base.BaseStarterFragment;
import app.util.ToastUtils;
import io.aida.plato.app.R;
import io.aida.plato.components.dialogpinners.SingleSpinner;
import io.aida.plato.models.FieldProgress;
import io.aida.plato.models.JobModel;
import io.aida.plato.models.User2;
import io.aida.plato.models.UserList;

/**
 * Sets targets for the signed-in worker's subordinates (WorkerSetTargetsModalActivity, opened from the targets screen
 * with "feature_id", "period" (y-MM) and "period_label"): a target field of the job configuration is chosen, a value
 * is entered per subordinate, and Save sends the filled ones for that field and period
 * (JobTargetsManager.createFieldTargets), then closes the screen.
 */
public final class WorkerSetTargetsFragment extends BaseStarterFragment {
    /**
     * Read from the arguments. Both services and every request are scoped by this id and the
     * period.
     */
    private String featureId;
    private String period;
    private JobsConfigFeed jobConfigurationService;
    private JobTargetsManager jobTargetsService;
    /**
     * Null until the configuration loads, and save does nothing until then.
     */
    private List<FieldProgress> targetFields;
    /**
     * Starts empty, so save's loop ends at once if the subordinates have not arrived. Row i
     * belongs to subordinates.get(i).
     */
    private UserList subordinates = new UserList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.featureId = requireArguments().getString("feature_id");
        this.period = requireArguments().getString("period");
        // Built before the view exists, so onViewInflated can start both loads at once.
        this.jobConfigurationService = new JobsConfigFeed(requireActivity(), featureId, getLevel());
        this.jobTargetsService = new JobTargetsManager(requireActivity(), featureId, getLevel());
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.workforce_set_targets;
    }

    @Override
    public void applyTheme() {
        // The period_label text is only shown; requests carry the separate period argument.
        getThemer().styleBackground(requireView());
        ((TextView) requireView().findViewById(R.id.set_targets_period)).setText(requireArguments().getString("period_label"));
        ((TextView) requireView().findViewById(R.id.set_targets_save)).setText(getLocaliser().getString("jobs.tarach.save_targets"));
    }

    @Override
    protected void onViewInflated() {
        // The two loads may finish in either order. save copes by checking targetFields and by
        // subordinates starting empty.
        jobConfigurationService.loadInBackground(new FragmentGuard<JobModel>(this) {
            @Override
            protected void onFragmentReady(boolean success, JobModel configuration) {
                targetFields = configuration.getJobTargetFields();
                ArrayAdapter<String> names = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item);
                for (FieldProgress field : targetFields) {
                    names.add(field.getFieldName());
                }
                SingleSpinner spinner = requireView().findViewById(R.id.set_targets_field);
                // Picking a field triggers nothing; save reads the spinner's selection when it
                // runs.
                spinner.setOptions(names, index -> { });
                // Preselects the first field, so Save works without the user choosing one.
                spinner.setSelected(0);
                showTooltipIfNeeded();
            }
        });
        jobTargetsService.fetchSubordinates(period, getUserService().currentUser(), new ResultCallback<UserList>() {
            @Override
            public void onSuccess(UserList users) {
                // Drops the answer when the fragment is no longer ready to touch its view.
                if (!isReady()) return;
                subordinates = users;
                ViewGroup rows = requireView().findViewById(R.id.set_targets_list);
                // Clearing earlier rows keeps row positions matched to the latest subordinates
                // list.
                rows.removeAllViews();
                for (User2 user : users) {
                    View row = LayoutInflater.from(requireActivity()).inflate(R.layout.workforce_set_target_row, rows, false);
                    ((TextView) row.findViewById(R.id.set_target_name)).setText(user.getFullName());
                    rows.addView(row);
                }
            }

            @Override
            public void onError(List<String> errors) {
                if (!isReady()) return;
                ToastUtils.showToast(requireActivity(), getLocaliser().getString("global.message.error"));
            }
        });
    }

    @Override
    protected void bindViews() {
        // Save is the only path to createFieldTargets.
        requireView().findViewById(R.id.set_targets_save).setOnClickListener(v -> save());
    }

    private void save() {
        Integer selected = ((SingleSpinner) requireView().findViewById(R.id.set_targets_field)).getSelected();
        // Nothing happens before the configuration arrives or while no field is selected.
        if (targetFields == null || selected == null) return;
        ViewGroup rows = requireView().findViewById(R.id.set_targets_list);
        HashMap<String, String> targets = new HashMap<>();
        // Bounded by both counts, so neither list is read past its end. With three users entering
        // "10", "" and " 5 ", the request sends {id1: "10", id3: "5"}.
        for (int i = 0; i < rows.getChildCount() && i < subordinates.size(); i++) {
            String value = ((EditText) rows.getChildAt(i).findViewById(R.id.set_target_value)).getText().toString().trim();
            if (!value.isEmpty()) targets.put(subordinates.get(i).getId(), value);
        }
        // When no value was entered, no request is sent.
        if (targets.isEmpty()) return;
        // Disabled during the request so a second tap cannot send the targets twice. The error
        // path enables it again.
        requireView().findViewById(R.id.set_targets_save).setEnabled(false);
        // selected indexes targetFields because the spinner names were added in the same order.
        jobTargetsService.createFieldTargets(targetFields.get(selected).getFieldId(), targets, period, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (!isReady()) return;
                ToastUtils.showToast(requireActivity(), getLocaliser().getString("jobs.tarach.targets_saved"));
                // Closes the modal screen once the targets are saved.
                requireActivity().finish();
            }

            @Override
            public void onError(List<String> errors) {
                if (!isReady()) return;
                // Re-enabled so the user can retry with the values still in the rows.
                requireView().findViewById(R.id.set_targets_save).setEnabled(true);
                ToastUtils.showToast(requireActivity(), getLocaliser().getString("jobs.tarach.targets_failed"));
            }
        });
    }
}
