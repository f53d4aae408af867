/*
 * Arranges the video views of a StreamList inside one RelativeLayout, giving each view an absolute
 * width, height and margins computed from the screen size. layoutStreams first asks every tile to
 * render, then clears the container and rebuilds it in one of four arrangements: one tile filling
 * the area, a large camera tile with a single side tile, a large camera tile with a stacked side
 * column, or an even grid. hideAll empties and hides the container, and show makes it visible
 * again. Apart from the container's children, no state carries over between calls.
 */
package app.livestream;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import app.avatar.AvatarLoader;

import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class StreamLayout {
    private final Activity activity;
    private final RtcEngine engine;
    private final RelativeLayout viewGroup;

    /**
     * The activity supplies the display metrics and orientation that layoutStreams reads, and the
     * container receives every tile view.
     */
    public StreamLayout(Activity context, RtcEngine rtcEngine, RelativeLayout container) {
        this.activity = context;
        this.engine = rtcEngine;
        this.viewGroup = container;
        new AvatarLoader();
    }

    /**
     * Returns the number of grid rows, since the grid branch divides the height by it. Fewer than
     * three streams give 1, exactly three give 2, and otherwise it is the size divided by three
     * rounded up, so 4 or 6 streams give 2, 7 give 3 and 10 give 4. An empty list also yields 1,
     * which keeps the later division by it safe.
     */
    private final int computeColumnCount(StreamList streamList) {
        int size = streamList.size();
        if (size < 3) {
            return 1;
        }
        return size == 3 ? 2 : (int) Math.ceil(((float) streamList.size()) / 3.0f);
    }

    public final RelativeLayout getViewGroup() {
        return this.viewGroup;
    }

    /**
     * Removing the children here means no tile view stays attached while the container is hidden;
     * layoutStreams adds them again.
     */
    public final void hideAll() {
        this.viewGroup.removeAllViews();
        this.viewGroup.setVisibility(View.GONE);
    }

    public final void layoutStreams(StreamList streams) {
        Iterator<VideoTile> it = streams.iterator();
        while (it.hasNext()) {
            // Every tile renders before any view is placed, so the layout below works with each
            // tile's view as it stands after rendering.
            it.next().render();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Configuration configuration = this.activity.getResources().getConfiguration();
        int widthPixels = displayMetrics.widthPixels;
        float screenWidth = (float) widthPixels;
        // In landscape the full screen height is used as the area height.
        float screenHeight = (float) displayMetrics.heightPixels;
        // In portrait the area is three quarters as high as it is wide
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // For example, a screen 1080 px wide gives an area 810 px high.
            screenHeight = 0.75f * screenWidth;
        }
        // The old views are cleared first, so every tile view can be added again and tiles no
        // longer in the list disappear.
        this.viewGroup.removeAllViews();
        int position = 0;
        // A StreamList is always a Collection, so this is only an emptiness check; an empty list
        // skips the camera scan.
        boolean isEmpty = (streams instanceof Collection) && streams.isEmpty();
        // True when any tile reports a camera source; it chooses between the camera layouts and
        // the grid.
        boolean hasCameraSource = false;
        if (!isEmpty) {
            Iterator<VideoTile> it2 = streams.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    break;
                }
                if (it2.next().isCameraSource()) {
                    hasCameraSource = true;
                    break;
                }
            }
        }
        // A single stream fills the whole area, whether or not it is a camera source.
        if (streams.size() == 1) {
            VideoTile streamItem = streams.get(0);
            RelativeLayout relativeLayout = this.viewGroup;
            View itemView = streamItem.getItemView();
            relativeLayout.addView(itemView, new RelativeLayout.LayoutParams((int) screenWidth, (int) screenHeight));
        } else if (streams.size() == 2 && hasCameraSource) {
            // The camera stream takes 80% of the width, the other one sits at the right
            Object mainCandidate = null;
            // The main tile is the first camera-source tile in list order.
            Iterator<VideoTile> it3 = streams.iterator();
            while (true) {
                if (it3.hasNext()) {
                    VideoTile next = it3.next();
                    if (next.isCameraSource()) {
                        mainCandidate = next;
                        break;
                    }
                } else {
                    break;
                }
            }
            VideoTile mainStream = (VideoTile) mainCandidate;
            Object sideCandidate = null;
            // The side tile is the first tile whose uid differs from the main tile's uid.
            Iterator<VideoTile> it4 = streams.iterator();
            while (true) {
                if (it4.hasNext()) {
                    VideoTile next2 = it4.next();
                    if (!Objects.equals(next2.getUid(), mainStream.getUid())) {
                        sideCandidate = next2;
                        break;
                    }
                } else {
                    break;
                }
            }
            VideoTile sideStream = (VideoTile) sideCandidate;
            RelativeLayout relativeLayout2 = this.viewGroup;
            relativeLayout2.addView(mainStream.getItemView(), new RelativeLayout.LayoutParams((int) (screenWidth * 0.8d), (int) screenHeight));
            // With a 1080 x 810 area, the main tile is 864 x 810 and the side tile is 216 x 324,
            // placed at left 864 and top 0.
            int sideWidth = (int) (screenWidth * 0.2d);
            int sideHeight = (int) (screenHeight * 0.4d);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sideWidth, sideHeight);
            layoutParams.leftMargin = (int) (screenWidth * 0.8d);
            RelativeLayout relativeLayout3 = this.viewGroup;
            relativeLayout3.addView(sideStream.getItemView(), layoutParams);
        } else if (streams.size() > 2 && hasCameraSource) {
            // The camera stream takes 80% of the width, the others are stacked at the right
            Object mainCandidate2 = null;
            Iterator<VideoTile> it5 = streams.iterator();
            while (true) {
                if (it5.hasNext()) {
                    VideoTile next3 = it5.next();
                    if (next3.isCameraSource()) {
                        mainCandidate2 = next3;
                        break;
                    }
                } else {
                    break;
                }
            }
            VideoTile mainStream2 = (VideoTile) mainCandidate2;
            // Every tile whose uid differs from the main tile's uid goes into the side column,
            // including other camera sources.
            List<VideoTile> sideStreams = new ArrayList<>();
            for (VideoTile tile : streams) {
                if (!Objects.equals(tile.getUid(), mainStream2.getUid())) {
                    sideStreams.add(tile);
                }
            }
            RelativeLayout relativeLayout4 = this.viewGroup;
            relativeLayout4.addView(mainStream2.getItemView(), new RelativeLayout.LayoutParams((int) (screenWidth * 0.8d), (int) screenHeight));
            int sideWidth2 = (int) (screenWidth * 0.2d);
            // The column height is split evenly; with three side tiles and 810 px, each tile is
            // 270 px tall, at tops 0, 270 and 540.
            float itemHeight = screenHeight / ((float) sideStreams.size());
            for (Object sideItem : sideStreams) {
                // position counts the side tiles already placed and sets each tile's top margin.
                int nextPosition = position + 1;
                VideoTile sideStream2 = (VideoTile) sideItem;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sideWidth2, (int) itemHeight);
                params.leftMargin = (int) (screenWidth * 0.8d);
                params.topMargin = (int) (((float) position) * itemHeight);
                RelativeLayout viewGroup2 = getViewGroup();
                viewGroup2.addView(sideStream2.getItemView(), params);
                position = nextPosition;
            }
        } else {
            // Otherwise all streams share an even grid
            int columnCount = computeColumnCount(streams);
            // The column count is the stream count divided by the row count, rounded up. Five
            // streams give 2 rows of 3, three streams give 2 rows of 2 with the last cell empty,
            // and two streams without a camera give 1 row of 2.
            int width = (int) Math.ceil((double) (((float) streams.size()) / ((float) columnCount)));
            float itemWidth = screenWidth / ((float) width);
            float itemHeight2 = screenHeight / ((float) columnCount);
            for (int row = 0; row < columnCount; row++) {
                for (int col = 0; col < width; col++) {
                    // Cells fill row by row, and indices past the last stream are skipped, so a
                    // partly filled last row is left empty on the right.
                    int index = (row * width) + col;
                    if (index <= streams.size() - 1) {
                        Object streamAtIndex = streams.get(index);
                        VideoTile streamItem2 = (VideoTile) streamAtIndex;
                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) itemWidth, (int) itemHeight2);
                        params2.leftMargin = (int) (((float) col) * itemWidth);
                        params2.topMargin = (int) (((float) row) * itemHeight2);
                        RelativeLayout viewGroup3 = getViewGroup();
                        viewGroup3.addView(streamItem2.getItemView(), params2);
                    }
                }
            }
        }
    }

    /**
     * This only changes visibility and adds no views, so layoutStreams must have filled the
     * container for anything to appear.
     */
    public final void show() {
        this.viewGroup.setVisibility(View.VISIBLE);
    }
}
