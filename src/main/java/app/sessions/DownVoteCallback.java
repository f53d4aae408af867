/*
 * An ItemCallback for String results with a position, whose success and failure handlers both take
 * no action.
 */
package app.sessions;

import app.feature.ItemCallback;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DownVoteCallback extends ItemCallback<String> {
    DownVoteCallback() {
    }

    public void onSuccess(int pos, @NotNull String data) {
    }

    public void onFailure(int pos, @Nullable List messages) {
    }

}
