/*
 * Wraps one EGL surface together with the EglCore that created it, reporting its size and whether
 * it is current, making it current and releasing it.
 */
package app.egl;

import glcore.EglCore;
import glsurface.EglConstants;
import glsurface.EglSurface;
import kotlin.jvm.internal.Intrinsics;

public class EglSurfaceBase {
    private EglCore eglCore;
    private EglSurface eglSurface;
    /**
     * -1 means no cached size; while a value is negative, its getter queries EGL on every call.
     */
    private int width = -1;
    private int height = -1;

    public EglSurfaceBase(EglCore eglCore, EglSurface eglSurface) {
        Intrinsics.checkNotNullParameter(eglCore, "eglCore");
        Intrinsics.checkNotNullParameter(eglSurface, "eglSurface");
        this.eglCore = eglCore;
        this.eglSurface = eglSurface;
    }

    public final int getHeight() {
        return height < 0 ? eglCore.querySurface(eglSurface, EglConstants.getEglHeight()) : height;
    }

    public final int getWidth() {
        return width < 0 ? eglCore.querySurface(eglSurface, EglConstants.getEglWidth()) : width;
    }

    public final boolean isCurrent() {
        return eglCore.isCurrent(eglSurface);
    }

    public final void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    /**
     * Releases the EGL surface.
     */
    public void release() {
        eglCore.releaseSurface(eglSurface);
        // The handle is swapped for the no-surface value and the size cache cleared, so later size
        // queries no longer refer to the released surface.
        eglSurface = EglConstants.getNoSurface();
        width = height = -1;
    }
}
