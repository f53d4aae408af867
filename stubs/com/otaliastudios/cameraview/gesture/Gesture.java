// Stand-in for CameraView's Gesture (com.otaliastudios:cameraview, not served by any registry).
package com.otaliastudios.cameraview.gesture;

public enum Gesture { PINCH, TAP }
