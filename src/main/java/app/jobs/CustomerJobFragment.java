/*
 * Shows one job to a customer and lets them act on it: the job comes either as JSON in the
 * fragment arguments or is fetched by id through JobRepository2. bindJobDetails draws the whole
 * screen from the `job` field: the job's sections, location map, assigned worker, status, up to
 * three transition buttons and the rate button. It runs after layout, on resume, after a fetch,
 * after a transition is saved, and when EventBus delivers a matching job. Each caller first
 * replaces `job`, so the screen always reflects the last job assigned. onCreate must run first,
 * because it builds connectionMonitor and jobService, which bindJobDetails and submitTransition
 * dereference. A transition tap either confirms in a dialog and posts through JobLogsFeed, or
 * hands the job to EditAdditionalJobFieldsActivity when more input is needed.
 */
package app.jobs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.config.OrganisationLevel;
import app.feature.JobLogsFeed;
import app.feature.JobRatingsFeed;
import app.feature.JobRepository2;
import app.feature.JobsConfigFeed;
import app.feature.OrganisationRepository;
import app.feature.ResultCallback;
import app.json.JsonHelper;
import app.json.JsonObjectBuilder;
import app.likes.ItemTypePair;
import app.sync.FeatureSync;
import app.sync.ItemSync;
import app.ui.base.RetryLoadingFragment;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.util.IntentExtrasBuilder;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.UiUtils;
import app.views.ViewIds;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.greenrobot.event.EventBus;

import io.aida.plato.activities.connects.ShowImageModalActivity;
import io.aida.plato.activities.workforce.CustomerJobRatingModalActivity;
import io.aida.plato.activities.workforce.EditAdditionalJobFieldsActivity;
import io.aida.plato.models.AnnotationList;
import io.aida.plato.models.Feature;
import io.aida.plato.models.JsonConfig;
import io.aida.plato.models.FormFieldList2;
import io.aida.plato.models.Job;
import io.aida.plato.models.JobField;
import io.aida.plato.models.JobField2;
import io.aida.plato.models.JobFeedback;
import io.aida.plato.models.JobItem;
import io.aida.plato.models.JobList;
import io.aida.plato.models.JobList2;
import io.aida.plato.models.JobModel;
import io.aida.plato.models.Network;
import io.aida.plato.models.StateTransition;
import io.aida.plato.models.StateTransitionList;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Views are looked up through getView() with ViewIds each time they are used, so every method here
 * needs the fragment's view to exist when it runs.
 */
public final class CustomerJobFragment extends RetryLoadingFragment {

    /**
     * Job id to fetch, set in onCreate only when the "item" argument is blank; loadData fails fast
     * if it is still null.
     */
    private String itemId4;
    /**
     * Null until parsed from arguments or fetched. Later it is replaced by a transition result, by
     * a completed offline log in bindJobDetails, or by an EventBus update with the same id.
     * bindJobDetails and the click handlers assume it is non-null.
     */
    @Nullable
    private Job job;

    /**
     * Built once in onCreate and read on every bindJobDetails call to get the field configuration
     * for the job's states.
     */
    private JobsConfigFeed jobService;
    /**
     * Kept so setupMap can reuse the map already attached under map_container instead of adding a
     * new one on each bind.
     */
    private @Nullable SupportMapFragment mapFragment;

    /**
     * JobSettings built from the feature's config in onCreate. offlineTransitionsEnabled() decides
     * both how a transition is saved and whether completed local logs may override the shown job.
     */
    private JobSettings connectionMonitor;

