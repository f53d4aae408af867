// Stand-in for CameraView's CameraListener (com.otaliastudios:cameraview, not served by any registry).
package com.otaliastudios.cameraview;

public abstract class CameraListener {
    public void onCameraOpened(CameraOptions options) {
    }

    public void onPictureTaken(PictureResult result) {
    }
}
