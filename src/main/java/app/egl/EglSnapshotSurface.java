/*
 * Turns the pixels of an EGL surface into compressed image bytes. writeBitmap reads the whole
 * surface with glReadPixels into a bitmap and compresses it into the caller's stream. toByteArray
 * runs writeBitmap into an in-memory stream and returns the bytes. The surface must be current, so
 * makeCurrent() from EglSurfaceBase has to come first, or writeBitmap throws.
 */
package app.egl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import glcore.EglCore;
import glcore.GlLog;

import glsurface.EglSurface;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import tn.CloseableKt;

import kotlin.jvm.internal.Intrinsics;

public abstract class EglSnapshotSurface extends EglSurfaceBase {
    private final static String TAG = EglSurface.class.getSimpleName();

    public EglSnapshotSurface(EglCore eglCore, EglSurface eglSurface) {
        super(eglCore, eglSurface);
        Intrinsics.checkNotNullParameter(eglCore, "eglCore");
        Intrinsics.checkNotNullParameter(eglSurface, "eglSurface");
    }

    /**
     * Closes the stream on both the normal and the failing path; on failure the error is handed to
     * closeFinally and rethrown, so no bytes are returned.
     */
    public final byte[] toByteArray(Bitmap.CompressFormat format) {
        Intrinsics.checkNotNullParameter(format, "format");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] bytes;
        try {
            writeBitmap(stream, format);
            bytes = stream.toByteArray();
            Intrinsics.checkNotNullExpressionValue(bytes, "it.toByteArray()");
        } catch (Throwable error) {
            try {
                throw error;
            } finally {
                CloseableKt.closeFinally(stream, error);
            }
        }
        CloseableKt.closeFinally(stream, null);
        return bytes;
    }

    public final void writeBitmap(OutputStream stream, Bitmap.CompressFormat format) {
        Intrinsics.checkNotNullParameter(stream, "stream");
        Intrinsics.checkNotNullParameter(format, "format");
        if (!isCurrent()) {
            throw new RuntimeException("Expected EGL context/surface is not current");
        } else {
            int width = getWidth();
            int height = getHeight();
            // Four bytes per pixel for the whole surface; a 640 by 480 surface needs 1,228,800
            // bytes.
            ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            GLES20.glReadPixels(0, 0, width, height, 6408, 5121, buf);
            GlLog.checkGlError("glReadPixels");
            // Rewound so the copy into the bitmap reads from the first byte.
            buf.rewind();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(buf);
            // Compressed at quality 90, then the bitmap is recycled so its pixel memory is freed
            // before returning.
            bmp.compress(format, 90, stream);
            bmp.recycle();
        }
    }
}
