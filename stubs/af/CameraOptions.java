// Stand-in for CameraView's CameraOptions under the minified name the app imports (com.otaliastudios:cameraview,
// not served by any registry): a device-less camera supports no HDR, zoom or autofocus.
package af;

import com.otaliastudios.cameraview.controls.Hdr;

import java.util.Collection;
import java.util.Collections;

public class CameraOptions {
    public Collection<Hdr> getSupportedHdr() {
        return Collections.emptySet();
    }

    public boolean getZoomSupported() {
        return false;
    }

    public boolean getAutoFocusSupported() {
        return false;
    }
}
