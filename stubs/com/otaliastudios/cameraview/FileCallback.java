// Stand-in for CameraView's FileCallback (com.otaliastudios:cameraview, not served by any registry).
package com.otaliastudios.cameraview;

import java.io.File;

public interface FileCallback {
    void onFileReady(File file);
}
