// Stand-in for CameraView's GestureAction (com.otaliastudios:cameraview, not served by any registry).
package com.otaliastudios.cameraview.gesture;

public enum GestureAction { ZOOM, AUTO_FOCUS }
