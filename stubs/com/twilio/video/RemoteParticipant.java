// Stand-in for Twilio Video (com.twilio:video-android, not served by any registry): another participant of the room,
// the video tracks it publishes (subscribed at once) and the listener told of them.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class RemoteParticipant {
    private final LocalParticipant source;
    private final List<RemoteVideoTrackPublication> publications = new ArrayList<>();
    private Listener listener;

    RemoteParticipant(LocalParticipant source) {
        this.source = source;
        for (LocalVideoTrack track : source.videoTracks) publications.add(new RemoteVideoTrackPublication(track));
    }

    public String getIdentity() {
        return source.getIdentity();
    }

    public List<RemoteVideoTrackPublication> getRemoteVideoTracks() {
        return new ArrayList<>(publications);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Publishing raises onVideoTrackPublished and then onVideoTrackSubscribed on the caller's
     * thread, and unpublishing raises unsubscribed before unpublished. Twilio Video delivers these
     * events from the network instead. This stub never raises the audio, data,
     * subscription-failure or enabled/disabled callbacks, which Twilio Video does raise when a
     * remote participant makes those changes.
     */
    void published(LocalVideoTrack track, boolean publish) {
        if (publish) {
            RemoteVideoTrackPublication publication = new RemoteVideoTrackPublication(track);
            publications.add(publication);
            if (listener == null) return;
            listener.onVideoTrackPublished(this, publication);
            listener.onVideoTrackSubscribed(this, publication, publication.getRemoteVideoTrack());
            return;
        }
        for (RemoteVideoTrackPublication publication : new ArrayList<>(publications)) {
            if (publication.published != track) continue;
            publications.remove(publication);
            if (listener == null) continue;
            listener.onVideoTrackUnsubscribed(this, publication, publication.getRemoteVideoTrack());
            listener.onVideoTrackUnpublished(this, publication);
        }
    }

    public interface Listener {
        void onAudioTrackPublished(RemoteParticipant p, RemoteAudioTrackPublication publication);

        void onAudioTrackUnpublished(RemoteParticipant p, RemoteAudioTrackPublication publication);

        void onAudioTrackSubscribed(RemoteParticipant p, RemoteAudioTrackPublication publication, RemoteAudioTrack track);

        void onAudioTrackSubscriptionFailed(RemoteParticipant p, RemoteAudioTrackPublication publication, TwilioException e);

        void onAudioTrackUnsubscribed(RemoteParticipant p, RemoteAudioTrackPublication publication, RemoteAudioTrack track);

        void onVideoTrackPublished(RemoteParticipant p, RemoteVideoTrackPublication publication);

        void onVideoTrackUnpublished(RemoteParticipant p, RemoteVideoTrackPublication publication);

        void onVideoTrackSubscribed(RemoteParticipant p, RemoteVideoTrackPublication publication, RemoteVideoTrack track);

        void onVideoTrackSubscriptionFailed(RemoteParticipant p, RemoteVideoTrackPublication publication, TwilioException e);

        void onVideoTrackUnsubscribed(RemoteParticipant p, RemoteVideoTrackPublication publication, RemoteVideoTrack track);

        void onDataTrackPublished(RemoteParticipant p, RemoteDataTrackPublication publication);

        void onDataTrackUnpublished(RemoteParticipant p, RemoteDataTrackPublication publication);

        void onDataTrackSubscribed(RemoteParticipant p, RemoteDataTrackPublication publication, RemoteDataTrack track);

        void onDataTrackSubscriptionFailed(RemoteParticipant p, RemoteDataTrackPublication publication, TwilioException e);

        void onDataTrackUnsubscribed(RemoteParticipant p, RemoteDataTrackPublication publication, RemoteDataTrack track);

        void onAudioTrackEnabled(RemoteParticipant p, RemoteAudioTrackPublication publication);

        void onAudioTrackDisabled(RemoteParticipant p, RemoteAudioTrackPublication publication);

        void onVideoTrackEnabled(RemoteParticipant p, RemoteVideoTrackPublication publication);

        void onVideoTrackDisabled(RemoteParticipant p, RemoteVideoTrackPublication publication);
    }
}
