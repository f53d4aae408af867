/*
 * Relays YouTube player state changes back to its YouTubeFullScreenPlayerActivity: the end of a
 * video starts the activity's access check and view recording, and an error shows a toast.
 */
package io.aida.plato.activities.galleries;

import com.google.android.youtube.player.YouTubePlayer;

import app.util.ToastUtils;

import app.ui.base.StringResolver;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerStateListener implements YouTubePlayer.PlayerStateChangeListener {
    final YouTubeFullScreenPlayerActivity activity;

    PlayerStateListener(YouTubeFullScreenPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onLoaded(String s) {
        Intrinsics.checkNotNullParameter(s, "s");
    }

    @Override
    public void onAdStarted() {
    }

    @Override
    public void onVideoEnded() {
        // Goes through the static triggerCheck because checkAccessThenLoad is private to the
        // activity.
        YouTubeFullScreenPlayerActivity.triggerCheck(this.activity);
    }

    @Override
    public void onVideoStarted() {
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {
        Intrinsics.checkNotNullParameter(errorReason, "errorReason");
        YouTubeFullScreenPlayerActivity owner = this.activity;
        StringResolver resolver = YouTubeFullScreenPlayerActivity.getStrings(owner);
        // If the activity has no StringResolver yet, the toast gets null text instead of the
        // "gallery.message.error" string.
        ToastUtils.showToast(owner, resolver == null ? null : resolver.getString("gallery.message.error"));
    }
}
