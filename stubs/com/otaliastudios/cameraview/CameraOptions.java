// Stand-in for CameraView's CameraOptions (com.otaliastudios:cameraview, not served by any registry): a device-less
// camera supports no HDR, zoom or autofocus.
package com.otaliastudios.cameraview;

import com.otaliastudios.cameraview.controls.Hdr;

import java.util.Collection;
import java.util.Collections;

public class CameraOptions {
    public Collection<Hdr> getSupportedHdr() {
        return Collections.emptySet();
    }

    public boolean isZoomSupported() {
        return false;
    }

    public boolean isAutoFocusSupported() {
        return false;
    }
}
