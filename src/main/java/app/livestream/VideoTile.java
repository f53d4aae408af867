/*
 * Holds one participant's video tile: a lazily inflated card with name, avatar and player
 * container, plus the Agora surface that shows a uid's stream. Callers set uid, ownerId, local,
 * showVideo and the live user, then call render, which builds the card on first use, rebinds user
 * info, and creates or drops the surface to match showVideo. findLiveUser links the tile to a user
 * from a live-user list by matching ids inside ownerId. detachViews and removeViews release views
 * in two different ways.
 */
package app.livestream;

import agency.tango.android.avatarview.views.AvatarView;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.text.StringsKt;

import app.avatar.AvatarLoader;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.aida.plato.models.HandRaise;
import io.aida.plato.models.LiveUserList;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import app.ui.base.ThemeHelper;

import org.jetbrains.annotations.NotNull;

public final class VideoTile {
    private final Activity activity;
    private final RtcEngine engine;

    private View itemView;
    private LinearLayout playerContainer;
    private boolean showVideo;
    private SurfaceView surfaceView;
    private VideoCanvas canvas;

    private boolean active = true;
    private boolean videoOff;
    private boolean local;
    private String ownerId;
    private Integer uid;

    private final AvatarLoader avatarHelper = new AvatarLoader();
    private User2 liveUser;

    public VideoTile(@NotNull Activity context, @NotNull RtcEngine rtcEngine) {
        this.activity = context;
        this.engine = rtcEngine;
    }

    private final void bindUserInfo() {
        if (liveUser != null) {
            // Without a card nothing is bound, but render calls this again after inflating, so a
            // user set earlier still shows.
            TextView nameView = getItemView() == null ? null : (TextView) getItemView().findViewById(R.id.name);
            AvatarView avatarView = getItemView() == null ? null : (AvatarView) getItemView().findViewById(R.id.avatar);
            if (nameView != null) nameView.setText(liveUser.getFullName());
            if (avatarView != null) {
                avatarHelper.load(avatarView, liveUser.getPhotoUrl(), liveUser.getFirstName());
            }
        }
    }

    /**
     * Drops every view reference without removing children from the container, so the next render
     * inflates a fresh card. The canvas's view is cleared first so that it no longer refers to the
     * old surface.
     */
    public final void detachViews() {
        surfaceView = null;
        VideoCanvas localCanvas = canvas;
        if (localCanvas != null) localCanvas.view = null;
        canvas = null;
        playerContainer = null;
        itemView = null;
    }

    /**
     * Keeps the card but empties the player container and forgets the surface, so a later render
     * with showVideo set builds a new surface and canvas.
     */
    public final void removeViews() {
        surfaceView = null;
        VideoCanvas localCanvas = canvas;
        if (localCanvas != null) localCanvas.view = null;
        canvas = null;
        if (playerContainer != null) playerContainer.removeAllViews();
    }

    public final View getItemView() {
        return itemView;
    }

    public final String getOwnerId() {
        return ownerId;
    }

    public final Integer getUid() {
        return uid;
    }

    public final boolean isActive() {
        return active;
    }

    public final boolean isCameraSource() {
        Boolean result;
        if (ownerId != null) {
            // The match is case-sensitive: an ownerId of "xSy" or "Cabc" counts as a camera
            // source, "abc" does not, and a null ownerId gives false.
            result = StringsKt.contains(ownerId, 'S', false) || StringsKt.contains(ownerId, 'C', false);
        } else {
            result = null;
        }
        return result == null ? false : result;
    }

    public final boolean isVideoOff() {
        return videoOff;
    }

    public final boolean isShowVideo() {
        return showVideo;
    }

    public final void render() {
        if (itemView == null) {
            // The card is inflated without a parent. Its bottom bar gets a left-to-right gradient
            // from the theme's overlay colour to transparent.
            itemView = activity.getLayoutInflater().inflate(R.layout.broadcast_item, null);
            playerContainer = itemView.findViewById(R.id.player_container);
            View bottomBar = itemView.findViewById(R.id.bottom_bar);
            ThemeHelper themer = new ThemeHelper(activity);
            GradientDrawable grd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{themer.getOverlayColor(), themer.getTransparentColor()});
            grd.setCornerRadius(0f);
            bottomBar.setBackground(grd);
        }

        bindUserInfo();

        if (showVideo) {
            // The surface is built once and reused by later renders until removeViews clears it.
            if (surfaceView == null) {
                surfaceView = RtcEngine.CreateRendererView(activity);
                surfaceView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

                if (isCameraSource()) {
                    // Camera sources get render mode 2 and other streams mode 1. Local tiles go to
                    // setupLocalVideo, remote ones to setupRemoteVideo for the tile's uid.
                    canvas = new VideoCanvas(surfaceView, 2, uid);
                } else {
                    canvas = new VideoCanvas(surfaceView, 1, uid);
                }

                if (local) {
                    engine.setupLocalVideo(canvas);
                } else {
                    engine.setupRemoteVideo(canvas);
                }

                playerContainer.addView(surfaceView);
            }
        } else {
            removeViews();
        }
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setVideoOff(boolean videoOff) {
        this.videoOff = videoOff;
    }

    public final void setLocal(boolean value) {
        local = value;
    }

    public final void setOwnerId(String value) {
        ownerId = value;
    }

    public final void setUid(Integer value) {
        uid = value;
    }

    public final void setLiveUser(User2 user) {
        liveUser = user;
    }

    /**
     * Returns false without searching when a user is already set or ownerId is null. Otherwise the
     * first entry whose user id appears inside ownerId wins; for example, ownerId "Cabc" matches a
     * user with id "abc". Entries without a user or id are compared as "---", so they match only
     * an ownerId that contains that text.
     */
    public final boolean findLiveUser(@NotNull LiveUserList liveUsers) {
        if (liveUser != null) return false;
        String lookup = ownerId;
        if (lookup == null) return false;

        HandRaise found = null;
        for (HandRaise obj : liveUsers) {
            User2 user = obj.getUser();
            String _id = user != null && user.getId() != null ? user.getId() : "---";
            if (StringsKt.contains(lookup, _id, false)) {
                found = obj;
                break;
            }
        }

        if (found == null) return false;
        setLiveUser(found.getUser());
        bindUserInfo();

        return true;
    }

    public final void setShowVideo(boolean videoEnabled) {
        showVideo = videoEnabled;
    }
}
