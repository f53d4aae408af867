/*
 * Adds no behaviour to EglSnapshotSurface; it only forwards the core and surface, both of which
 * must be non-null.
 */
package app.egl;

import glcore.EglCore;
import glsurface.EglSurface;
import kotlin.jvm.internal.Intrinsics;

public abstract class EglSurfaceLayer extends EglSnapshotSurface {
    public EglSurfaceLayer(EglCore eglCore, EglSurface eglSurface) {
        super(eglCore, eglSurface);
        Intrinsics.checkNotNullParameter(eglCore, "eglCore");
        Intrinsics.checkNotNullParameter(eglSurface, "eglSurface");
    }
}
