// Stand-in for CameraView's CameraListener under the minified name the app imports (com.otaliastudios:cameraview,
// not served by any registry).
package af;

import com.otaliastudios.cameraview.PictureResult;

public abstract class CameraListener {
    public void onCameraOpened(CameraOptions options) {
    }

    public void onPictureTaken(PictureResult result) {
    }
}
