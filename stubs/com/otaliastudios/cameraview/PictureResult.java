// Stand-in for CameraView's PictureResult (com.otaliastudios:cameraview, not served by any registry).
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;

import com.otaliastudios.cameraview.controls.Facing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** A taken picture; toFile writes it as PNG and hands the file on (null when it can't be written). */
public class PictureResult {
    private final Bitmap picture;
    private final Facing facing;

    PictureResult(Bitmap picture, Facing facing) {
        this.picture = picture;
        this.facing = facing;
    }

    public Facing getFacing() {
        return facing;
    }

    public void toFile(File file, FileCallback callback) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            callback.onFileReady(file);
        } catch (IOException e) {
            callback.onFileReady(null);
        }
    }
}
