// Stand-in for CameraView (com.otaliastudios:cameraview, not served by any registry): a device-less camera view with
// only the members the app calls (C/D/E are the minified names of the framed photo screen's calls).
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Hdr;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;


/** Opens with its owner's start (no camera features), keeps its settings and takes a blank picture of its size. */
public class CameraView extends FrameLayout {
    private final List<CameraListener> listeners = new ArrayList<>();
    private final EnumMap<Gesture, GestureAction> gestures = new EnumMap<>(Gesture.class);
    private Facing facing = Facing.BACK;
    private Hdr hdr = Hdr.OFF;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStart(LifecycleOwner o) {
                for (CameraListener listener : listeners) listener.onCameraOpened(new CameraOptions());
            }
        });
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void setFacing(Facing facing) {
        this.facing = facing;
    }

    public Facing getFacing() {
        return facing;
    }

    private boolean opened;

    /** open/close: the session screen's live preview; the view keeps whether it is open. */
    public void open() {
        opened = true;
    }

    public void close() {
        opened = false;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setHdr(Hdr hdr) {
        this.hdr = hdr;
    }

    public void mapGesture(Gesture gesture, GestureAction action) {
        gestures.put(gesture, action);
    }

    /** Switches to the back camera. */
    public void C() {
        facing = Facing.BACK;
    }

    /** Switches to the front camera. */
    public void D() {
        facing = Facing.FRONT;
    }

    /** Takes a picture: a blank frame of the view's size. */
    public void E() {
        Bitmap picture = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.DKGRAY);
        for (CameraListener listener : listeners) listener.onPictureTaken(new PictureResult(picture, facing));
    }
}
