/*
 * Finishes the audio-post flow once postAudioPost has uploaded the file and createPost answers. On
 * success it shows the success toast, sets RESULT_OK and closes the modal through finishPost. On
 * error it hides the progress container and the progress bar, shows the error toast and re-enables
 * the post button so the user can press it again. Localized strings come from the activity's
 * getPostStringResolver.
 */
package io.aida.plato.activities.posts;
import views.ViewIds;

import android.widget.Button;
import android.widget.RelativeLayout;

import app.feature.ResultCallback;

import io.aida.plato.models.Post;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import app.util.ToastUtils;

import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;
import android.app.Activity;
import android.view.View;

final class ImageUploadCallback extends ResultCallback<Post> {
    final NewPostActivity postActivity;

    ImageUploadCallback(NewPostActivity postActivity) {
        this.postActivity = postActivity;
    }

    @Override
    public void onSuccess(Post post) {
        final NewPostActivity newPostActivity = postActivity;
        ToastUtils.showInfoToast(newPostActivity, newPostActivity.getPostStringResolver().getString("post.message.success"));
        // The result is set before the modal closes, so the launching screen receives RESULT_OK.
        postActivity.setResult(Activity.RESULT_OK);
        postActivity.finishPost();
    }

    @Override
    public void onError(List<String> list) {
        ((RelativeLayout) postActivity.findViewById(ViewIds.progress_container)).setVisibility(View.GONE);
        ToastUtils.showToast(postActivity, postActivity.getPostStringResolver().getString("post.message.error"));
        ((Button) postActivity.findViewById(ViewIds.post)).setEnabled(true);
        ((MaterialProgressBar) postActivity.findViewById(ViewIds.progress)).setVisibility(View.GONE);
    }
}
