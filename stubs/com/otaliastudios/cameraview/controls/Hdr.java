// Stand-in for CameraView's Hdr (com.otaliastudios:cameraview, not served by any registry).
package com.otaliastudios.cameraview.controls;

public enum Hdr { OFF, ON }
