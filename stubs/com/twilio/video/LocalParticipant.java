// Stand-in for Twilio Video (com.twilio:video-android, not served by any registry): this side in a room and the video
// tracks it publishes there.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class LocalParticipant {
    private final String identity;
    private final Room room;
    final List<LocalVideoTrack> videoTracks;

    LocalParticipant(String identity, Room room, List<LocalVideoTrack> videoTracks) {
        this.identity = identity;
        this.room = room;
        this.videoTracks = new ArrayList<>(videoTracks);
    }

    public String getIdentity() {
        return identity;
    }

    public boolean publishTrack(LocalVideoTrack track) {
        if (videoTracks.contains(track)) return false;
        videoTracks.add(track);
        room.published(track, true);
        return true;
    }

    public boolean unpublishTrack(LocalVideoTrack track) {
        if (!videoTracks.remove(track)) return false;
        room.published(track, false);
        return true;
    }
}
