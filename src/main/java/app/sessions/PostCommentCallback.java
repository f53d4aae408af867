/*
 * Handles the result of posting a comment from SessionQuestionCommentsFragment, doing view work
 * only while the fragment's isReady() holds. On either outcome it hides the comment spinner and
 * shows a localised toast. On success it also clears the input box, reloads the comment list and
 * posts the server response on EventBus, tagged with the fragment's type, where subscribers such
 * as the fragment's onEvent receive it.
 */
package app.sessions;

import android.view.View;
import android.widget.EditText;

import app.feature.ResultCallback;

import app.util.ToastUtils;

import de.greenrobot.event.EventBus;

import app.likes.ItemTypePair;

import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class PostCommentCallback extends ResultCallback<String> {


    /**
     * The fragment that started the post; its localiser, type and reload are reached through that
     * class's static package accessors.
     */
    final SessionQuestionCommentsFragment fragment;

    PostCommentCallback(SessionQuestionCommentsFragment fragment) {
        this.fragment = fragment;
    }

    public void onError(List e) {
        if (fragment.isReady()) {
            fragment.getView().findViewById(R.id.comment_progress_wheel).setVisibility(View.GONE);
            ToastUtils.showToast(fragment.requireActivity(), SessionQuestionCommentsFragment.textProviderOf(fragment).getString("comment.message.error"));
        }
    }

    public void onSuccess(@NotNull String data) {
        if (fragment.isReady()) {
            fragment.getView().findViewById(R.id.comment_progress_wheel).setVisibility(View.GONE);
            ((EditText) fragment.getView().findViewById(R.id.comment_message)).setText("");
            SessionQuestionCommentsFragment.reloadData(fragment);
            EventBus.getDefault().post(new ItemTypePair(data, SessionQuestionCommentsFragment.typeOf(fragment)));
            ToastUtils.showInfoToast(fragment.requireActivity(), SessionQuestionCommentsFragment.textProviderOf(fragment).getString("comment.message.success"));
        }

    }

}
