/*
 * Plays a speaker's live HLS stream only while two flags agree. isLive is set by onSpeakerStarted
 * and onSpeakerStopped, and isSpeaking is set when a child keyed by the session identity is added
 * to or removed from the organisation's rtmp_sessions node. Every change runs updateViews, which
 * resets all layouts, releases any player and then shows either the waiting layout or a fresh
 * player. show subscribes to that node and wires the mute toggle; release frees the player and the
 * subscription.
 */
package app.feature.player;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.feature.UserService;
import app.feature.SessionsService;
import app.ui.base.ThemeHelper;
import app.util.UiUtils;
import app.views.ViewIds;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import com.google.android.exoplayer2.SimpleExoPlayer;

import io.aida.plato.Plato;
import io.aida.plato.models.Session;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.Objects;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class SpeakerPlayerView implements PlayerViewContract {
  private final Activity activity;
  private final View rootView;
  private final Session session;
  private final DatabaseReference orgRef;
  private final ThemeHelper themer;

  private boolean isLive;
  private boolean isSpeaking;
  private boolean muted;
  /**
   * speakerMuteIcon is the white volume image shown while sound is on, and speakerUnMuteIcon is
   * the red muted image shown while muted; resetViews rebuilds both.
   */
  private Bitmap speakerMuteIcon;
  private Bitmap speakerUnMuteIcon;
  private SimpleExoPlayer player;
  /**
   * Both are assigned in show, rtmpSessionsRef first, so a non-null rtmpListener implies the
   * reference is set.
   */
  private DatabaseReference rtmpSessionsRef;
  private ChildEventListener rtmpListener;

  public SpeakerPlayerView(
      @NonNull Activity activity,
      @NonNull View rootView,
      @NonNull SessionsService sessionsService,
      @NonNull UserService userService,
      @NonNull Session session,
      @NonNull DatabaseReference orgRef,
      @NonNull ThemeHelper themer
      ) {
    this.activity = activity;
    this.rootView = rootView;
    this.session = session;
    this.orgRef = orgRef;
    this.themer = themer;
  }

  /**
   * stop(true) resets the player before release frees it. Nulling the field makes later calls and
   * toggleMute's volume changes no-ops, and detaching the view drops its reference.
   */
  private void releasePlayer() {
    SimpleExoPlayer player = this.player;
    if (player != null) player.stop(true);
    SimpleExoPlayer player2 = this.player;
    if (player2 != null) player2.release();
    this.player = null;
    ((PlayerView) rootView.findViewById(ViewIds.speakerPlayerView)).setPlayer(null);
  }

  /**
   * Live and not speaking shows the waiting layout, live and speaking shows the player layout and
   * starts a new player, and both cases with isLive false leave every layout hidden.
   */
  private void updateViews() {
    if (isLive && !isSpeaking) {
      resetViews();
      ((RelativeLayout) rootView.findViewById(ViewIds.speakerWaitingLayout)).setVisibility(View.VISIBLE);
    } else if (!isLive && isSpeaking) {
      resetViews();
    } else if (isLive && isSpeaking) {
      resetViews();
      ((RelativeLayout) rootView.findViewById(ViewIds.speakerPlayerLayout)).setVisibility(View.VISIBLE);
      startPlayer();
    } else {
      resetViews();
    }
  }

  /**
   * Always releases the player at the end, so each updateViews rebuilds playback from scratch
   * rather than resuming it.
   */
  private void resetViews() {
    speakerMuteIcon = UiUtils.setIconColor(activity, R.drawable.volume, themer.whiteColor());
    speakerUnMuteIcon = UiUtils.setIconColor(activity, R.drawable.volume_muted, themer.redColor());

    ((RelativeLayout) rootView.findViewById(ViewIds.placeholderLayout)).setVisibility(View.GONE);
    ((LinearLayout) rootView.findViewById(ViewIds.webViewLayout)).setVisibility(View.GONE);
    ((RelativeLayout) rootView.findViewById(ViewIds.speakerPlayerLayout)).setVisibility(View.GONE);
    ((RelativeLayout) rootView.findViewById(ViewIds.speakerWaitingLayout)).setVisibility(View.GONE);
    ((RelativeLayout) rootView.findViewById(ViewIds.videoPlayerLayout)).setVisibility(View.GONE);
    ((Button) rootView.findViewById(ViewIds.actionButton)).setVisibility(View.GONE);

    ((ImageView) rootView.findViewById(ViewIds.playIcon)).setVisibility(View.GONE);
    ((ImageView) rootView.findViewById(ViewIds.pauseIcon)).setVisibility(View.GONE);
    ((ImageView) rootView.findViewById(ViewIds.stopIcon)).setVisibility(View.GONE);
    ((ImageView) rootView.findViewById(ViewIds.playIcon)).setVisibility(View.GONE);

    muted = false;
    // The volume icon appears only when the session's token check passes, starting on the sound-on
    // image to match muted = false.
    if (session.hasInterprefyToken()) {
      ((ImageView) rootView.findViewById(ViewIds.volumeIcon)).setImageBitmap(speakerMuteIcon);
      ((ImageView) rootView.findViewById(ViewIds.volumeIcon)).setVisibility(View.VISIBLE);
    } else {
      ((ImageView) rootView.findViewById(ViewIds.volumeIcon)).setVisibility(View.GONE);
    }

    releasePlayer();
  }

  private void startPlayer() {
    // Adaptive track selection reads the application's shared bandwidth meter.
    DefaultTrackSelector defaultLoadControl = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(Plato.Companion.getBandwidthMeter()));
    player = ExoPlayerFactory.newSimpleInstance(activity, defaultLoadControl);

    ((PlayerView) rootView.findViewById(ViewIds.speakerPlayerView)).setPlayer(player);
    ((PlayerView) rootView.findViewById(ViewIds.speakerPlayerView)).setUseController(false);

    // These feed the HTTP source's connect and read timeouts in milliseconds: 8000 ms is 8
    // seconds, 1,800,000 ms is 30 minutes; cross-protocol redirects are allowed.
    int DEFAULT_TIMEOUT = 8000;
    int DEFAULT_BACKOFF = 1_800_000;
    DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("plato", null, DEFAULT_TIMEOUT, DEFAULT_BACKOFF, true);
    // Bound to the calling thread's looper, so startPlayer must run on a thread that has one, such
    // as the main thread.
    Handler mainHandler = new Handler();

    HlsMediaSource audioSource = new HlsMediaSource(Uri.parse(session.getHlsStreamUrl()), dataSourceFactory,
            DEFAULT_BACKOFF, mainHandler, null);

    if (player != null) player.prepare(audioSource);
    if (player != null) player.seekTo(0);
    if (player != null) player.setPlayWhenReady(true);
  }

  @Override
  public void show() {
    // Clears the views and any player before subscribing, so the first listener events start from
    // a blank state.
    resetViews();

    // Start listening for RTMP notifications
    rtmpSessionsRef = orgRef.child("rtmp_sessions");

    // Setup listeners for RTMP status update events
    rtmpListener = new ChildEventListener() {
      @Override
      public void onCancelled(@NonNull DatabaseError error) { }

      @Override
      public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) { }

      // Firebase also calls this for each child already present when the listener attaches, so a
      // session that is already streaming switches to speaking right after show.
      @Override
      public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {
        // Null-valued children are ignored, and only a child whose key equals the session identity
        // changes state.
        if (snapshot.getValue() != null) {
          String id = Objects.requireNonNull(snapshot.getKey());
          if (Objects.equals(session.getIdentity(), id)) {
            setSpeaking(true);
            refreshSpeakerState(SpeakerPlayerView.this);
          }
        }
      }

      @Override
      public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) { }

      // Mirrors onChildAdded: removing the session's child clears isSpeaking and refreshes, which
      // drops the player.
      @Override
      public void onChildRemoved(@NonNull DataSnapshot snapshot) {
        if (snapshot.getValue() != null) {
          String id = Objects.requireNonNull(snapshot.getKey());
          if (Objects.equals(session.getIdentity(), id)) {
            setSpeaking(false);
            refreshSpeakerState(SpeakerPlayerView.this);
          }
        }
      }
    };

    SpeakerPlayerView speakerPlayer = SpeakerPlayerView.this;

    rtmpSessionsRef.addChildEventListener(rtmpListener);

    ((ImageView) rootView.findViewById(ViewIds.volumeIcon)).setOnClickListener((View v) -> toggleMute(speakerPlayer, v));
  }

  public static final void refreshSpeakerState(SpeakerPlayerView speakerPlayer) {
    speakerPlayer.updateViews();
  }

  @Override
  public void release() {
    // Unsubscribe from RTMP
    releasePlayer();
    // The guard skips removal when show never ran, since rtmpSessionsRef is then null too.
    if (rtmpListener != null) rtmpSessionsRef.removeEventListener(rtmpListener);
  }

  @Override
  public void onSpeakerStarted() {
    // updateViews below resets every layout, so the final screen depends on isSpeaking: the
    // waiting layout if false, the player if true.
    isLive = true;
    ((RelativeLayout) rootView.findViewById(ViewIds.speakerWaitingLayout)).setVisibility(View.VISIBLE);
    updateViews();
  }

  @Override
  public void onSpeakerStopped() {
    isLive = false;
    updateViews();
  }

  @Override
  public void setActive(boolean isActive) {
    // Do nothing
  }

  // Getters and Setters
  public final Session getSession() {
    return session;
  }

  public final View getRootView() {
    return rootView;
  }

  /**
   * Changes only the flag; callers must follow with refreshSpeakerState for the screen to change.
   */
  public final void setSpeaking(boolean speaking) {
    isSpeaking = speaking;
  }

  // Listeners

  private static final void toggleMute(SpeakerPlayerView speakerPlayer, View v) {
    // Flips icon and flag even when no player exists; volume 0 silences and 1.0 restores full
    // level. resetViews sets muted back to false, so mute never survives a player restart.
    if (!speakerPlayer.muted) {
      ((ImageView) speakerPlayer.getRootView().findViewById(ViewIds.volumeIcon)).setImageBitmap(speakerPlayer.speakerUnMuteIcon);
      SimpleExoPlayer player = speakerPlayer.player;
      if (player != null) player.setVolume(0.0F);
      speakerPlayer.muted = true;
    } else {
      SimpleExoPlayer player = speakerPlayer.player;
      if (player != null) player.setVolume(1.0F);
      ((ImageView) speakerPlayer.getRootView().findViewById(ViewIds.volumeIcon)).setImageBitmap(speakerPlayer.speakerMuteIcon);
      speakerPlayer.muted = false;
    }
  }
}
