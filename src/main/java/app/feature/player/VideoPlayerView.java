/*
 * Shows a session's recorded video through a DASH player. show hides the other session layouts
 * and, when the session has a manifest URL, reveals the video layout, attaches a new player and
 * prepares it paused at the start. release stops and frees that player and detaches it from the
 * view, and the speaker callbacks and setActive do nothing.
 */
package app.feature.player;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.feature.UserService;
import app.feature.SessionsService;
import app.views.ViewIds;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;

import com.google.android.exoplayer2.SimpleExoPlayer;

import io.aida.plato.Plato;
import io.aida.plato.models.Session;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import com.google.android.exoplayer2.util.Util;

public final class VideoPlayerView implements PlayerViewContract {
  private final Activity activity;
  private final View rootView;
  private final Session session;

  private SimpleExoPlayer player;

  public VideoPlayerView(
      @NonNull Activity activity,
      @NonNull View rootView,
      @NonNull SessionsService sessionsService,
      @NonNull UserService userService,
      @NonNull Session session
  ) {
    this.activity = activity;
    this.rootView = rootView;
    this.session = session;
  }

  /**
   * stop(true) resets before release frees resources; the nulled field and detached view leave
   * nothing pointing at the released player, and a second call does nothing.
   */
  private void releasePlayer() {
    SimpleExoPlayer player = this.player;
    if (player != null) player.stop(true);
    SimpleExoPlayer player2 = this.player;
    if (player2 != null) player2.release();
    this.player = null;
    ((PlayerView) rootView.findViewById(ViewIds.videoPlayerView)).setPlayer(null);
  }

  @Override
  public void release() {
    releasePlayer();
  }

  @Override
  public void show() {
    // Reset everything
    ((RelativeLayout) rootView.findViewById(ViewIds.placeholderLayout)).setVisibility(View.GONE);
    ((RelativeLayout) rootView.findViewById(ViewIds.speakerPlayerLayout)).setVisibility(View.GONE);
    ((RelativeLayout) rootView.findViewById(ViewIds.speakerWaitingLayout)).setVisibility(View.GONE);
    ((RelativeLayout) rootView.findViewById(ViewIds.videoPlayerLayout)).setVisibility(View.GONE);
    ((LinearLayout) rootView.findViewById(ViewIds.webViewLayout)).setVisibility(View.GONE);
    ((Button) rootView.findViewById(ViewIds.actionButton)).setVisibility(View.GONE);
    ((LinearLayout) rootView.findViewById(ViewIds.sessionActionsLayout)).setVisibility(View.GONE);
    ((LinearLayout) rootView.findViewById(ViewIds.sessionInfoLayout)).setVisibility(View.GONE);

    String streamUrl = session.getVideoManifestUrl();

    // With no manifest URL every managed layout stays hidden and no player is created, so release
    // later has nothing to free.
    if (streamUrl != null) {
      ((RelativeLayout) getRootView().findViewById(ViewIds.videoPlayerLayout)).setVisibility(View.VISIBLE);

      // Adaptive track selection uses the application's shared bandwidth meter to choose among the
      // stream's tracks.
      DefaultTrackSelector defaultLoadControl = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(Plato.Companion.getBandwidthMeter()));
      player = ExoPlayerFactory.newSimpleInstance(getActivity(), defaultLoadControl);

      ((PlayerView) getRootView().findViewById(ViewIds.videoPlayerView)).setPlayer(player);

      // One data source factory, sending a user agent from Util.getUserAgent, loads the manifest
      // and, through the chunk source factory, every media segment.
      DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getActivity(),
              Util.getUserAgent(getActivity(), "ExoPlayer"));
      DefaultDashChunkSource.Factory mediaSourceFactory =
              new DefaultDashChunkSource.Factory(dataSourceFactory);
      // The null handler and listener mean no media source events are reported.
      DashMediaSource dashMediaSource = new DashMediaSource(Uri.parse(streamUrl),
              dataSourceFactory, mediaSourceFactory, null, null);

      if (player != null) player.prepare(dashMediaSource);
      if (player != null) player.seekTo(0);
      // playWhenReady false leaves the video paused at zero until it is started from the player
      // view's controller, which stays enabled by default.
      if (player != null) player.setPlayWhenReady(false);
    }

  }

  // Getters

  public final Activity getActivity() {
    return this.activity;
  }

  public final View getRootView() {
    return this.rootView;
  }

  @Override
  public void onSpeakerStarted() {
    // Do nothing
  }

  @Override
  public void onSpeakerStopped() {
    // do nothing
  }

  @Override
  public void setActive(boolean isActive) { }
}
