/*
 * EGL window surface created from an Android SurfaceTexture, inheriting snapshot support.
 */
package app.egl;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import glcore.EglCore;

import kotlin.jvm.internal.Intrinsics;

public class SurfaceTextureEglSurface extends EglSurfaceLayer {
    private boolean ownsSurface;
    private Surface surface;

    public SurfaceTextureEglSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        super(eglCore, eglCore.createWindowSurface(surfaceTexture));
        Intrinsics.checkNotNullParameter(eglCore, "eglCore");
        Intrinsics.checkNotNullParameter(surfaceTexture, "surfaceTexture");
    }

    /**
     * Releases the EGL surface first, then the Android Surface only when ownsSurface is set,
     * clearing the reference so it is not released twice.
     */
    @Override
    public void release() {
        super.release();
        if (ownsSurface) {
            Surface it = surface;
            if (it != null) {
                it.release();
            }
            surface = (Surface)null;
        }
    }
}