    /**
     * Reads the job model from a fresh JobsConfigFeed and chooses a path. The confirm dialog is
     * shown only when all three checks are false: no additional open-job field for the transition,
     * no customer-visible default field, and no fields for it at all. For example, a transition
     * with no fields gets the dialog, while one with any customer field goes to the edit screen.
     */
    private final void performTransition(final StateTransition transition) {
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        String featureId = this.getFeatureId();
        Intrinsics.checkNotNull(featureId);
        OrganisationLevel level = this.getLevel();
        // Captured by the positive-button lambda, so submitTransition uses this same feed
        // instance.
        final JobsConfigFeed jobConfigurationService = new JobsConfigFeed(activity, featureId, level);
        JobModel jobModel = jobConfigurationService.readAll();
        if (!jobModel.getAdditionalJobFields().hasOpenJobWithTransition(transition) && !jobModel.getDefaultJobFields().hasCustomerVisibleField(transition) && !jobModel.hasFieldsFor(transition)) {
            FragmentActivity dialogActivity = this.requireActivity();
            final AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);
            String customerNotice = transition.getCustomerNotice();
            // The title is the transition's customer notice when it is not blank. Otherwise it is
            // the localised confirm label, a space and the transition title, so "Confirm" plus
            // "Close" gives "Confirm Close". The message is always the confirm label.
            builder.setTitle(StringUtils.isBlank(customerNotice) ? this.getLocaliser().getString("job_form.labels.confirm") + " " + transition.getTitle() : customerNotice).setMessage(this.getLocaliser().getString("job_form.labels.confirm"));
            final CustomerJobFragment fragment = this;
            // Submit posts the transition through submitTransition. Cancel calls a no-op, and
            // AlertDialog dismisses itself after either button.
            builder.setPositiveButton(this.getLocaliser().getString("job_form.labels.submit"), (dialogInterface, which) ->
                   submitTransition(jobConfigurationService, fragment, transition, dialogInterface, which))
                    .setNegativeButton(this.getLocaliser().getString("global.labels.cancel"), (dialogInterface, which) ->
                    onCancelTransition(dialogInterface, which));
            AlertDialog dialog = builder.create();
            Intrinsics.checkNotNullExpressionValue(dialog, "builder.create()");
            dialog.show();
        } else {
            // The transition needs more input, so it is completed on the edit screen
            FragmentActivity hostActivity = getActivity();
            // Passes level, feature id, the job and the transition as JSON strings, is_customer
            // true, and select_store from the transition. The edit screen then collects the
            // missing input and completes the transition there.
            Intent intent = new Intent(hostActivity, EditAdditionalJobFieldsActivity.class);
            (new IntentExtrasBuilder(intent)).putLevel(getLevel()).putString("feature_id", getFeatureId()).putString("job", job.toString()).putBoolean("is_customer", true).putBoolean("select_store", transition.isSelectWorkforceStore()).putString("job_transition", transition.toString()).applyExtras();
            requireActivity().startActivity(intent);
            // The host activity is finished right after launch, so this job screen is removed and
            // the edit screen replaces it.
            requireActivity().finish();
        }
    }

    /**
     * Builds the payload as {job: the job's JSON with additional_fields set from
     * getAdditionalFields(), job_transition: the transition's JSON, item_id: the job id}, then
     * saves it through a new JobLogsFeed. Static with the fragment passed in, so the dialog lambda
     * can call it with the captured fragment and transition.
     */
    private static final void submitTransition(final JobsConfigFeed jobConfigurationService, final CustomerJobFragment fragment, final StateTransition transition, DialogInterface dialogInterface, int which) {
        Intrinsics.checkNotNullParameter(jobConfigurationService, "$jobConfigurationService");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(transition, "$jobTransition");
        JobModel model = jobConfigurationService.readAll();
        JsonHelper helper = JsonHelper.INSTANCE;
        Job currentJob = fragment.job;
        Intrinsics.checkNotNull(currentJob);
        JSONObject jobJson = helper.parseObject(currentJob.toString());
        currentJob = fragment.job;
        Intrinsics.checkNotNull(currentJob);
        // Overwrites additional_fields on the parsed copy only; the `job` object itself is not
        // changed here.
        helper.putObject(jobJson, "additional_fields", currentJob.getAdditionalFields());
        JsonObjectBuilder builder = (new JsonObjectBuilder()).putObject("job", jobJson).putObject("job_transition", helper.parseObject(transition.toString()));
        Job itemJob = fragment.job;
        Intrinsics.checkNotNull(itemJob);
        JSONObject payload = builder.putString("item_id", itemJob.getId()).build();
        FragmentActivity activity = fragment.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        String featureId = fragment.getFeatureId();
        Intrinsics.checkNotNull(featureId);
        OrganisationLevel level = fragment.getLevel();
        JobLogsFeed jobLogs = new JobLogsFeed(activity, featureId, level, false);
        JobSettings settings = fragment.connectionMonitor;
        Intrinsics.checkNotNull(settings);
        // With offline transitions enabled, the payload goes to saveLocally; otherwise it goes to
        // saveItem. The two callbacks behave the same. Success replaces `job` with the returned
        // JSON and redraws. Error only shows a toast and leaves `job` and the screen as they were.
        if (settings.offlineTransitionsEnabled()) {
            jobLogs.saveLocally(new JobItem(payload), new ResultCallback<String>() {
                public void onError(@Nullable List<String> varargs) {
                    ToastUtils.showErrorToast(fragment.getActivity(), Intrinsics.stringPlus(transition.getTitle(), " Failed to Sync, It is saved locally!"));
                }

                public void onSuccess(@NonNull String data) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    JSONObject json = JsonHelper.INSTANCE.parseObject(data);
                    // `job` is replaced before bindJobDetails so the new state drives the status
                    // text, field visibility and which transition buttons appear.
                    fragment.job = new Job(json);
                    fragment.bindJobDetails();
                    ToastUtils.showInfoToast(fragment.getActivity(), Intrinsics.stringPlus(transition.getTitle(), " Successful!"));
                }
            });
        } else {
            jobLogs.saveItem(new JobItem(payload), new ResultCallback<String>() {
                public void onError(@Nullable List<String> varargs) {
                    ToastUtils.showErrorToast(fragment.getActivity(), Intrinsics.stringPlus(transition.getTitle(), " Failed to Sync, It is saved locally!"));
                }

                public void onSuccess(@NonNull String data) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    JSONObject json = JsonHelper.INSTANCE.parseObject(data);
                    // Same handling as the local-save path: the job returned from the save becomes
                    // the shown job.
                    fragment.job = new Job(json);
                    fragment.bindJobDetails();
                    ToastUtils.showInfoToast(fragment.getActivity(), Intrinsics.stringPlus(transition.getTitle(), " Successful!"));
                }
            });
        }
    }

    /**
     * Intentionally empty: cancelling only needs the dialog to close, which AlertDialog does on
     * its own.
     */
    private static final void onCancelTransition(DialogInterface dialogInterface, int i) {
    }

    /**
     * Fills one inflated job_additional_field row for fields[position] with the job's stored value
     * for that field. A blank value hides the whole row. Otherwise the value is passed through
     * field.formatValue. Types for which isDataType9 or isDataType10 is true are shown as a
     * tappable image; all other types are shown as text.
     */
    private final void bindAdditionalField(JobList2 fields, int position, View fieldView, String value) {
        Object item = fields.get(position);
        Intrinsics.checkNotNullExpressionValue(item, "additionalJobFields[position]");
        JobField field = (JobField) item;
        View card = fieldView.findViewById(R.id.card);
        ImageView image = (ImageView) fieldView.findViewById(com.facebook.R.id.image);
        TextView text = (TextView) fieldView.findViewById(com.facebook.R.id.text);
        TextView label = (TextView) fieldView.findViewById(R.id.label);
        ThemeHelper themer = this.getThemer();
        Intrinsics.checkNotNullExpressionValue(card, "card");
        // Themes the row's card and colours the label and value text with the accent style.
        themer.styleCardWithAccentText(card, Arrays.asList(label, text), new ArrayList());
        label.setText(field.getName());
        if (StringUtils.isBlank(value)) {
            // The row is hidden even though its text is then set to the localised no-data label,
            // so blank fields take no space in the list.
            fieldView.setVisibility(View.GONE);
            StringResolver localiser = this.getLocaliser();
            Intrinsics.checkNotNull(localiser);
            text.setText(localiser.getString("job.labels.no_data"));
            image.setVisibility(View.GONE);
        } else {
            fieldView.setVisibility(View.VISIBLE);
            final String formattedValue = field.formatValue(value);
            // The early return keeps text-type rows free of an image click listener.
            if (!field.isDataType9() && !field.isDataType10()) {
                text.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                text.setText(formattedValue);
                return;
            }

            // Image fields show a preview that opens full size on tap
            text.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            // For image types, the formatted value is used as the image URL for Picasso. A tap
            // opens that same URL full size.
            Picasso.get().load(formattedValue).into(image);
            final CustomerJobFragment fragment = this;
            image.setOnClickListener((imageView) ->
                     openImage(fragment, formattedValue, imageView));
        }

    }


    /**
     * Opens ShowImageModalActivity with the level and the image URL as extras. Static so the row's
     * click lambda can hold the fragment and URL it captured.
     */
    private static final void openImage(final CustomerJobFragment this$0, final String url, View imageView) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intent intent = new Intent(this$0.getActivity(), ShowImageModalActivity.class);
        IntentExtrasBuilder extras = new IntentExtrasBuilder(intent);
        OrganisationLevel level = this$0.getLevel();
        extras.putLevel(level).putString("url", url).applyExtras();
        this$0.requireActivity().startActivity(intent);
    }

    /**
     * Centers a Google map on the job's coordinates and makes the map area open directions.
     * Latitude and longitude are boxed Doubles. The only caller is setupMapIfAttached, which
     * bindJobDetails schedules after checking that both are non-null. Looking up map_container
     * first means repeated binds reuse one map fragment instead of stacking new ones.
     */
    private final void setupMap() {
        Job currentJob = this.job;
        Intrinsics.checkNotNull(currentJob);
        final Double latitude = currentJob.getJobLocation().getLatitude();
        currentJob = this.job;
        Intrinsics.checkNotNull(currentJob);
        final Double longitude = currentJob.getJobLocation().getLongitude();
        FragmentManager fragmentManager = this.getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "childFragmentManager");
        this.mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map_container);
        if (this.mapFragment == null) {
            this.mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            SupportMapFragment newMapFragment = this.mapFragment;
            Intrinsics.checkNotNull(newMapFragment);
            // The commit is asynchronous, but getMapAsync below is called on the same instance, so
            // the map callback still fires once that fragment is attached.
            transaction.replace(R.id.map_container, newMapFragment).commit();
        }

        View root = this.getView();
        (root == null ? null : root.findViewById(ViewIds.map_layout)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            public final void onClick(View view) {
                CustomerJobFragment.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://maps.google.com/maps?daddr=" + latitude + ',' + longitude)));
            }
        }));
        SupportMapFragment currentMapFragment = this.mapFragment;
        Intrinsics.checkNotNull(currentMapFragment);
        // Inside the map callback, the camera is centered first and then zoomed to level 16. Zoom
        // controls are turned off, and a marker is placed at the same point.
        currentMapFragment.getMapAsync((googleMap) -> {
            Intrinsics.checkNotNull(latitude);
            double latitudeValue = (double) latitude;
            Intrinsics.checkNotNull(longitude);
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitudeValue, (double) longitude)));
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(16.0F));
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.addMarker((new MarkerOptions()).position(new LatLng((double) latitude, (double) longitude)));
        });
    }

    /**
     * Draws the full job screen from `job` and the feature's field configuration. Four optional
     * sections are hidden first, and the offline log may replace `job` before anything is drawn.
     * Each section is then shown only if the state-based config and the job's data allow it. Safe
     * to call repeatedly: the hidden baseline and removeAllViews make each call start from the
     * same layout.
     */
    private final void bindJobDetails() {
        View root = this.getView();
        (root == null ? null : root.findViewById(ViewIds.location_container)).setVisibility(View.GONE);
        root = this.getView();
        (root == null ? null : root.findViewById(ViewIds.category)).setVisibility(View.GONE);
        root = this.getView();
        (root == null ? null : root.findViewById(ViewIds.description)).setVisibility(View.GONE);
        root = this.getView();
        (root == null ? null : root.findViewById(ViewIds.scheduled_time_container)).setVisibility(View.GONE);
        JobsConfigFeed configFeed = this.jobService;
        Intrinsics.checkNotNull(configFeed);
        JobModel config = configFeed.readAll();
        JobList allGroups = config.getAdditionalJobFieldGroups();
        Job currentJob = this.job;
        Intrinsics.checkNotNull(currentJob);
        // Keeps only the field groups that apply to the job's current state. The groups are drawn
        // below the ungrouped fields.
        JobList groups = allGroups.filterByStateFields(currentJob.getJobState());
        // Per state, this list decides whether the location, description, scheduled time and job
        // type sections may appear.
        FormFieldList2 alwaysShown = config.getDefaultFieldsAlwaysShown();
        JobSettings settings = this.connectionMonitor;
        Intrinsics.checkNotNull(settings);
        // Looks up the local logs for this job id. Every completed log it meets overwrites `job`,
        // so the last completed log in iteration order wins. Every later read in this method uses
        // it, and so does the next bind.
        if (settings.offlineTransitionsEnabled()) {
            // A completed transition saved offline holds the newer copy of the job
            FragmentActivity activity = this.requireActivity();
            Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
            String featureId = this.getFeatureId();
            Intrinsics.checkNotNull(featureId);
            OrganisationLevel level = this.getLevel();
            FeatureSync<JobItem, AnnotationList> jobLogs = new JobLogsFeed(activity, featureId, level, false);
            currentJob = this.job;
            Intrinsics.checkNotNull(currentJob);
            Iterator logIterator = jobLogs.findItem(currentJob.getId()).iterator();

            while (logIterator.hasNext()) {
                JobItem jobItem = (JobItem) logIterator.next();
                if (jobItem != null && jobItem.isCompleted()) {
                    JobItem log = jobItem;
                    job = log.getJob();
                }
            }
        }

        root = this.getView();
        TextView jobId = root == null ? null : (TextView) root.findViewById(ViewIds.job_id);
        currentJob = this.job;
        Intrinsics.checkNotNull(currentJob);
        jobId.setText(currentJob.getDisplayJobId());
        currentJob = this.job;
        Intrinsics.checkNotNull(currentJob);
        // This labelled block lets the map branch break out early, which skips hiding the map
        // layout when both coordinates exist.
        location:
        if (alwaysShown.hasCustomerLocationField(currentJob.getJobState())) {
            root = this.getView();
            LinearLayout locationContainer = root == null ? null : (LinearLayout) root.findViewById(ViewIds.location_container);
            locationContainer.setVisibility(View.VISIBLE);
            currentJob = this.job;
            Intrinsics.checkNotNull(currentJob);
            if (currentJob.hasLocationAddress()) {
                root = this.getView();
                TextView address = root == null ? null : (TextView) root.findViewById(ViewIds.address);
                currentJob = this.job;
                Intrinsics.checkNotNull(currentJob);
                address.setText(currentJob.getLocationAddress());
                currentJob = this.job;
                Intrinsics.checkNotNull(currentJob);
                if (currentJob.getJobLocation().getLatitude() != null) {
                    currentJob = this.job;
                    Intrinsics.checkNotNull(currentJob);
                    if (currentJob.getJobLocation().getLongitude() != null) {
                        (new Handler()).postDelayed(() ->
                                 setupMapIfAttached(this), 1000L);
                        break location;
                    }
                }

                root = this.getView();
                View mapLayout = root == null ? null : root.findViewById(ViewIds.map_layout);
                mapLayout.setVisibility(View.GONE);
            } else {
                root = this.getView();
                View addressCard = root == null ? null : (RelativeLayout) root.findViewById(ViewIds.address_card);
                addressCard.setVisibility(View.GONE);
                root = this.getView();
                View locationLabel = root == null ? null : (TextView) root.findViewById(ViewIds.location_label);
                locationLabel.setVisibility(View.GONE);
            }
        }

        currentJob = this.job;
        Intrinsics.checkNotNull(currentJob);
        // The description becomes visible only when the state allows it and the text is not blank.
        // Otherwise it stays hidden from the reset above.
        if (alwaysShown.hasDescriptionField(currentJob.getJobState())) {
            currentJob = this.job;
            Intrinsics.checkNotNull(currentJob);
            if (StringUtils.isNotBlank(currentJob.getDescription())) {
                root = this.getView();
                TextView description = root == null ? null : (TextView) root.findViewById(ViewIds.description);
                description.setVisibility(View.VISIBLE);
                root = this.getView();
                description = root == null ? null : (TextView) root.findViewById(ViewIds.description);
                currentJob = this.job;
                Intrinsics.checkNotNull(currentJob);
                description.setText(currentJob.getDescription());
            }
        }

        currentJob = this.job;
        Intrinsics.checkNotNull(currentJob);
        // The scheduled time uses pattern "EEE, MMM d, h:mm a" with English names: short weekday,
        // short month, day without padding, then a 12-hour clock with AM/PM. Times after noon
        // therefore read as PM hours 1 to 12.
        if (alwaysShown.hasScheduledTimeField(currentJob.getJobState())) {
            root = this.getView();
            LinearLayout scheduledContainer = root == null ? null : (LinearLayout) root.findViewById(ViewIds.scheduled_time_container);
            scheduledContainer.setVisibility(View.VISIBLE);
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("EEE, MMM d, h:mm a", Locale.ENGLISH);
            root = this.getView();
            TextView scheduledTime = root == null ? null : (TextView) root.findViewById(ViewIds.scheduled_time);
            currentJob = this.job;
            Intrinsics.checkNotNull(currentJob);
            String formattedTime = formatter.format(currentJob.getScheduledTime());
            scheduledTime.setText(formattedTime);
        }

        currentJob = this.job;
        Intrinsics.checkNotNull(currentJob);
        // The category label is shown only when the job type is allowed for the state and its
        // title is not blank.
        if (alwaysShown.hasJobTypeField(currentJob.getJobState())) {
            currentJob = this.job;
            Intrinsics.checkNotNull(currentJob);
            String categoryTitle = currentJob.getJobCategory().getTitle();
            if (StringUtils.isBlank(categoryTitle)) {
                root = this.getView();
                TextView category = root == null ? null : (TextView) root.findViewById(ViewIds.category);
                category.setVisibility(View.GONE);
            } else {
                root = this.getView();
                TextView category = root == null ? null : (TextView) root.findViewById(ViewIds.category);
                category.setVisibility(View.VISIBLE);
                root = this.getView();
                category = root == null ? null : (TextView) root.findViewById(ViewIds.category);
                category.setText(categoryTitle);
            }
        }

        currentJob = this.job;
        Intrinsics.checkNotNull(currentJob);
        // Only a marker: null means the job has no worker, and the block after the worker branch
        // hides the worker card in that case.
        Unit workerResult;
        if (currentJob.getWorker() == null) {
            workerResult = null;
        } else {
            root = this.getView();
            RelativeLayout workerContainer = root == null ? null : (RelativeLayout) root.findViewById(ViewIds.worker_container);
            workerContainer.setVisibility(View.VISIBLE);
            currentJob = this.job;
            Intrinsics.checkNotNull(currentJob);
            User2 worker = currentJob.getWorker();
            Intrinsics.checkNotNull(worker);
            root = this.getView();
            TextView name = root == null ? null : (TextView) root.findViewById(ViewIds.name);
            name.setText(worker.getFullName());
            RequestCreator request;
            // Loads the worker's photo URL when it is set, else the default profile drawable.
            // Either way the photo view always gets an image and never keeps the previous
            // worker's.
            if (StringUtils.isNotBlank(worker.getPhotoUrl())) {
                request = Picasso.get().load(worker.getPhotoUrl());
                root = this.getView();
                request.into(root == null ? null : (ImageView) root.findViewById(ViewIds.photo));
            } else {
                request = Picasso.get().load(R.drawable.profile_default);
                root = this.getView();
                request.into(root == null ? null : (ImageView) root.findViewById(ViewIds.photo));
            }

            TextView designation;
            // Designation and company are each shown only when not blank. This keeps empty lines
            // out of the worker card.
            if (StringUtils.isNotBlank(worker.getDesignation())) {
                root = this.getView();
                designation = root == null ? null : (TextView) root.findViewById(ViewIds.designation);
                designation.setVisibility(View.VISIBLE);
                root = this.getView();
                designation = root == null ? null : (TextView) root.findViewById(ViewIds.designation);
                designation.setText(worker.getDesignation());
            } else {
                root = this.getView();
                designation = root == null ? null : (TextView) root.findViewById(ViewIds.designation);
                designation.setVisibility(View.GONE);
            }

            TextView company;
            if (StringUtils.isNotBlank(worker.getCompany())) {
                root = this.getView();
                company = root == null ? null : (TextView) root.findViewById(ViewIds.company);
                company.setVisibility(View.VISIBLE);
                root = this.getView();
                company = root == null ? null : (TextView) root.findViewById(ViewIds.company);
                company.setText(worker.getCompany());
            } else {
                root = this.getView();
                company = root == null ? null : (TextView) root.findViewById(ViewIds.company);
                company.setVisibility(View.GONE);
            }

            workerResult = Unit.INSTANCE;
        }

        if (workerResult == null) {
            root = this.getView();
            View workerContainer = root == null ? null : (RelativeLayout) root.findViewById(ViewIds.worker_container);
            workerContainer.setVisibility(View.GONE);
            Unit ignored = Unit.INSTANCE;
        }

        // All four action buttons are hidden first, so only the transitions available now are
        // shown again below.
        root = this.getView();
        Button button = root == null ? null : (Button) root.findViewById(ViewIds.rate);
        button.setVisibility(View.GONE);
        root = this.getView();
        button = root == null ? null : (Button) root.findViewById(ViewIds.act1);
        button.setVisibility(View.GONE);
        root = this.getView();
        button = root == null ? null : (Button) root.findViewById(ViewIds.act2);
        button.setVisibility(View.GONE);
        root = this.getView();
        button = root == null ? null : (Button) root.findViewById(ViewIds.act3);
        button.setVisibility(View.GONE);
        final User2 currentUser = this.getUserService().getCurrentUser();
        currentJob = this.job;
        Intrinsics.checkNotNull(currentJob);
        // Transitions the current user may take as customer are mapped by index: 0 to act1, 1 to
        // act2, 2 to act3. Extra entries are looped over but get no button. With four transitions,
        // for example, the first three appear and the fourth is not offered. An empty list leaves
        // all three hidden.
        StateTransitionList availableTransitions = currentJob.getCustomerAssignments(currentUser);
        int i = 0;
        int lastIndex = availableTransitions.size() - 1;
        // Up to three transitions are offered, one per action button
        if (lastIndex >= 0) {
            do {
                // Each pass uses its own final position and transition, so each button's lambda
                // keeps the transition it was built with.
                final int position = i++;
                final StateTransition jobTransition = availableTransitions.get(position);
                if (position == 0) {
                    root = this.getView();
                    button = root == null ? null : (Button) root.findViewById(ViewIds.act1);
                    button.setVisibility(View.VISIBLE);
                    root = this.getView();
                    button = root == null ? null : (Button) root.findViewById(ViewIds.act1);
                    button.setText(jobTransition.getTitle());
                    root = this.getView();
                    button = root == null ? null : (Button) root.findViewById(ViewIds.act1);
                    final CustomerJobFragment fragment = this;
                    button.setOnClickListener((view) ->
                            onPrimaryTransitionClicked(fragment, jobTransition, view));
                }

                if (position == 1) {
                    root = this.getView();
                    button = root == null ? null : (Button) root.findViewById(ViewIds.act2);
                    button.setVisibility(View.VISIBLE);
                    root = this.getView();
                    button = root == null ? null : (Button) root.findViewById(ViewIds.act2);
                    button.setText(jobTransition.getTitle());
                    root = this.getView();
                    button = root == null ? null : (Button) root.findViewById(ViewIds.act2);
                    final CustomerJobFragment fragment = this;
                    button.setOnClickListener((view) ->
                             onSecondaryTransitionClicked(fragment, jobTransition, view));
                }

                if (position == 2) {
                    root = this.getView();
                    button = root == null ? null : (Button) root.findViewById(ViewIds.act3);
                    button.setVisibility(View.VISIBLE);
                    root = this.getView();
                    button = root == null ? null : (Button) root.findViewById(ViewIds.act3);
                    button.setText(jobTransition.getTitle());
                    root = this.getView();
                    button = root == null ? null : (Button) root.findViewById(ViewIds.act3);
                    final CustomerJobFragment fragment = this;
                    button.setOnClickListener((view) ->
                             onTertiaryTransitionClicked(fragment, jobTransition, view));
                }
            } while (i <= lastIndex);
        }

        JobList2 allFields = config.getAdditionalJobFields();
        currentJob = this.job;
        Intrinsics.checkNotNull(currentJob);
        // Keeps only the ungrouped additional fields that apply to the current state. The fields
        // card appears when either this list or the groups list is non-empty.
        JobList2 fields = allFields.filterOpenJobs(currentJob.getJobState());
        if (fields.size() != 0 || groups.size() != 0) {
            root = this.getView();
            LinearLayout fieldContainer = root == null ? null : (LinearLayout) root.findViewById(ViewIds.additional_fields_container);
            // Cleared first, so redrawing does not append a second copy of every field row.
            fieldContainer.removeAllViews();
            root = this.getView();
            LinearLayout fieldsCard = root == null ? null : (LinearLayout) root.findViewById(ViewIds.additional_fields_card);
            fieldsCard.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(this.getActivity());
            i = 0;
            lastIndex = fields.size() - 1;
            if (lastIndex >= 0) {
                do {
                    int fieldIndex = i++;
                    // Inflated without a parent and added to the container before binding.
                    // bindAdditionalField may then hide the row if its value is blank.
                    View fieldView = inflater.inflate(R.layout.job_additional_field, (ViewGroup) null, false);
                    currentJob = this.job;
                    Intrinsics.checkNotNull(currentJob);
                    String fieldValue = currentJob.getAdditionalField(fields.get(fieldIndex).getId());
                    root = this.getView();
                    fieldContainer = root == null ? null : (LinearLayout) root.findViewById(ViewIds.additional_fields_container);
                    fieldContainer.addView(fieldView);
                    Intrinsics.checkNotNullExpressionValue(fieldView, "inflate");
                    this.bindAdditionalField(fields, fieldIndex, fieldView, fieldValue);
                } while (i <= lastIndex);
            }

            // Each group adds a plain header (the group's name, with star, filled count and expand
            // icon hidden) followed by its state's fields. The fields go in the same flat
            // container, not nested under the header. A group with no fields for the state still
            // adds its header.
            Iterator groupIterator = groups.iterator();

            while (groupIterator.hasNext()) {
                JobField2 group = (JobField2) groupIterator.next();
                View fieldGroup = inflater.inflate(R.layout.user_field_group, (ViewGroup) null, false);

                TextView name = (TextView) fieldGroup.findViewById(R.id.group_name);
                TextView filled = (TextView) fieldGroup.findViewById(R.id.group_filled);
                TextView star = (TextView) fieldGroup.findViewById(R.id.star);
                ImageView collapseExpandIcon = (ImageView) fieldGroup.findViewById(R.id.exapand_collapse_icon);
                star.setVisibility(View.GONE);
                filled.setVisibility(View.GONE);
                collapseExpandIcon.setVisibility(View.GONE);
                name.setTextColor(getThemer().getBodyTextColor());
                name.setText(group.getName());

                root = this.getView();
                fieldContainer = root == null ? null : (LinearLayout) root.findViewById(ViewIds.additional_fields_container);
                fieldContainer.addView(fieldGroup);

                currentJob = this.job;
                Intrinsics.checkNotNull(currentJob);
                JobList2 fieldsForState = group.getFieldsForState(currentJob.getJobState());
                int k = 0;
                int lastFieldIndex = fieldsForState.size() - 1;
                if (lastFieldIndex >= 0) {

                    do {
                        int fieldIndex = k++;
                        View fieldView = inflater.inflate(R.layout.job_additional_field, (ViewGroup) null, false);
                        currentJob = this.job;
                        Intrinsics.checkNotNull(currentJob);
                        String fieldValue = currentJob.getAdditionalField(fieldsForState.get(fieldIndex).getId());
                        root = this.getView();
                        LinearLayout groupFieldContainer = root == null ? null : (LinearLayout) root.findViewById(ViewIds.additional_fields_container);
                        groupFieldContainer.addView(fieldView);
                        Intrinsics.checkNotNullExpressionValue(fieldView, "inflate");
                        this.bindAdditionalField(fieldsForState, fieldIndex, fieldView, fieldValue);
                    } while (k <= lastFieldIndex);
                }
            }
        } else {
            root = this.getView();
            LinearLayout fieldsCard = root == null ? null : (LinearLayout) root.findViewById(ViewIds.additional_fields_card);
            fieldsCard.setVisibility(View.GONE);
        }

        currentJob = this.job;
        Intrinsics.checkNotNull(currentJob);
        // Rating is offered once for a completed job
        if (currentJob.isCustomerComplete()) {
            FragmentActivity activity = this.requireActivity();
            Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
            String featureId = this.getFeatureId();
            Intrinsics.checkNotNull(featureId);
            OrganisationLevel level = this.getLevel();
            ItemSync<JobFeedback> jobFeedbacks = new JobRatingsFeed(activity, featureId, level);
            currentJob = this.job;
            Intrinsics.checkNotNull(currentJob);
            if (jobFeedbacks.findItem(currentJob.getId()) == null) {
                root = this.getView();
                button = root == null ? null : (Button) root.findViewById(ViewIds.rate);
                button.setVisibility(View.VISIBLE);
            }
        }

        // The state title and its customer message are always written, so the status card always
        // shows the current state.
        root = this.getView();
        TextView status = root == null ? null : (TextView) root.findViewById(ViewIds.status);
        currentJob = this.job;
        Intrinsics.checkNotNull(currentJob);
        status.setText(currentJob.getJobState().getTitle());
        root = this.getView();
        TextView statusMessage = root == null ? null : (TextView) root.findViewById(ViewIds.status_message);
        currentJob = this.job;
        Intrinsics.checkNotNull(currentJob);
        statusMessage.setText(currentJob.getJobState().getCustomerMessage());
    }

    /**
     * Runs from the delayed Handler in bindJobDetails. The isReady check keeps setupMap from
     * touching views once the fragment is not ready.
     */
    private static final void setupMapIfAttached(CustomerJobFragment this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (this$0.isReady()) {
            this$0.setupMap();
        }

    }

    /**
     * Opens the rating modal with level, feature id and the job's JSON. The rate button is only
     * made visible by bindJobDetails, so `job` is already set when this runs.
     */
    private static final void onRateClicked(CustomerJobFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intent intent = new Intent(this$0.getActivity(), CustomerJobRatingModalActivity.class);
        IntentExtrasBuilder extras = new IntentExtrasBuilder(intent);
        OrganisationLevel level = this$0.getLevel();
        extras.putLevel(level).putString("feature_id", this$0.getFeatureId()).putString("job", this$0.job.toString()).applyExtras();
        this$0.requireActivity().startActivity(intent);
    }

    /**
     * act1's handler. act2 and act3 have their own copies, and all three pass their captured
     * transition to performTransition.
     */
    private static final void onPrimaryTransitionClicked(CustomerJobFragment this$0, StateTransition $jobTransition, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter($jobTransition, "$jobTransition");
        this$0.performTransition($jobTransition);
    }

    private static final void onSecondaryTransitionClicked(CustomerJobFragment this$0, StateTransition $jobTransition, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter($jobTransition, "$jobTransition");
        this$0.performTransition($jobTransition);
    }

    private static final void onTertiaryTransitionClicked(CustomerJobFragment this$0, StateTransition $jobTransition, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter($jobTransition, "$jobTransition");
        this$0.performTransition($jobTransition);
    }

    /**
     * A job passed in the arguments is drawn at once. Without one, the job is fetched by id with
     * the loading overlay shown. The tooltip check runs on both paths.
     */
    @Override
    protected void onLayoutReady() {
        if (this.job != null) {
            this.bindJobDetails();
        } else {
            this.loadData(true);
        }

        this.showTooltipIfNeeded();
    }

    /**
     * Redraws on resume, so changes made elsewhere meanwhile appear when the customer returns,
     * such as a stored rating hiding the rate button or a new completed log. Before the first
     * load, `job` is null and nothing is drawn.
     */
    @Override
    public void onScreenResumed() {
        if (this.job != null) {
            this.bindJobDetails();
        }

    }

    @Override
    protected int contentLayoutId() {
        return R.layout.customer_job;
    }

    /**
     * Hides the content and retry overlay and shows the spinning loader, then fetches the job with
     * id itemId4. On error it shows a localised toast and swaps the loader for the retry overlay.
     * On success the job is stored and drawn only if the fragment is still ready; otherwise the
     * result is dropped and the loader stays.
     */
    @Override
    protected void loadData(boolean showLoading) {
        View root = this.getView();
        RelativeLayout contentContainer = root == null ? null : (RelativeLayout) root.findViewById(ViewIds.content_container);
        contentContainer.setVisibility(View.GONE);
        this.getRetryOverlay().setVisibility(View.GONE);
        this.getLoadingOverlay().setVisibility(View.VISIBLE);
        this.getProgressWheel().spin();
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        String featureId = this.getFeatureId();
        Intrinsics.checkNotNull(featureId);
        OrganisationLevel level = this.getLevel();
        JobRepository2 jobRepository = new JobRepository2(activity, featureId, level);
        String id = this.itemId4;
        Intrinsics.checkNotNull(id);
        jobRepository.fetchJob(id, new app.feature.Callback<Job>() {
            public void onError(@Nullable List<String> varargs) {
                FragmentActivity errorActivity = CustomerJobFragment.this.getActivity();
                StringResolver localiser = CustomerJobFragment.this.getLocaliser();
                Intrinsics.checkNotNull(localiser);
                ToastUtils.showToast(errorActivity, localiser.getString("session.message.error"));
                CustomerJobFragment.this.getLoadingOverlay().setVisibility(View.GONE);
                CustomerJobFragment.this.getRetryOverlay().setVisibility(View.VISIBLE);
            }

            public void onSuccess(@NonNull Job data) {
                Intrinsics.checkNotNullParameter(data, "data");
                if (CustomerJobFragment.this.isReady()) {
                    CustomerJobFragment.this.job = data;
                    CustomerJobFragment.this.bindJobDetails();
                    CustomerJobFragment.this.getLoadingOverlay().setVisibility(View.GONE);
                    View view = CustomerJobFragment.this.getView();
                    RelativeLayout container = view == null ? null : (RelativeLayout) view.findViewById(ViewIds.content_container);
                    container.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Only the rate button's click handler is set here. Its visibility is decided later, in
     * bindJobDetails.
     */
    @Override
    protected void bindViews() {
        View root = this.getView();
        Button rate = root == null ? null : (Button) root.findViewById(ViewIds.rate);
        final CustomerJobFragment fragment = this;
        rate.setOnClickListener((view) ->
                 onRateClicked(fragment, view));
    }

    @Override
    public void initViews() {
    }

    /**
     * Themes the job, status, address, worker and scheduled-time cards, and colours the category,
     * status and clock icon with the secondary colour. act2 gets the primary button style; rate,
     * act1 and act3 get the secondary style. It also sets the localised address and job id labels.
     * Nothing here depends on `job`, so it does not need to run again after a redraw.
     */
    @Override
    public void applyTheme() {
        ThemeHelper themer = this.getThemer();
        View root = this.getView();
        View card = root == null ? null : root.findViewById(ViewIds.card);
        Intrinsics.checkNotNullExpressionValue(card, "card");
        root = this.getView();
        TextView description = root == null ? null : (TextView) root.findViewById(ViewIds.description);
        root = this.getView();
        TextView jobId = root == null ? null : (TextView) root.findViewById(ViewIds.job_id);
        root = this.getView();
        TextView jobIdLabel = root == null ? null : (TextView) root.findViewById(ViewIds.job_id_label);
        root = this.getView();
        TextView scheduledTimeLabel = root == null ? null : (TextView) root.findViewById(ViewIds.scheduled_time_label);
        List cardTexts = Arrays.asList(description, jobId, jobIdLabel, scheduledTimeLabel);
        Intrinsics.checkNotNullExpressionValue(cardTexts, "asList<TextView>(description, job_id, job_id_label, scheduled_time_label)");
        themer.styleCardWithAccentText(card, cardTexts, new ArrayList());
        themer = this.getThemer();
        root = this.getView();
        View statusContainer = root == null ? null : root.findViewById(ViewIds.status_container);
        Intrinsics.checkNotNullExpressionValue(statusContainer, "status_container");
        root = this.getView();
        View statusMessage = root == null ? null : root.findViewById(ViewIds.status_message);
        Intrinsics.checkNotNull(statusMessage);
        List statusTexts = Arrays.asList((TextView) statusMessage);
        Intrinsics.checkNotNullExpressionValue(statusTexts, "asList(status_message!!)");
        themer.styleCardWithAccentText(statusContainer, statusTexts, new ArrayList());
        themer = this.getThemer();
        View content = this.requireView();
        Intrinsics.checkNotNullExpressionValue(content, "requireView()");
        root = this.getView();
        View locationLabel = root == null ? null : root.findViewById(ViewIds.location_label);
        Intrinsics.checkNotNull(locationLabel);
        List locationTexts = Arrays.asList((TextView) locationLabel);
        Intrinsics.checkNotNullExpressionValue(locationTexts, "asList(location_label!!)");
        themer.styleCardWithText(content, locationTexts, new ArrayList());
        root = this.getView();
        TextView category = root == null ? null : (TextView) root.findViewById(ViewIds.category);
        category.setTextColor(this.getThemer().getSecondaryColor());
        themer = this.getThemer();
        root = this.getView();
        View addressCard = root == null ? null : root.findViewById(ViewIds.address_card);
        Intrinsics.checkNotNullExpressionValue(addressCard, "address_card");
        root = this.getView();
        TextView address = root == null ? null : (TextView) root.findViewById(ViewIds.address);
        root = this.getView();
        TextView addressLabel = root == null ? null : (TextView) root.findViewById(ViewIds.address_label);
        List addressTexts = Arrays.asList(address, addressLabel);
        Intrinsics.checkNotNullExpressionValue(addressTexts, "asList<TextView>(address, address_label)");
        themer.styleCardWithAccentText(addressCard, addressTexts, new ArrayList());
        themer = this.getThemer();
        root = this.getView();
        View workerContainer = root == null ? null : root.findViewById(ViewIds.worker_container);
        Intrinsics.checkNotNullExpressionValue(workerContainer, "worker_container");
        root = this.getView();
        TextView workerName = root == null ? null : (TextView) root.findViewById(ViewIds.name);
        root = this.getView();
        TextView designation = root == null ? null : (TextView) root.findViewById(ViewIds.designation);
        root = this.getView();
        TextView company = root == null ? null : (TextView) root.findViewById(ViewIds.company);
        List workerTexts = Arrays.asList(workerName, designation, company);
        Intrinsics.checkNotNullExpressionValue(workerTexts, "asList<TextView>(name, designation, company)");
        themer.styleCardWithAccentText(workerContainer, workerTexts, new ArrayList());
        themer = this.getThemer();
        root = this.getView();
        View scheduledTimeCard = root == null ? null : root.findViewById(ViewIds.scheduled_time_card);
        Intrinsics.checkNotNullExpressionValue(scheduledTimeCard, "scheduled_time_card");
        root = this.getView();
        TextView scheduledTime = root == null ? null : (TextView) root.findViewById(ViewIds.scheduled_time);
        root = this.getView();
        TextView scheduledAddressLabel = root == null ? null : (TextView) root.findViewById(ViewIds.address_label);
        List scheduledTexts = Arrays.asList(scheduledTime, scheduledAddressLabel);
        Intrinsics.checkNotNullExpressionValue(scheduledTexts, "asList<TextView>(scheduled_time, address_label)");
        themer.styleCardWithAccentText(scheduledTimeCard, scheduledTexts, new ArrayList());
        themer = this.getThemer();
        root = this.getView();
        Button rate = root == null ? null : (Button) root.findViewById(ViewIds.rate);
        root = this.getView();
        Button act1 = root == null ? null : (Button) root.findViewById(ViewIds.act1);
        root = this.getView();
        Button act3 = root == null ? null : (Button) root.findViewById(ViewIds.act3);
        List secondaryButtons = Arrays.asList(rate, act1, act3);
        Intrinsics.checkNotNullExpressionValue(secondaryButtons, "asList<Button>(rate, act1, act3)");
        themer.styleSecondaryButtons(secondaryButtons);
        themer = this.getThemer();
        root = this.getView();
        View act2 = root == null ? null : root.findViewById(ViewIds.act2);
        Intrinsics.checkNotNull(act2);
        List primaryButtons = Arrays.asList((Button) act2);
        Intrinsics.checkNotNullExpressionValue(primaryButtons, "asList(act2!!)");
        themer.styleButtonsPrimary(primaryButtons);
        root = this.getView();
        TextView status = root == null ? null : (TextView) root.findViewById(ViewIds.status);
        status.setTextColor(this.getThemer().getSecondaryColor());
        root = this.getView();
        View clock = root == null ? null : root.findViewById(ViewIds.scheduled_time_icon);
        ((ImageView) clock).setImageBitmap(UiUtils.getTintedBitmap(this.requireActivity(), R.drawable.clock_selected, this.getThemer().getSecondaryColor()));
        root = this.getView();
        View divider = root == null ? null : root.findViewById(ViewIds.divider);
        divider.setBackgroundColor(this.getThemer().getDividerColor());
        root = this.getView();
        TextView addressTitle = root == null ? null : (TextView) root.findViewById(ViewIds.address_label);
        StringResolver localiser = this.getLocaliser();
        Intrinsics.checkNotNull(localiser);
        addressTitle.setText(localiser.getString("global.labels.address"));
        root = this.getView();
        TextView jobIdTitle = root == null ? null : (TextView) root.findViewById(ViewIds.job_id_label);
        jobIdTitle.setText(this.getLocaliser().getString("job.labels.job_id"));
    }

    /**
     * The "item" argument is required. When it is non-blank it is parsed into `job`; when blank,
     * "item_id" is kept for loadData. The feature must also exist in the cached organisation,
     * because its config builds connectionMonitor. jobService is built after that from the same
     * activity, feature id and level.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = this.getArguments();
        Intrinsics.checkNotNull(extras);
        String item = extras.getString("item");
        Intrinsics.checkNotNull(item);
        Intrinsics.checkNotNullExpressionValue(item, "extras!!.getString(\"item\")!!");
        if (StringUtils.isNotBlank(item)) {
            JSONObject json = JsonHelper.INSTANCE.parseObject(item);
            job = new Job(json);
        } else {
            itemId4 = extras.getString("item_id");
        }

        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        OrganisationLevel level = this.getLevel();
        OrganisationRepository organisationRepository = new OrganisationRepository(activity, level);
        Network network = organisationRepository.getCachedOrganisation();
        String featureId = this.getFeatureId();
        Intrinsics.checkNotNull(featureId);
        Feature feature = network.getFeatureById(featureId);
        Intrinsics.checkNotNull(feature);
        JsonConfig featureConfig = feature.getConfig();
        this.connectionMonitor = new JobSettings(featureConfig);
        activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        featureId = this.getFeatureId();
        Intrinsics.checkNotNull(featureId);
        level = this.getLevel();
        jobService = new JobsConfigFeed(activity, featureId, level);
    }

    /**
     * Unregisters in the same view lifecycle as the registration in onViewCreated. This stops
     * onEvent, which redraws views, from running after the view is gone.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * EventBus delivers posted ItemTypePair events to this onEvent method. Only events whose type
     * matches the Job type and whose item has the shown job's id are used: they replace `job` and
     * redraw. Events that arrive before a job is loaded, or that carry another job, are ignored.
     */
    public final void onEvent(@NonNull ItemTypePair event) {
        Intrinsics.checkNotNullParameter(event, "event");
        if (Intrinsics.areEqual(event.getType(), Job.Companion.getType())) {
            JSONObject json = JsonHelper.INSTANCE.parseObject(event.getItem());
            Job updatedJob = new Job(json);
            String id = updatedJob.getId();
            Job currentJob = job;
            if (currentJob != null && Intrinsics.areEqual(id, currentJob.getId())) {
                job = updatedJob;
                bindJobDetails();
            }
        }

    }

    /**
     * Registers after the view exists and pairs with the unregister in onDestroyView, so job
     * updates arrive only while there are views to draw into.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
    }


}
