/*
 * Keeps the video tiles of a live session, looked up by integer uid, with at most one tile per uid
 * among tiles added through add. Each uid-based method scans the list in order for the first tile
 * whose uid equals the argument, and tiles with a null uid never match an int. Methods that change
 * what a tile shows re-render it by calling removeViews and then render. Three changes set a
 * changed flag, which callers read with isChanged and clear with setChanged: turning videoOff on,
 * removing a tile whose videoOff is set, and a camera-source flip in updateStream. The
 * Object-typed list overrides accept only VideoTile and otherwise fall back to plain ArrayList
 * behaviour.
 */
package app.livestream;

import android.app.Activity;

import io.agora.rtc.RtcEngine;
import io.aida.plato.models.LiveUserList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

public final class StreamList extends ArrayList<VideoTile> {
    /**
     * Set by activateStream, removeByUid and updateStream but never cleared in this class; the
     * caller resets it with setChanged(false) after acting on it.
     */
    private boolean changed;

    public StreamList() {
    }

    /**
     * Sets videoOff on the tile with this uid and marks the list changed. Nothing happens when no
     * tile matches or the flag is already set, so a repeated call does not set changed again.
     */
    public final void activateStream(int uid) {
        Object match;
        Iterator<VideoTile> it = iterator();
        while (true) {
            if (it.hasNext()) {
                match = it.next();
                Integer streamUid = ((VideoTile) match).getUid();
                boolean found = true;
                // A null uid, or one not equal to the argument, is not a match.
                if (streamUid == null || streamUid.intValue() != uid) {
                    found = false;
                }
                if (found) {
                    break;
                }
            } else {
                match = null;
                break;
            }
        }
        VideoTile activeVideoTile = (VideoTile) match;
        if (!(activeVideoTile == null || activeVideoTile.isVideoOff())) {
            activeVideoTile.setVideoOff(true);
            setChanged(true);
        }
    }

    /**
     * A tile is added only when no existing tile has this uid, so a repeated event keeps the first
     * tile and its views, and the later call's local flag and context are ignored.
     */
    public final void createStream(int uid, boolean local, Activity context, RtcEngine rtcEngine) {
        Object match = null;
        Iterator<VideoTile> it = iterator();
        while (true) {
            if (it.hasNext()) {
                Object next = it.next();
                Integer streamUid = ((VideoTile) next).getUid();
                boolean found = true;
                if (streamUid == null || streamUid.intValue() != uid) {
                    found = false;
                }
                if (found) {
                    match = next;
                    break;
                }
            } else {
                break;
            }
        }
        if (((VideoTile) match) == null) {
            VideoTile videoTile = new VideoTile(context, rtcEngine);
            videoTile.setUid(Integer.valueOf(uid));
            videoTile.setLocal(local);
            add(videoTile);
        }
    }

    /**
     * Returns the first tile with this uid, or null when none matches.
     */
    public final VideoTile findStream(int uid) {
        Object match;
        Iterator<VideoTile> it = iterator();
        while (true) {
            if (it.hasNext()) {
                match = it.next();
                Integer streamUid = ((VideoTile) match).getUid();
                boolean found = true;
                if (streamUid == null || streamUid.intValue() != uid) {
                    found = false;
                }
                if (found) {
                    break;
                }
            } else {
                match = null;
                break;
            }
        }
        return (VideoTile) match;
    }

    /**
     * Collects the tiles whose videoOff flag is set, in list order, into a new StreamList. Adding
     * to or removing from that list leaves this one unchanged, though both lists hold the same
     * tile objects.
     */
    public final StreamList getActiveStreams() {
        Collection<VideoTile> activeStreams = new ArrayList<>();
        for (VideoTile tile : this) {
            if (tile.isVideoOff()) {
                activeStreams.add(tile);
            }
        }
        return new StreamList(activeStreams);
    }

    public final boolean isChanged() {
        return this.changed;
    }

    /**
     * Re-applies each tile's own owner id against the given users through updateStream; tiles that
     * lack a uid or an owner id are skipped. Calling updateStream during the loop is allowed
     * because it does not add or remove list elements.
     */
    public final void refreshAll(LiveUserList liveUsers) {
        for (VideoTile tile : this) {
            if (tile.getUid() != null) {
                Integer streamUid = tile.getUid();
                int intValue = streamUid.intValue();
                if (tile.getOwnerId() != null) {
                    String ownerId = tile.getOwnerId();
                    updateStream(intValue, ownerId, liveUsers);
                }
            }
        }
    }

    /**
     * Removing a tile whose videoOff is set marks the list changed, because getActiveStreams would
     * now return one tile fewer; removing any other tile does not. An unknown uid is a no-op.
     */
    public final void removeByUid(int uid) {
        Object match;
        Iterator<VideoTile> it = iterator();
        while (true) {
            if (it.hasNext()) {
                match = it.next();
                Integer streamUid = ((VideoTile) match).getUid();
                boolean found = true;
                if (streamUid == null || streamUid.intValue() != uid) {
                    found = false;
                }
                if (found) {
                    break;
                }
            } else {
                match = null;
                break;
            }
        }
        VideoTile videoTile = (VideoTile) match;
        if (videoTile != null) {
            remove(videoTile);
            if (videoTile.isVideoOff()) {
                setChanged(true);
            }
        }
    }

