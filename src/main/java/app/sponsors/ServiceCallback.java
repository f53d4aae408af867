/*
 * Receives the result of a remote category fetch started by SponsorsFragment.refresh. On success
 * it first runs the caller's refresh action; then, if the fragment is ready and the fetched list
 * differs from the shown one, it stores the new list and has the fragment reload. Errors are
 * ignored, so the action is not run when the fetch fails.
 */
package app.sponsors;

import app.events2.RefreshAction;
import feature.Callback;
import app.feature.ResultCallback;

import io.aida.plato.models.CategoryList2;

import java.util.List;
import java.util.Objects;

public final class ServiceCallback extends ResultCallback<CategoryList2> {
    final RefreshAction action;
    final SponsorsFragment fragment;

    ServiceCallback(
            RefreshAction action,
            SponsorsFragment fragment) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(CategoryList2 data) {
        // The action runs on every success, before the comparison and whether or not anything
        // changed.
        if (this.action != null) {
            this.action.execute();
        }
        // Only rebuild the list when the fetched categories differ from the shown ones
        if (this.fragment.isReady()) {
            if (!Objects.equals(
                    this.fragment.getCategories(),
                    data)) {
                this.fragment.setCategories(data);
                this.fragment.reloadCategories();
            }
        }
    }

    @Override
    public void onError(List<String> errors) {
    }
}
