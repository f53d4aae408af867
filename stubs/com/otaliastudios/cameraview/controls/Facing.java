// Stand-in for CameraView's Facing (com.otaliastudios:cameraview, not served by any registry).
package com.otaliastudios.cameraview.controls;

public enum Facing { BACK, FRONT }
