// Stand-in for JcPlayer's player view (JcPlayer is not served by any registry): a bar with the playing audio's title
// and previous, play/pause and next buttons over Android's MediaPlayer; it plays a playlist the app hands it, goes on
// to the next audio when one ends, tells the app's listener what happens and posts a plain notification of the audio
// it plays when asked. Only the members the app calls.
package io.aida.plato.components.jcplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.config.OrganisationLevel;
import app.ui.base.ThemeHelper;
import audio.JcAudio;
import audio.JcPlayerListener;

public class JcPlayerView extends LinearLayout {
    private static final String CHANNEL = "jcplayer";
    private final TextView title;
    private final Button previous;
    private final Button playPause;
    private final Button next;
    private final List<JcAudio> playlist = new ArrayList<>();
    private JcAudio currentAudio;
    private MediaPlayer player;
    private boolean playing;
    private JcPlayerListener listener;

    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        title = new TextView(context);
        addView(title);
        LinearLayout buttons = new LinearLayout(context);
        previous = button(buttons, "Previous");
        playPause = button(buttons, "Play");
        next = button(buttons, "Next");
        addView(buttons);
        previous.setOnClickListener(v -> step(-1));
        next.setOnClickListener(v -> step(1));
        playPause.setOnClickListener(v -> togglePlay());
    }

    private Button button(LinearLayout row, String text) {
        Button button = new Button(getContext());
        button.setText(text);
        row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    public void setTheme(ThemeHelper themer) {
        setBackgroundColor(themer.getBackgroundColor());
        title.setTextColor(themer.getBodyTextColor());
    }

    public void setListener(JcPlayerListener listener) {
        this.listener = listener;
    }

    /** The playlist replaces the one before; each audio learns its place in it. */
    public void initPlaylist(List<JcAudio> audios, Context context, OrganisationLevel level, String featureId) {
        playlist.clear();
        playlist.addAll(audios);
        for (int i = 0; i < playlist.size(); i++) {
            playlist.get(i).setPosition(i);
        }
    }

    public List<JcAudio> getMyPlaylist() {
        return playlist;
    }

    public JcAudio getCurrentAudio() {
        return currentAudio;
    }

    public void playAudio(JcAudio audio, Context context, OrganisationLevel level, String featureId) {
        play(audio);
    }

    public void stopAudio(JcAudio audio) {
        if (audio == currentAudio) {
            release();
            label();
        }
    }

    public void enablePreviousButton() {
        previous.setEnabled(true);
    }

    public void disablePreviousButton() {
        previous.setEnabled(false);
    }

    public void enableNextButton() {
        next.setEnabled(true);
    }

    public void disableNextButton() {
        next.setEnabled(false);
    }

    public void createNotification(int iconResource) {
        showNotification(iconResource);
    }

    /** Posts a notification of the audio that plays, if one does. */
    public void showNotification(int iconResource) {
        if (currentAudio == null || !playing) {
            return;
        }
        NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Audio", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(getContext(), CHANNEL)
                .setSmallIcon(iconResource)
                .setContentTitle(currentAudio.getTitle())
                .build();
        manager.notify(CHANNEL.hashCode(), notification);
    }

    private void play(JcAudio audio) {
        release();
        currentAudio = audio;
        title.setText(audio.getTitle());
        MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setOnPreparedListener(mp -> {
            if (mp != player) {
                return;
            }
            JcStatus status = status();
            if (listener != null) {
                listener.onPrepared(status);
                listener.onAudioChanged(status);
            }
            mp.start();
            playing = true;
            label();
            if (listener != null) {
                listener.onPlaying(status());
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            playing = false;
            label();
            if (audio.getPosition() + 1 < playlist.size()) {
                step(1);
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            release();
            label();
            return true;
        });
        try {
            mediaPlayer.setDataSource(audio.getPath());
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            release();
        }
    }

    private void step(int by) {
        if (currentAudio == null) {
            return;
        }
        int position = currentAudio.getPosition() + by;
        if (position >= 0 && position < playlist.size()) {
            play(playlist.get(position));
        }
    }

    private void togglePlay() {
        if (player == null) {
            if (currentAudio != null) {
                play(currentAudio);
            }
            return;
        }
        if (playing) {
            player.pause();
            playing = false;
            label();
            if (listener != null) {
                listener.onPaused(status());
            }
        } else {
            player.start();
            playing = true;
            label();
            if (listener != null) {
                listener.onContinued(status());
            }
        }
    }

    private JcStatus status() {
        return new JcStatus(currentAudio, player == null ? 0 : player.getCurrentPosition(), playing);
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        playing = false;
    }

    private void label() {
        playPause.setText(playing ? "Pause" : "Play");
    }
}
