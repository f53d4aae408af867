package io.aida.plato.activities.my_calendar;

import android.content.Context;

import com.twilio.video.VideoCapturer;

/**
 * The video call's camera (written from VideoCallFragment, its only caller; the class was missing): the capturer of
 * the call's local video track, on the front or the back camera; switchCamera turns to the other one.
 */
public final class CameraManager implements VideoCapturer {
    public enum CameraFacing { FRONT_CAMERA, BACK_CAMERA }

    private final Context context;
    private CameraFacing facing;

    public CameraManager(Context context, CameraFacing facing) {
        this.context = context;
        this.facing = facing;
    }

    public CameraFacing cameraFacing() {
        return facing;
    }

    public void switchCamera() {
        facing = facing == CameraFacing.FRONT_CAMERA ? CameraFacing.BACK_CAMERA : CameraFacing.FRONT_CAMERA;
    }
}
