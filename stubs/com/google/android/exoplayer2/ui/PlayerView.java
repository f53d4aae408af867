// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer:exoplayer, not served in that version by any registry): only the members this app calls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/** A view for a player's video: it holds the player and a surface. */
public class PlayerView extends FrameLayout {
    private final SurfaceView surfaceView;
    private Player player;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    private boolean controllerShown;
    private boolean useController = true;

    /** Whether the playback controls may show; without them showController does nothing. */
    public void setUseController(boolean useController) {
        this.useController = useController;
        if (!useController) controllerShown = false;
    }

    /** Shows the playback controls (they stay until hidden). */
    public void showController() {
        controllerShown = useController;
    }

    public boolean isControllerVisible() {
        return controllerShown;
    }

    public View getVideoSurfaceView() {
        return surfaceView;
    }
}
