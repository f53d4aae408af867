/*
 * Parses an event session JSON object into its schedule, place, people, documents and streaming
 * settings. The constructor requires title, identity and both start and end times. It builds
 * location and category only when those objects are present and otherwise fills the lists with
 * empty defaults. Several Trackable getters return fields under other names: getDuration gives the
 * start time, getStartTime the end time, getEndTime the start day and getProgress the end day.
 * compareTo orders sessions by start time. The stream flags test streamSource against fixed
 * numbers, and getVideoManifestUrl looks up the selected video in sessionVideos.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;
import app.json.Json;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.LocalDate;
import app.util.DateUtils;

import org.json.JSONObject;

public final class Session extends JsonModel implements Trackable {
    public static final Companion companion;
    /**
     * The type name returned by itemType and Companion.getTag.
     */
    private static final String TAG;
    private final ZonedDateTime endTime;
    private final String interprefyToken;
    private final String description;
    private final String identity;
    private final ZonedDateTime startTime;
    private final String title;
    private final Banner category;
    private final EntryList2 documents;
    private final Venue location;
    private final String sessionVideoId;
    private final ModelList tracks;
    private final int streamStatus;
    private final int streamSource;
    private final String streamUrl;
    private final String hlsStreamUrl;
    private final UserList speakers;
    /**
     * Not final, because setFeatureSelectionId can replace it after parsing. It is null when the
     * JSON lacks the key.
     */
    private String featureSelectionId;

    private final LocationList4 sessionVideos;

    @Override
    public ZonedDateTime getDuration() {
        return this.startTime;
    }

    @Override
    public ZonedDateTime getStartTime() {
        return this.endTime;
    }

    @Override
    public String getTitleWithDescription() {
        // Joins title and description with no separator. The description defaults to an empty
        // string, so a session without one yields just the title.
        return Intrinsics.stringPlus(this.getTitle(), this.description);
    }

    @Override
    public LocalDate getEndTime() {
        // Drops the time and zone from the start time, keeping the calendar date as seen in the
        // start time's own zone rather than the device's.
        LocalDate localDate = LocalDate.of(this.getDuration().getYear(), this.getDuration().getMonth(), this.getDuration().getDayOfMonth());
        Intrinsics.checkNotNullExpressionValue(localDate, "of(startTime.year, startTime.month, startTime.dayOfMonth)");
        return localDate;
    }

    @Override
    public LocalDate getProgress() {
        // Applies the same conversion to the end time, so a session ending after midnight gets a
        // later day than getEndTime.
        LocalDate localDate = LocalDate.of(this.getStartTime().getYear(), this.getStartTime().getMonth(), this.getStartTime().getDayOfMonth());
        Intrinsics.checkNotNullExpressionValue(localDate, "of(endTime.year, endTime.month, endTime.dayOfMonth)");
        return localDate;
    }

    @Override
    public int compareTo(Trackable other) {
        Intrinsics.checkNotNullParameter(other, "another");
        // Sessions sort by start instant. ZonedDateTime.compareTo breaks ties between equal
        // instants by local date-time and then zone.
        return this.getDuration().compareTo(other.getDuration());
    }

    static {
        companion = new Companion(null);
        TAG = "Session";
    }

    public Session(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "json");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        String title = jsonHelper.getStringOrNull(jsonObject, "title");
        Intrinsics.checkNotNull(title);
        this.title = title;
        this.tracks = new ModelList(jsonHelper.getArrayOrEmpty(jsonObject, "tracks"));
        // DateUtils.parseZonedDateTime receives the raw "start_time" string, which may be null. A
        // null result fails the check and aborts construction, and the same applies to "end_time"
        // below.
        ZonedDateTime dateTime = DateUtils.parseZonedDateTime(jsonHelper.getStringOrNull(jsonObject, "start_time"));
        Intrinsics.checkNotNullExpressionValue(dateTime, "parseFullDateTime(Json.INSTANCE.getString(json, \"start_time\"))");
        this.startTime = dateTime;
        ZonedDateTime dateFormatDateTime = DateUtils.parseZonedDateTime(jsonHelper.getStringOrNull(jsonObject, "end_time"));
        Intrinsics.checkNotNullExpressionValue(dateFormatDateTime, "parseFullDateTime(Json.INSTANCE.getString(json, \"end_time\"))");
        this.endTime = dateFormatDateTime;
        // Location is optional and stays null when absent. When it is present, the object is
        // looked up a second time before the Venue is built.
        JSONObject json = jsonHelper.getObjectOrNull(jsonObject, "location");
        Venue venue = null;

        if (json != null) {
            JSONObject json1 = jsonHelper.getObjectOrNull(jsonObject, "location");
            Intrinsics.checkNotNull(json1);
            venue = new Venue(json1);
        }
        this.location = venue;
        Banner banner = null;
        // Category follows the same rule, leaving the banner null when there is no "category"
        // object.
        if (jsonHelper.getObjectOrNull(jsonObject, "category") != null) {
            JSONObject categoryJson = jsonHelper.getObjectOrNull(jsonObject, "category");
            Intrinsics.checkNotNull(categoryJson);
            banner = new Banner(categoryJson);
        }
        this.category = banner;
        this.documents = new EntryList2(jsonHelper.getArrayOrEmpty(jsonObject, "documents"));
        this.featureSelectionId = jsonHelper.getStringOrNull(jsonObject, "feature_selection_id");
        this.description = jsonHelper.getStringOr(jsonObject, "description", "");
        this.speakers = new UserList(jsonHelper.getArrayOrEmpty(jsonObject, "speakers"));
        String identity = jsonHelper.getStringOrNull(jsonObject, "identity");
        Intrinsics.checkNotNull(identity);
        this.identity = identity;
        // Both stream fields default to 0 when absent, so every isStreamSource flag is false in
        // that case.
        this.streamStatus = jsonHelper.getIntOr(jsonObject, "stream_status", 0);
        this.streamSource = jsonHelper.getIntOr(jsonObject, "stream_source", 0);
        this.streamUrl = jsonHelper.getStringOr(jsonObject, "stream_url", "");
        this.hlsStreamUrl = jsonHelper.getStringOr(jsonObject, "hls_stream_url", "");
        // The videos and the selected video id are stored separately and matched later in
        // getVideoManifestUrl. An absent id defaults to an empty string.
        this.sessionVideos = new LocationList4(jsonHelper.getArrayOrEmpty(jsonObject, "session_videos"));
        this.sessionVideoId = jsonHelper.getStringOr(jsonObject, "session_video_id", "");
        // Stays null when absent, which hasInterprefyToken and isTranslationEnabled report as
        // false.
        this.interprefyToken = jsonHelper.getStringOrNull(jsonObject, "interprefy_token");
    }

    @Override
    public ModelList getTracks() {
        return this.tracks;
    }

    @Override
    public Venue getLocation() {
        return this.location;
    }

    @Override
    public Banner getBanner() {
        return this.category;
    }

    public final String getIdentity() {
        return this.identity;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    public final String getDescription2() {
        return this.description;
    }

    public final UserList getSpeakers() {
        return this.speakers;
    }

    public final EntryList2 getDocuments() {
        return this.documents;
    }

    public final String getFeatureSelectionId() {
        return this.featureSelectionId;
    }

    public final void setFeatureSelectionId(final String string) {
        this.featureSelectionId = string;
    }

    public final String getInterprefyToken() {
        return this.interprefyToken;
    }

    public final int getStreamStatus() {
        return this.streamStatus;
    }

    public final String getHlsStreamUrl() {
        return this.hlsStreamUrl;
    }

    public final String getStreamUrl() {
        return this.streamUrl;
    }

    public final String getSessionVideoId() {
        return this.sessionVideoId;
    }

    // Builds the DASH manifest URL of the selected session video, if it is in the list.
    public final String getVideoManifestUrl() {
        Video2 video = null;
        // Takes the first video whose id equals the session's selected id. If none matches,
        // including when the list is empty, the method returns null. Otherwise the address is
        // built from the matched video's getCloudflareVideoId value.
        for (Video2 element : sessionVideos) {
            if (Intrinsics.areEqual(element.getId(), getSessionVideoId())) {
                video = element;
                break;
            }
        }

        if (video != null) {
            return "https://videodelivery.net/" + video.getCloudflareVideoId() + "/manifest/video.mpd";
        }
        return null;
    }

    public final ColoredTitle getFirstTrack() {
        // Returns null when the session has no tracks.
        return (this.getTracks().size() > 0) ? this.getTracks().get(0) : null;
    }

    public final boolean hasInterprefyToken() {
        return interprefyToken != null;
    }

    public final boolean isSpeaker(final User2 user) {
        Intrinsics.checkNotNullParameter(user, "user");
        // Membership is decided by the speaker list's hasUserById.
        return this.speakers.hasUserById(user);
    }

    public final boolean isStreamStatusActive() {
        // Only the value 1 counts as active. Any other status, including the default 0, is
        // inactive.
        return this.streamStatus == 1;
    }

    public final boolean isStreamSourceThree() {
        return this.streamSource == 3;
    }

    public final boolean isStreamSourceFour() {
        return this.streamSource == 4;
    }

    public final boolean isStreamSourceFive() {
        return this.streamSource == 5;
    }

    public final boolean isStreamSourceSix() {
        return this.streamSource == 6;
    }

    public final boolean isStreamSourceOne() {
        return this.streamSource == 1;
    }

    /** The type name ("Session") the screens tag session events with. */
    public static String itemType() {
        // Returns the same value as Companion.getTag.
        return TAG;
    }

    // The session screen's names for the stream source it plays and the translation it offers.
    public final boolean isLiveStream() {
        return isStreamSourceOne();
    }

    public final boolean isSpeakerStream() {
        return isStreamSourceThree();
    }

    public final boolean isVideoStream() {
        return isStreamSourceFour();
    }

    public final boolean isIframeStream() {
        return isStreamSourceFive();
    }

    /**
     * Tests the same source value as isLiveStream, so the two always agree.
     */
    public final boolean hasOverlayControls() {
        return isStreamSourceOne();
    }

    public final boolean isTranslationEnabled() {
        return hasInterprefyToken();
    }

    /**
     * Gives static access to the tag. The static initializer builds it through the marker
     * constructor with null.
     */
    public static final class Companion {
        private Companion() {
            super();
        }

        public final String getTag() {
            return Session.TAG;
        }

        public Companion(final DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
