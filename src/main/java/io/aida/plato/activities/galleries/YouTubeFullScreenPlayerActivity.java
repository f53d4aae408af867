/*
 * Plays one YouTube video full screen and records that an album item was watched. onCreate reads
 * the level, video, item, album and feature ids from the extras. It then swaps a
 * YouTubePlayerSupportFragment into youtube_layout and initialises it; on success the player loads
 * and starts the video and gets a PlayerStateListener. When the video ends, that listener calls
 * triggerCheck, which hands recordView to AuthGuard.ifLoggedIn. recordView stores an AlbumItem for
 * the current user when the sync finds none for the item id, and static accessors expose private
 * state to the listener.
 */
package io.aida.plato.activities.galleries;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.feature.AlbumGalleryFeature;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import app.util.AuthGuard;
import app.util.ToastUtils;

import io.aida.plato.models.AlbumItem;
import io.aida.plato.organization.R;

import org.json.JSONObject;

import app.ui.base.StringResolver;

import kotlin.jvm.internal.Intrinsics;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;

import app.sync.ItemSync;

import app.json.JsonHelper;
import app.json.JsonObjectBuilder;

public final class YouTubeFullScreenPlayerActivity extends AppCompatActivity {
    private StringResolver strings;
    private String videoId;
    private String itemId;
    private String albumId;
    /**
     * Filled from the "feature_id" extra; it and videoId are required, while itemId and albumId
     * may be null until recordView reads them.
     */
    private String featureSelectionId;
    private OrganisationLevel level;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();

        Intrinsics.checkNotNull(extras);
        // The level arrives as a JSON string; a missing extras bundle or "level" string throws
        // before anything is shown.
        String levelJson = extras.getString("level");
        Intrinsics.checkNotNull(levelJson);
        Intrinsics.checkNotNullExpressionValue(levelJson, "extras!!.getString(\"level\")!!");
        this.level = OrganisationLevel.Companion.fromJson(JsonHelper.INSTANCE.parseObject(levelJson));
        this.videoId = extras.getString("video_id");
        this.itemId = extras.getString("item_id");
        this.albumId = extras.getString("album_id");
        this.featureSelectionId = extras.getString("feature_id");

        OrganisationLevel currentLevel = this.level;
        if (currentLevel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("level");
            throw null;
        }
        // StringResolver is built from the level, so the level must be parsed first;
        // PlayerStateListener later reads it through getStrings.
        strings = new StringResolver(this, currentLevel);
        if (this.level == null) {
            Intrinsics.throwUninitializedPropertyAccessException("level");
            throw null;
        }

        // Without a video id or feature id the activity throws IllegalStateException instead of
        // opening a player.
        boolean hasIds = this.videoId != null && this.featureSelectionId != null;
        if (!hasIds) {
            String message = "YouTubeFullScreenPlayerActivity needs video id and feature selection id".toString();
            throw new IllegalStateException(message);
        }

        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        setContentView(R.layout.youtube_fullscreen);
        YouTubePlayerSupportFragment frag = YouTubePlayerSupportFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "supportFragmentManager.beginTransaction()");
        // The fragment is committed before initialize is called; the player itself arrives later
        // through the listener below.
        transaction.replace(R.id.youtube_layout, frag).commit();
        frag.initialize("2131822102", new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider,
                    YouTubePlayer player, boolean wasRestored) {
                Intrinsics.checkNotNullParameter(provider, "provider");
                Intrinsics.checkNotNullParameter(player, "player");
                player.setFullscreen(true);
                player.setFullscreenControlFlags(0);

                // When wasRestored is true the video is neither loaded nor started again, leaving
                // the restored player as it is.
                if (!wasRestored) {
                    player.loadVideo(YouTubeFullScreenPlayerActivity.this.videoId);
                    player.play();
                }

                // The state listener is set after both fresh and restored initialisation, so the
                // end of a video reaches triggerCheck in both cases.
                player.setPlayerStateChangeListener(new PlayerStateListener(YouTubeFullScreenPlayerActivity.this));
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider,
                    YouTubeInitializationResult youTubeInitializationResult) {
                Intrinsics.checkNotNullParameter(provider, "provider");
                Intrinsics.checkNotNullParameter(youTubeInitializationResult, "youTubeInitializationResult");
                // Failure only shows the result's text as a toast; the activity stays open without
                // a player.
                String message = youTubeInitializationResult.toString();
                ToastUtils.showToast(YouTubeFullScreenPlayerActivity.this, message);
            }
        });
    }

    /**
     * These static wrappers give PlayerStateListener access to private members of this activity.
     */
    public static final void triggerCheck(YouTubeFullScreenPlayerActivity activity) {
        activity.checkAccessThenLoad();
    }

    public static final StringResolver getStrings(YouTubeFullScreenPlayerActivity activity) {
        return activity.strings;
    }

    public static final String getVideoId(YouTubeFullScreenPlayerActivity activity) {
        return activity.videoId;
    }

    /**
     * Recording goes through AuthGuard.ifLoggedIn with this level, so recordView runs only as that
     * guard's callback.
     */
    private final void checkAccessThenLoad() {
        final OrganisationLevel currentLevel = level;
        if (currentLevel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("level");
            throw null;
        }
        final YouTubeFullScreenPlayerActivity activity = this;
        AuthGuard.ifLoggedIn(this, currentLevel, () -> recordView(activity));
    }

    // Saves the watched album item once, unless it is already stored.
    private static final void recordView(YouTubeFullScreenPlayerActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // With a null albumId nothing is recorded; with an album id set, a null feature id or item
        // id throws below.
        if (activity.albumId != null) {
            String selectionId = activity.featureSelectionId;
            Intrinsics.checkNotNull(selectionId);
            OrganisationLevel currentLevel = activity.level;
            if (currentLevel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("level");
                throw null;
            }
            String album = activity.albumId;
            Intrinsics.checkNotNull(album);
            // The sync is built from feature selection, level and album, and findItem is asked for
            // the item id; only a null result leads to a save.
            ItemSync<AlbumItem> displaySync = new AlbumGalleryFeature(activity, selectionId, currentLevel, album);
            String item = activity.itemId;
            Intrinsics.checkNotNull(item);
            if (displaySync.findItem(item) == null) {
                JsonObjectBuilder builder = new JsonObjectBuilder();
                PreferenceStore store = PreferenceStore.instance;
                OrganisationLevel itemLevel = activity.level;
                if (itemLevel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("level");
                    throw null;
                }
                // The saved record pairs the attendee identity for this level with the item,
                // feature selection and album ids.
                JSONObject object = builder.putString("user_id", store.getAttendeeIdentity(activity, itemLevel))
                        .putString("item_id", activity.itemId)
                        .putString("feature_selection_id", activity.featureSelectionId)
                        .putString("album_id", activity.albumId)
                        .build();
                displaySync.saveItem(new AlbumItem(object));
            }
        }
    }
}
