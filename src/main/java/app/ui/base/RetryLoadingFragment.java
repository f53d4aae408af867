/*
 * Base fragment for detail screens that load content and show a loading overlay or a retry
 * overlay. onCreate reads "item", "feature_id" and "item_id" from the arguments and throws unless
 * there is a feature id and at least one of item or item id. Once the view is inflated, it looks
 * up and styles both overlays, hides them and wires the retry button. onLayoutReady then starts
 * the first load with loadData(false), while retry and refresh call loadData(true), and subclasses
 * report the outcome through hideLoading or onLoadFailed.
 */
package app.ui.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import app.events2.RefreshAction;
import app.util.StringUtils;

import io.aida.plato.app.R;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class RetryLoadingFragment extends BaseStarterFragment {
    protected View loadingOverlay;
    protected View loadingContainer;
    protected TextView loadingText;

    protected View retryOverlay;
    protected View retryContainer;
    protected TextView retryText;
    protected Button retryButton;
    private ProgressWheel progressWheel;

    private String featureId;
    private String itemId;
    private String item;

    /**
     * Each retry asks loadData for a forced refresh.
     */
    private static void onRetryClicked(RetryLoadingFragment fragment, View view) {
        fragment.loadData(true);
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();

        // requireView() throws when there is no view, so these lookups only work once inflation
        // has happened.
        loadingOverlay = requireView().findViewById(R.id.loading_overlay);
        loadingContainer = requireView().findViewById(R.id.loading_container);
        loadingText = requireView().findViewById(R.id.loading_text);

        retryOverlay = requireView().findViewById(R.id.retry_overlay);
        retryContainer = requireView().findViewById(R.id.retry_container);
        retryText = requireView().findViewById(R.id.retry_text);
        retryButton = requireView().findViewById(R.id.retry);

        // Both overlays start hidden, and nothing in this class makes the loading overlay visible
        // again.
        getLoadingOverlay().setVisibility(View.GONE);
        getRetryOverlay().setVisibility(View.GONE);
        getRetryButton().setOnClickListener((view) -> RetryLoadingFragment.onRetryClicked(this, view));
        progressWheel = requireView().findViewById(R.id.progress_wheel);

        getThemer().styleSecondaryButtons(Arrays.asList(retryButton));
        getThemer().styleCardWithAccentText(retryContainer, Arrays.asList(retryText), new ArrayList<>());
        getThemer().styleCardWithAccentText(loadingContainer, Arrays.asList(loadingText), new ArrayList<>());

        // The wheel takes the theme's accent text colour, the same colour styled onto the text of
        // both cards.
        getProgressWheel().setBarColor(getThemer().getAccentTextColor());
    }

    // Loads the screen content; called on retry and on refresh.
    protected abstract void loadData(boolean forceRefresh);

    /**
     * The first load, once the layout is bound, may answer from cached data.
     */
    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();
        loadData(false);
    }

    @Override
    public void refresh(RefreshAction refreshAction) {
        // The RefreshAction's contents are not read, so every refresh forces a reload.
        loadData(true);
    }

    @Override
    public void onScreenResumed() {
    }

    protected final String getFeatureId(){
        return this.featureId;
    }

    // The session screens' names: the view is still there, the item is the session, the load has finished.
    protected final boolean isViewActive() {
        return isReady();
    }

    protected final String getSessionId() {
        return getItemId();
    }

    protected final void onLoadFinished() {
        showTooltipIfNeeded();
    }

    // The exhibitor detail's names: the load has finished (hideLoading); a load that found nothing shows the retry overlay.
    protected final void hideLoading() {
        getLoadingOverlay().setVisibility(View.GONE);
        onLoadFinished();
    }

    protected void onLoadFailed(boolean notFound) {
        // Every failure shows the retry overlay in the same way, because the notFound flag is not
        // read here.
        getLoadingOverlay().setVisibility(View.GONE);
        getRetryOverlay().setVisibility(View.VISIBLE);
    }

    protected final String getItemId(){
        return this.itemId;
    }

    protected final View getLoadingContainer(){
        return this.loadingContainer;
    }

    protected final View getLoadingOverlay(){
        return this.loadingOverlay;
    }

    protected final TextView getLoadingText(){
        return this.loadingText;
    }

    protected final ProgressWheel getProgressWheel(){
        return this.progressWheel;
    }

    protected final Button getRetryButton(){
        return this.retryButton;
    }

    protected final View getRetryContainer(){
        return this.retryContainer;
    }

    protected final View getRetryOverlay(){
        return this.retryOverlay;
    }

    protected final TextView getRetryText(){
        return this.retryText;
    }

    protected final void setFeatureId(String featureId){
        this.featureId = featureId;
    }

    protected final void setItemId(String itemId){
        this.itemId = itemId;
    }

    protected final void setLoadingContainer(View loadingContainer){
        this.loadingContainer = loadingContainer;
    }

    protected final void setLoadingOverlay(View loadingOverlay){
        this.loadingOverlay = loadingOverlay;
    }

    protected final void setLoadingText(TextView loadingText){
        this.loadingText = loadingText;
    }

    protected final void setProgressWheel(ProgressWheel progressWheel){
        this.progressWheel = progressWheel;
    }

    protected final void setRetryButton(Button retryButton){
        this.retryButton = retryButton;
    }

    protected final void setRetryContainer(View retryContainer){
        this.retryContainer = retryContainer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null for a fragment created without arguments, in which case the next
        // line throws.
        Bundle extras = this.getArguments();
        this.item = extras.getString("item");
        String featureId = extras.getString("feature_id");
        this.setFeatureId(featureId);
        String itemId = extras.getString("item_id");
        this.setItemId(itemId);
        // The checks run in order: feature_id "" with item_id "42" fails on the first message,
        // while feature id "f1" with item "" and item_id "" fails on the second; a non-empty item
        // or item id passes.
        if (StringUtils.isEmpty(this.getFeatureId())) {
            // Arrays.copyOf only copies the argument array that is handed to the varargs format
            // call.
            String message = String.format("FeatureId should be present- level : %s",
                    Arrays.copyOf(new Object[]{this.getLevel()}, 1));
            throw new RuntimeException(message);
        } else {
            if (StringUtils.isEmpty(this.item) && StringUtils.isEmpty(this.getItemId())) {
                String message = String.format("One of item or itemId should be present- featureId : %s, level : %s",
                        Arrays.copyOf(new Object[]{this.getFeatureId(), this.getLevel()}, 2));
                throw new RuntimeException(message);
            }
        }
    }

    protected final void setRetryOverlay(View retryOverlay){
        this.retryOverlay = retryOverlay;
    }

    protected final void setRetryText(TextView retryText){
        this.retryText = retryText;
    }
}
