/*
 * Callback contract for being told that a Poll has changed.
 */
package app.polls;

import io.aida.plato.models.Poll;

public interface PollListener {
    void onPollChanged(Poll poll);
}
