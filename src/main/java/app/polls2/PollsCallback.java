/*
 * Handles a remote poll fetch for a PollsFragment by running the caller's refresh action, then
 * asking the fragment to load its polls again when the fetched list differs from the one it holds.
 * Errors are ignored.
 */
package app.polls2;

import app.events2.RefreshAction;
import app.feature.ResultCallback;
import io.aida.plato.models.PollList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class PollsCallback extends ResultCallback<PollList> {
    private final RefreshAction refreshAction;
    private final PollsFragment fragment;

    @Override
    public void onSuccess( PollList result) {
        Intrinsics.checkNotNullParameter(result, "data");
        // Runs before the readiness check, so the action executes on every success, even when no
        // reload follows.
        if (this.refreshAction != null) {
            this.refreshAction.execute();
        }

        boolean ready = this.fragment.isReady();

        if (!ready) {
            return;
        }

        // Uses equals, so an unchanged list causes no reload.
        if (!Intrinsics.areEqual(PollsFragment.getPolls(this.fragment), result)) {
            PollsFragment.reloadPolls(fragment);
        }

    }

    @Override
    public void onError(List<String> fieldErrors) {
    }

    PollsCallback(RefreshAction refreshAction, PollsFragment fragment) {
        this.refreshAction = refreshAction;
        this.fragment = fragment;
    }
}
