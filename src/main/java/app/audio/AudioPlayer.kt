/*
 * Wraps one MediaPlayer and one toggle button. load creates the player, attachTo puts a fresh
 * button into the container, and each play, pause or stop relabels the button from the player's
 * state.
 */
package app.audio

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button

/**
 * Plays one local audio file (a survey's or a note's clip) with a play/pause button in the screen's audio container.
 */
class AudioPlayer {
    private var player: MediaPlayer? = null
    private var button: Button? = null

    fun load(context: Context?, uri: Uri): AudioPlayer {
        player = MediaPlayer.create(context, uri)
        return this
    }

    fun attachTo(container: ViewGroup, inflater: LayoutInflater) {
        val toggle = Button(inflater.context)
        // The tap reads the player's state at that moment, so it toggles correctly even after play
        // or pause was called from code.
        toggle.setOnClickListener { if (player?.isPlaying == true) pause() else play() }
        container.removeAllViews()
        container.addView(toggle)
        button = toggle
        label()
    }

    fun play() {
        player?.start()
        label()
    }

    fun pause() {
        player?.pause()
        label()
    }

    fun stop() {
        player?.stop()
        label()
    }

    fun release() {
        player?.release()
        // The player is cleared after release, so later calls do nothing through the safe calls.
        player = null
    }

    private fun label() {
        button?.text = if (player?.isPlaying == true) "Pause" else "Play"
    }
}
