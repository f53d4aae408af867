package io.aida.plato.models;

import app.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Job entry parsed from JSON. It carries a job, its state transition, an optional signature path
 * and a required item id.
 */
public final class JobItem extends IdentifiedModel {

    @NotNull
    private final Job job;

    @NotNull
    private final StateTransition jobTransition;

    @Nullable
    private final String signaturePath;

    @NotNull
    private final String itemId;

    public JobItem(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        JsonHelper helper = JsonHelper.INSTANCE;
        // Missing job or job_transition objects become empty ones, so neither is ever null.
        this.job = new Job(helper.getObjectOr(jsonObject, "job", new JSONObject()));
        this.jobTransition = new StateTransition(helper.getObjectOr(jsonObject, "job_transition", new JSONObject()));
        // item_id is required: a missing value makes checkNotNull throw.
        String stringOrNull = helper.getStringOrNull(jsonObject, "item_id");
        Intrinsics.checkNotNull(stringOrNull);
        this.itemId = stringOrNull;
        this.signaturePath = helper.getStringOrNull(jsonObject, "signature_path");
        // database_id is stored through setTimestamp. It is -1 when absent.
        setTimestamp(helper.getLongOr(jsonObject, "database_id", -1L));
        // Selected when dirty is 1, and also when dirty is missing, since the default is 1. Any
        // other value gives false.
        setSelected(helper.getIntOr(jsonObject, "dirty", 1) == 1);
    }

    @NotNull
    public final Job getJob() {
        return this.job;
    }

    @NotNull
    public final StateTransition getJobTransition() {
        return this.jobTransition;
    }

    @Override
    @NotNull
    public String getDisplayText() {
        return this.itemId;
    }

    /** Whether the log carries a transition (one with an id); a log without one only keeps the job. */
    public final boolean hasJobTransition() {
        return this.jobTransition.getId() != null;
    }

    /** isSelected under the name the customer's job screen reads: the log is not yet synced, so its job is the newer copy. */
    public final boolean isCompleted() {
        return isSelected();
    }

    @Nullable
    public final String getSignaturePath() {
        return this.signaturePath;
    }
}
