// Stand-in for Twilio Video (com.twilio:video-android, not served by any registry): what a connect sends: the access
// token, the room's name and the local tracks to publish.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class ConnectOptions {
    final String token;
    final String roomName;
    final List<LocalAudioTrack> audioTracks;
    final List<LocalVideoTrack> videoTracks;

    private ConnectOptions(Builder builder) {
        this.token = builder.token;
        this.roomName = builder.roomName;
        this.audioTracks = builder.audioTracks;
        this.videoTracks = builder.videoTracks;
    }

    public static class Builder {
        private final String token;
        private String roomName;
        private List<LocalAudioTrack> audioTracks = new ArrayList<>();
        private List<LocalVideoTrack> videoTracks = new ArrayList<>();

        public Builder(String token) {
            this.token = token;
        }

        public Builder roomName(String roomName) {
            this.roomName = roomName;
            return this;
        }

        /** The stand-in's rooms always subscribe to what the others publish. */
        public Builder enableAutomaticSubscription(boolean enable) {
            return this;
        }

        public Builder audioTracks(List<LocalAudioTrack> tracks) {
            this.audioTracks = new ArrayList<>(tracks);
            return this;
        }

        public Builder videoTracks(List<LocalVideoTrack> tracks) {
            this.videoTracks = new ArrayList<>(tracks);
            return this;
        }

        public ConnectOptions build() {
            return new ConnectOptions(this);
        }
    }
}
