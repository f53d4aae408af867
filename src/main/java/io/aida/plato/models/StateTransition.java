/*
 * Describes one workflow transition parsed from JSON: its target state, title, worker and customer
 * notices, and flags that control visibility and behaviour. from_state_id and to_state_id are both
 * required, but only the target is stored. The id, title and notices may be null.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class StateTransition extends JsonModel {
    private final String title;
    private final boolean webhook;
    private final String workerNotice;
    private final String id;
    private final boolean visibleToCustomer;
    private final boolean visibleOnlyIfAssigned;
    private final String customerNotice;
    private final String toStateId;
    private final boolean selectWorkforceStore;
    private final boolean visibleToWorker;

    public final String getCustomerNotice() {
        return this.customerNotice;
    }

    public final String getToStateId() {
        return this.toStateId;
    }

    public final String getWorkerNotice() {
        return this.workerNotice;
    }

    public final boolean isSelectWorkforceStore() {
        return this.selectWorkforceStore;
    }

    public final boolean isVisibleOnlyIfAssigned() {
        return this.visibleOnlyIfAssigned;
    }

    public final boolean isVisibleToCustomer() {
        return this.visibleToCustomer;
    }

    public final boolean isVisibleToWorker() {
        return this.visibleToWorker;
    }

    public final String getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final boolean isWebhook() {
        return this.webhook;
    }

    public StateTransition(JSONObject json) {
        super(json.toString());
        this.id = JsonHelper.INSTANCE.getStringOrNull(json, "id");
        // Throws NullPointerException when from_state_id is missing, even though the value is not
        // kept.
        Intrinsics.checkNotNull(JsonHelper.INSTANCE.getStringOrNull(json, "from_state_id"));
        String toStateId = JsonHelper.INSTANCE.getStringOrNull(json, "to_state_id");
        Intrinsics.checkNotNull(toStateId);
        this.toStateId = toStateId;
        this.title = JsonHelper.INSTANCE.getStringOrNull(json, "title");
        this.workerNotice = JsonHelper.INSTANCE.getStringOrNull(json, "worker_notice");
        this.customerNotice = JsonHelper.INSTANCE.getStringOrNull(json, "customer_notice");
        // Both visibility flags default to false, so a transition without these keys reports no
        // visibility to either side.
        this.visibleToWorker = JsonHelper.INSTANCE.getBooleanOr(json, "visible_to_worker", false);
        this.visibleToCustomer = JsonHelper.INSTANCE.getBooleanOr(json, "visible_to_customer", false);
        // Unlike the other flags this one defaults to true, so without the key
        // isVisibleOnlyIfAssigned() returns true.
        this.visibleOnlyIfAssigned = JsonHelper.INSTANCE.getBooleanOr(json, "visible_only_if_assigned", true);
        this.selectWorkforceStore = JsonHelper.INSTANCE.getBooleanOr(json, "select_workforce_store", false);
        // The JSON key is is_webhook, not webhook.
        this.webhook = JsonHelper.INSTANCE.getBooleanOr(json, "is_webhook", false);
    }
}
