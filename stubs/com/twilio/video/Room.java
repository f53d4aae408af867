// Stand-in for Twilio Video (com.twilio:video-android, not served by any registry): a video room. Rooms live in this
// process, keyed by name: each connection is a participant whose identity is its access token; it sees the others
// who are connected to the same name as remote participants, with the video tracks they publish (no media flows).
package com.twilio.video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Room {
    private static final Map<String, List<Room>> ROOMS = new HashMap<>();

    private final String name;
    private final Listener listener;
    private final LocalParticipant localParticipant;
    private final Map<Room, RemoteParticipant> remotes = new LinkedHashMap<>();
    private final String token;
    private boolean connected;

    Room(ConnectOptions options, Listener listener) {
        this.name = options.roomName;
        this.listener = listener;
        this.token = options.token;
        this.localParticipant = new LocalParticipant(options.token, this, options.videoTracks);
    }

    void connect() {
        // Only a null or empty token or a null name fails here, so any other string connects.
        // Twilio Video also rejects tokens that are not signed access tokens.
        if (token == null || token.isEmpty() || name == null) {
            listener.onConnectFailure(this, new TwilioException("Invalid Access Token"));
            return;
        }
        List<Room> peers = ROOMS.computeIfAbsent(name, k -> new ArrayList<>());
        for (Room other : peers) remotes.put(other, new RemoteParticipant(other.localParticipant));
        peers.add(this);
        connected = true;
        listener.onConnected(this);
        for (Room other : new ArrayList<>(peers)) {
            if (other != this) other.joined(this);
        }
    }

    private void joined(Room other) {
        RemoteParticipant participant = new RemoteParticipant(other.localParticipant);
        remotes.put(other, participant);
        listener.onParticipantConnected(this, participant);
    }

    private void left(Room other) {
        RemoteParticipant participant = remotes.remove(other);
        if (participant != null) listener.onParticipantDisconnected(this, participant);
    }

    void published(LocalVideoTrack track, boolean publish) {
        if (!connected) return;
        for (Room other : ROOMS.get(name)) {
            RemoteParticipant participant = other == this ? null : other.remotes.get(this);
            if (participant != null) participant.published(track, publish);
        }
    }

    public String getName() {
        return name;
    }

    public LocalParticipant getLocalParticipant() {
        return connected ? localParticipant : null;
    }

    public List<RemoteParticipant> getRemoteParticipants() {
        return new ArrayList<>(remotes.values());
    }

    /**
     * All listeners run before this returns: each peer hears onParticipantDisconnected, then this
     * room hears onDisconnected with a null exception. Twilio Video reports the disconnect later,
     * through the listener.
     */
    public void disconnect() {
        if (!connected) return;
        connected = false;
        List<Room> peers = ROOMS.get(name);
        peers.remove(this);
        for (Room other : new ArrayList<>(peers)) other.left(this);
        remotes.clear();
        listener.onDisconnected(this, null);
    }

    public interface Listener {
        void onConnected(Room room);

        void onConnectFailure(Room room, TwilioException twilioException);

        void onReconnecting(Room room, TwilioException twilioException);

        void onReconnected(Room room);

        void onDisconnected(Room room, TwilioException twilioException);

        void onParticipantConnected(Room room, RemoteParticipant remoteParticipant);

        void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant);

        void onRecordingStarted(Room room);

        void onRecordingStopped(Room room);
    }
}