    public final void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * The tile is updated only when both its active and its showVideo flags differ from the
     * argument; with active=true, for example, it changes only if isActive and isShowVideo are
     * both false. The tile then re-renders, but changed is not set.
     */
    public final void setFlagByUid(int uid, boolean active) {
        Object match;
        Iterator<VideoTile> it = iterator();
        while (true) {
            if (it.hasNext()) {
                match = it.next();
                Integer streamUid = ((VideoTile) match).getUid();
                boolean found = true;
                if (streamUid == null || streamUid.intValue() != uid) {
                    found = false;
                }
                if (found) {
                    break;
                }
            } else {
                match = null;
                break;
            }
        }
        VideoTile videoTile = (VideoTile) match;
        if (videoTile != null && videoTile.isActive() != active && videoTile.isShowVideo() != active) {
            videoTile.setActive(active);
            videoTile.removeViews();
            videoTile.render();
        }
    }

    /**
     * showVideo is updated and the tile re-rendered only when the value differs, so repeating the
     * same value does not rebuild the views; the changed flag is left alone.
     */
    public final void setStreamMuted(int uid, boolean showVideo) {
        Object match;
        Iterator<VideoTile> it = iterator();
        while (true) {
            if (it.hasNext()) {
                match = it.next();
                Integer streamUid = ((VideoTile) match).getUid();
                boolean found = true;
                if (streamUid == null || streamUid.intValue() != uid) {
                    found = false;
                }
                if (found) {
                    break;
                }
            } else {
                match = null;
                break;
            }
        }
        VideoTile videoTile = (VideoTile) match;
        if (videoTile != null && videoTile.isShowVideo() != showVideo) {
            videoTile.setShowVideo(showVideo);
            videoTile.removeViews();
            videoTile.render();
        }
    }

    /**
     * Detaches the views of every tile but keeps all tiles in the list.
     */
    public final void stopAll() {
        for (VideoTile tile : this) {
            tile.detachViews();
        }
    }

    /**
     * Binds the owner id to the tile with this uid and looks that owner up in liveUsers. The
     * camera-source state is read before and after these steps to detect a flip. The tile
     * re-renders when the state flipped, or when videoOff is set and the user was found. changed
     * is set only on a flip, since hasCameraSource decides which layout StreamLayout uses. Returns
     * the tile, or null when the uid is unknown.
     */
    public final VideoTile updateStream(int uid, String suid, LiveUserList liveUsers) {
        Object match = null;
        Iterator<VideoTile> it = iterator();
        while (true) {
            if (it.hasNext()) {
                Object next = it.next();
                Integer streamUid = ((VideoTile) next).getUid();
                boolean found = true;
                if (streamUid == null || streamUid.intValue() != uid) {
                    found = false;
                }
                if (found) {
                    match = next;
                    break;
                }
            } else {
                break;
            }
        }
        VideoTile videoTile = (VideoTile) match;
        if (videoTile != null) {
            boolean isCameraOn = videoTile.isCameraSource();
            videoTile.setOwnerId(suid);
            boolean userFound = videoTile.findLiveUser(liveUsers);
            boolean isCameraOn2 = videoTile.isCameraSource();
            if (isCameraOn != isCameraOn2 || (videoTile.isVideoOff() && userFound)) {
                videoTile.removeViews();
                videoTile.render();
                if (isCameraOn != isCameraOn2) {
                    setChanged(true);
                }
            }
        }
        return videoTile;
    }

    /**
     * Reads the ArrayList count directly, so the final size override that calls this method does
     * not recurse.
     */
    public int getStreamCount() {
        return super.size();
    }

    public int indexOfStream(VideoTile videoTile) {
        return super.indexOf(videoTile);
    }

    public int lastIndexOfStream(VideoTile videoTile) {
        return super.lastIndexOf(videoTile);
    }

    /**
     * This calls super.remove because remove(Object) delegates here; calling remove instead would
     * recurse.
     */
    public boolean removeStream(VideoTile videoTile) {
        return super.remove(videoTile);
    }

    // Replaces a stream that has the same uid instead of adding a duplicate
    @Override
    public boolean add(VideoTile element) {
        // Objects.equals treats two null uids as equal, so a second tile without a uid replaces
        // the first. For example, adding a tile with uid 7 to a list holding uids [5, 7] replaces
        // index 1, and the size stays 2.
        Object match = null;
        Iterator<VideoTile> it = iterator();
        while (true) {
            if (it.hasNext()) {
                Object next = it.next();
                if (Objects.equals(((VideoTile) next).getUid(), element.getUid())) {
                    match = next;
                    break;
                }
            } else {
                break;
            }
        }
        VideoTile existing = (VideoTile) match;
        if (existing == null) {
            return super.add(element);
        }
        set(indexOf(existing), element);
        // Either branch changes the list, so the Collection contract is met by returning true.
        return true;
    }

    @Override
    public final boolean contains(Object obj) {
        // An argument of any other type returns false without scanning the list.
        if (obj instanceof VideoTile) {
            return containsStream((VideoTile) obj);
        }
        return false;
    }

    public boolean containsStream(VideoTile videoTile) {
        return super.contains(videoTile);
    }

    @Override
    public final int indexOf(Object obj) {
        // Any other type returns -1, the same result as not found.
        if (obj instanceof VideoTile) {
            return indexOfStream((VideoTile) obj);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof VideoTile) {
            return lastIndexOfStream((VideoTile) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        // Any other type returns false and leaves the list untouched.
        if (obj instanceof VideoTile) {
            return removeStream((VideoTile) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return getStreamCount();
    }

    /**
     * Copies the given elements in their order without passing them through add, so duplicate uids
     * in the source are kept.
     */
    public StreamList(Collection<VideoTile> collection) {
        super(collection);
    }
}
