/*
 * Turns the worker-incentives reply into a CartItemList for a ResultCallback. It builds the list
 * from the "job_incentive_fields" array and applies the "worker_job_incentives" array to it.
 */
package app.feature;

import io.aida.plato.models.CartItemList;
import io.aida.plato.models.JobIncentiveList;

import org.json.JSONObject;

import app.config.OrganisationLevel;

import app.json.JsonHelper;

import app.util.ApiResponseCallback;

public final class IncentivesCallback extends ApiResponseCallback {
    final ResultCallback<CartItemList> callback;

    IncentivesCallback(ResultCallback<CartItemList> resultCallback, OrganisationLevel organisationLevel) {
        super(organisationLevel);
        this.callback = resultCallback;
    }

    @Override
    protected void onError(int code, String message) {
        // The HTTP code and message are dropped; the caller only gets a null error list.
        this.callback.onError(null);
    }

    @Override
    protected void onSuccess(String result) {
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        JSONObject jSONObject = jsonHelper.parseObject(result);
        // Both arrays are read with getArrayOrEmpty. The incentives list is applied to the fields
        // list before the result is delivered.
        this.callback.onSuccess(new CartItemList(jsonHelper.getArrayOrEmpty(jSONObject, "job_incentive_fields")).applyIncentives(new JobIncentiveList(jsonHelper.getArrayOrEmpty(jSONObject, "worker_job_incentives"))));
    }
}
