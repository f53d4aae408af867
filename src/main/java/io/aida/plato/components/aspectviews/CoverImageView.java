/*
 * Shows a cover's list of image URLs in an aspect-sized image view and rotates through them every
 * five seconds when there is more than one. setCover resets the state and starts the cycle.
 * showImagesCyclically loads the current index through Picasso and reposts itself on a Handler.
 * The attach and detach callbacks stop the chain while the view is off-screen and restart it from
 * the kept index when it returns. The handler, index, cover and cycling flag are the state these
 * steps share.
 */
package io.aida.plato.components.aspectviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;

import com.squareup.picasso.Picasso;

import app.image.BitmapUtils;
import com.squareup.picasso.Target;

import io.aida.plato.models.TagList2;
import io.aida.plato.app.R;

import java.util.ArrayList;

public class CoverImageView extends AspectImageView {
    private boolean cycling = false;
    private int index = 0;
    private Handler handler;
    private TagList2 cover;

    public CoverImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resuming needs a handler from setCover, cycling switched on and a cover. Callbacks are
        // cleared first so a reattach does not leave two chains running, and the kept index makes
        // the cycle resume at the image last shown.
        if (handler != null && cycling && cover != null) {
            handler.removeCallbacksAndMessages(null);
            showImagesCyclically(cover.getItems());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    private void showImagesCyclically(final ArrayList<String> images) {
        setImage(images);

        if (cycling) {
            // Each run reschedules itself, so the chain stops only when setCover or a detach
            // removes the handler's callbacks.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Wraps around by list size: with three images the index runs 0, 1, 2, 0.
                    index = (index + 1) % images.size();
                    showImagesCyclically(images);
                }
            }, 5000);
        }
    }

    /**
     * Loads images[index] asynchronously and shows the bitmap only on success; a failure leaves
     * the current picture in place.
     */
    private void setImage(final ArrayList<String> images) {
        String imageUrl = images.get(index);

        Target imageTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap image, Picasso.LoadedFrom from) {
                BitmapUtils.showBitmap(getContext(), CoverImageView.this, image);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        // keeps a strong reference to the target while it loads
        setTag(imageTarget);
        Picasso.get().load(imageUrl).into(imageTarget);
    }

    public void setCover(TagList2 cover) {

        // Returns early for an equal cover, so rebinding the same data neither restarts the cycle
        // nor flashes the placeholder.
        if (this.cover != null && this.cover.equals(cover)) {
            return;
        }

        if (handler != null) {
            // remove all previous callbacks in case there is a cycle going on running.
            handler.removeCallbacksAndMessages(null);
        }

        // A new handler on the calling thread's looper carries the new chain.
        handler = new Handler();

        this.cover = cover;
        this.setImageResource(R.drawable.image_loading_placeholder);

        final ArrayList<String> images = cover.getItems();
        cycling = false;
        // An empty list shows only the placeholder, a single image is loaded once with nothing
        // scheduled, and two or more images start the five-second cycle from index 0.
        if (images.size() > 0) {
            if (images.size() > 1) {
                cycling = true;
            }
            index = 0;
            showImagesCyclically(images);
        }
    }
}
