/*
 * Robolectric tests of the timeline home tab and the post screens it opens, run against a local
 * server from the signedIn rule. Most tests show the tab through FeatureTabHost.homeTab and show,
 * wait for its list, fire the refresh listener with pullToRefresh, then find a laid-out post with
 * card by a piece of its text. Screens that a tap starts are taken from Robolectric's record of
 * started intents and built by hand with buildActivity and setup. Server state is read back with
 * get, which returns an empty string on any non-200 answer so polled contains checks keep waiting.
 * The seed holds two posts, timeline-1 with the welcome text and timeline-2 with the keynote text,
 * and the signed-in user has id 1 and first name Ada.
 */
package io.aida.plato.activities.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.feature.PostsFeed;
import app.feature.ResultCallback;
import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;
import app.feed.HashtagSpan;
import io.aida.plato.activities.connects.ShowImageModalActivity;
import io.aida.plato.activities.posts.CommentsModalActivity;
import io.aida.plato.activities.posts.EditPostModalActivity;
import io.aida.plato.activities.posts.LikesModalActivity;
import io.aida.plato.activities.posts.NewPostActivity;
import io.aida.plato.activities.posts.TimelineItemModalActivity;
import io.aida.plato.app.R;
import io.aida.plato.models.PostList;

/**
 * The "Timeline" home tab shows the posts of the stand-in server (features/timeline/timeline_items) once the user
 * pulls to refresh, and a tap on a post's like button reaches the server (features/timeline/posts/{id}/like) and the
 * likes list shows who liked it.
 * A text post written in NewPostActivity is created on the server (features/timeline/posts).
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    /**
     * The server starts with the user already signed in, so likes, comments and posts are stored
     * under user_id 1.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theTimelineShowsThePostsAndALikeReachesTheServer() throws Exception {
        // homeTab looks the tab up by its feature id; the check below confirms that timeline maps
        // to TimelineFragment.
        BaseStarterFragment fragment = FeatureTabHost.homeTab("timeline");
        assertTrue(fragment instanceof TimelineFragment);
        FeatureTabHost.show(fragment);
        // Waits for a view, the swipe layout and an attached adapter, since pullToRefresh needs
        // the layout's refresh listener and card reads the list.
        assertTrue("the timeline layout shows", FeatureTabHost.waitFor(
                () -> fragment.getView() != null && fragment.getView().findViewById(R.id.swipe_refresh_layout) != null
                        && list(fragment).getAdapter() != null, 20000));

        pullToRefresh(fragment.getView().findViewById(R.id.swipe_refresh_layout));

        assertTrue("the newest post shows", FeatureTabHost.waitFor(() -> card(fragment, "Welcome to the event!") != null, 20000));
        View welcome = card(fragment, "Welcome to the event!");
        // The name is trimmed and cut at the first space, so only the first name is compared.
        assertEquals("Ada", ((TextView) welcome.findViewById(R.id.source_name)).getText().toString().trim().split(" ")[0]);
        // The profile card, then the two posts, newest first.
        assertEquals(3, list(fragment).getAdapter().getItemCount());
        SwipeRefreshLayout swipe = fragment.getView().findViewById(R.id.swipe_refresh_layout);
        // The spinner is expected to stop once the load has finished.
        assertTrue("the spinner stops", FeatureTabHost.waitFor(() -> !swipe.isRefreshing(), 5000));

        // card only searches children that are laid out, so position 2, the older post after the
        // profile card and the newest post, is scrolled into view first.
        list(fragment).scrollToPosition(2);
        assertTrue("the older post shows", FeatureTabHost.waitFor(() -> card(fragment, "see you at the keynote") != null, 10000));
        card(fragment, "see you at the keynote").findViewById(R.id.like).performClick();

        // Polls the post's likes until an entry for user 1 appears.
        assertTrue("the like is stored on the server", FeatureTabHost.waitFor(
                () -> get("features/timeline/posts/timeline-2/likes").contains("\"user_id\":\"1\""), 20000));
        JSONArray likes = new JSONArray(get("features/timeline/posts/timeline-2/likes"));
        assertEquals(1, likes.length());
        JSONObject post = new JSONObject(get("features/timeline/posts/timeline-2"));
        // The post's likes object counts the single like.
        assertEquals(1, post.getJSONObject("likes").getInt("count"));
        // The other post was not liked.
        assertEquals(0, new JSONObject(get("features/timeline/posts/timeline-1")).getJSONObject("likes").getInt("count"));
        // The card shows the new count once the server's answer comes back (the fragment updates the post).
        assertTrue("the card shows one like", FeatureTabHost.waitFor(() -> card(fragment, "see you at the keynote") != null
                && "1".equals(((TextView) card(fragment, "see you at the keynote").findViewById(R.id.like_count)).getText().toString().trim()), 10000));

        // The likes list: the card's likers line opens LikesModalActivity, which lists who liked the post.
        card(fragment, "see you at the keynote").findViewById(R.id.likers_text).performClick();
        // The likers line starts LikesModalActivity, whose intent is read from the application's
        // record.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LikesModalActivity.class.getName(), started.getComponent().getClassName());
        LikesModalActivity likers = Robolectric.buildActivity(LikesModalActivity.class, started).setup().get();
        // The list is loaded asynchronously, so the wait re-finds it until one row starting with
        // Ada shows.
        assertTrue("the liker is listed", FeatureTabHost.waitFor(() -> {
            RecyclerView users = likers.findViewById(R.id.list);
            return users != null && users.getChildCount() == 1
                    && ((TextView) users.getChildAt(0).findViewById(R.id.name)).getText().toString().startsWith("Ada");
        }, 20000));
    }

    /** A tap on a post card opens it alone in TimelineItemModalActivity, which shows the same post. */
    @Test
    public void aTapOnAPostOpensIt() throws Exception {
        BaseStarterFragment fragment = FeatureTabHost.homeTab("timeline");
        AppCompatActivity host = FeatureTabHost.show(fragment);
        assertTrue("the timeline layout shows", FeatureTabHost.waitFor(
                () -> fragment.getView() != null && list(fragment) != null && list(fragment).getAdapter() != null, 20000));
        // The posts appear after the pull-down's fetch.
        pullToRefresh(fragment.getView().findViewById(R.id.swipe_refresh_layout));
        assertTrue("the newest post shows", FeatureTabHost.waitFor(() -> card(fragment, "Welcome to the event!") != null, 20000));

        // A tap on the card itself, not on one of its buttons, opens the post alone.
        card(fragment, "Welcome to the event!").performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the post screen is started", started);
        assertEquals(TimelineItemModalActivity.class.getName(), started.getComponent().getClassName());

        TimelineItemModalActivity modal = Robolectric.buildActivity(TimelineItemModalActivity.class, started).setup().get();
        TextView text = modal.findViewById(R.id.top_description);
        assertEquals(View.VISIBLE, text.getVisibility());
        // The opened post shows its full text, hashtag included, while the card lookup above
        // matched only its start.
        assertTrue(text.getText().toString(), text.getText().toString().contains("Welcome to the event! #welcome"));
        assertEquals("Ada", ((TextView) modal.findViewById(R.id.source_name)).getText().toString().trim().split(" ")[0]);
    }

    /**
     * Comments, through the posts' repository the comment screen uses: a comment on a post reaches the server, comes
     * back in the post's comment list (parsed as the app parses it) and counts on the post; a blank comment is refused.
     */
    @Test
    public void aCommentReachesTheServerAndIsListed() throws Exception {
        // Uses the repository directly, with no screen, for the timeline feature at the test
        // level.
        PostsFeed posts = new PostsFeed(app, FeatureTabHost.LEVEL, "timeline");
        AtomicReference<String> answer = new AtomicReference<>();
        // The callback records the server's answer or the word error, so the wait below ends on
        // either outcome and the contains check tells them apart.
        posts.postComment("timeline-1", "Great keynote!", new JSONArray(), new ResultCallback<String>() {
            @Override public void onError(List<String> errors) { answer.set("error"); }
            @Override public void onSuccess(String data) { answer.set(data); }
        });
        assertTrue("the comment is answered", FeatureTabHost.waitFor(() -> answer.get() != null, 20000));
        assertTrue(answer.get(), answer.get().contains("Great keynote!"));

        AtomicReference<PostList> comments = new AtomicReference<>();
        // fetchItem loads the post's comments as a PostList, parsed as the app parses them.
        posts.fetchItem("timeline-1", new ResultCallback<PostList>() {
            @Override public void onError(List<String> errors) {}
            @Override public void onSuccess(PostList list) { comments.set(list); }
        });
        assertTrue("the comments are listed", FeatureTabHost.waitFor(() -> comments.get() != null, 20000));
        assertEquals(1, comments.get().size());
        assertEquals("Great keynote!", comments.get().get(0).getText());
        assertEquals("Ada", comments.get().get(0).getUser().getFirstName());
        // The post on the server now counts one comment.
        assertEquals(1, new JSONObject(get("features/timeline/posts/timeline-1")).getJSONObject("comments").getInt("count"));

        AtomicReference<String> blank = new AtomicReference<>();
        // A comment of spaces only, passed with null instead of an array.
        posts.postComment("timeline-1", "   ", null, new ResultCallback<String>() {
            @Override public void onError(List<String> errors) { blank.set("refused"); }
            @Override public void onSuccess(String data) { blank.set(data); }
        });
        // Checked without a wait: the refusal reaches the callback before postComment returns, so
        // no request is made.
        assertEquals("refused", blank.get());
        // The server still holds only the one earlier comment.
        assertEquals(1, new JSONArray(get("features/timeline/posts/timeline-1/comments")).length());
    }

    /** A post's comment button opens CommentsModalActivity; a comment sent there reaches the server and is listed. */
    @Test
    public void aCommentWrittenOnThePostScreenIsListed() throws Exception {
        BaseStarterFragment fragment = FeatureTabHost.homeTab("timeline");
        FeatureTabHost.show(fragment);
        assertTrue("the timeline layout shows", FeatureTabHost.waitFor(
                () -> fragment.getView() != null && list(fragment) != null && list(fragment).getAdapter() != null, 20000));
        pullToRefresh(fragment.getView().findViewById(R.id.swipe_refresh_layout));
        assertTrue("the newest post shows", FeatureTabHost.waitFor(() -> card(fragment, "Welcome to the event!") != null, 20000));

        // The comment button on the welcome card opens the comments for timeline-1.
        card(fragment, "Welcome to the event!").findViewById(R.id.comment).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the comments screen is started", started);
        assertEquals(CommentsModalActivity.class.getName(), started.getComponent().getClassName());

        CommentsModalActivity modal = Robolectric.buildActivity(CommentsModalActivity.class, started).setup().get();
        // The comment list is shown even while empty, which marks the screen as loaded.
        assertTrue("the (empty) comment list shows", FeatureTabHost.waitFor(() -> {
            View comments = modal.findViewById(R.id.comments_list);
            return comments != null && comments.getVisibility() == View.VISIBLE;
        }, 20000));
        EditText field = modal.findViewById(R.id.comment_edit);
        field.setText("See you there!");
        // The done action acts as the keyboard's send key and submits the text.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertTrue("the comment is stored on the server", FeatureTabHost.waitFor(
                () -> get("features/timeline/posts/timeline-1/comments").contains("See you there!"), 20000));
        // The stored comment belongs to the signed-in user.
        assertEquals("1", new JSONArray(get("features/timeline/posts/timeline-1/comments")).getJSONObject(0).getString("user_id"));
        // The list refreshes from the server and shows the new comment as its only row.
        assertTrue("the list shows the comment", FeatureTabHost.waitFor(() -> {
            RecyclerView comments = modal.findViewById(R.id.comments_list);
            return comments.getChildCount() == 1 && ((TextView) comments.getChildAt(0).findViewById(R.id.top_description))
                    .getText().toString().equals("See you there!");
        }, 20000));
        // The field is emptied once the comment has been sent.
        assertEquals("", field.getText().toString());
    }

    /** A like given on a post opened alone (PostModalActivity, as a notification opens it) counts on it at once. */
    @Test
    public void aLikeOnAnOpenedPostCountsOnIt() throws Exception {
        Intent open = new Intent(app, io.aida.plato.activities.posts.PostModalActivity.class);
        // applyExtras writes the level, feature id and item id into the intent, as a notification
        // would open timeline-2.
        new app.util.IntentExtrasBuilder(open).putLevel(FeatureTabHost.LEVEL).putString("feature_id", "timeline")
                .putString("item_id", "timeline-2").applyExtras();
        AppCompatActivity modal = Robolectric.buildActivity(io.aida.plato.activities.posts.PostModalActivity.class, open).setup().get();
        // isShown needs the view and all its parents visible and attached, so this waits until the
        // post has loaded.
        assertTrue("the post shows", FeatureTabHost.waitFor(() -> modal.findViewById(R.id.like).isShown(), 20000));
        modal.findViewById(R.id.like).performClick();
        assertTrue("the post shows one like", FeatureTabHost.waitFor(() -> "1".equals(
                ((TextView) modal.findViewById(R.id.like_count)).getText().toString().trim()), 20000));
    }

    /** A tap on a hashtag in a post opens the timeline searched for it (TimelineSearchModalActivity), with only the posts that have it. */
    @Test
    public void aHashtagTapShowsThePostsWithIt() throws Exception {
        BaseStarterFragment fragment = FeatureTabHost.homeTab("timeline");
        FeatureTabHost.show(fragment);
        assertTrue("the timeline layout shows", FeatureTabHost.waitFor(
                () -> fragment.getView() != null && list(fragment) != null && list(fragment).getAdapter() != null, 20000));
        pullToRefresh(fragment.getView().findViewById(R.id.swipe_refresh_layout));
        assertTrue("the newest post shows", FeatureTabHost.waitFor(() -> card(fragment, "Welcome to the event!") != null, 20000));

        TextView text = card(fragment, "Welcome to the event!").findViewById(R.id.top_description);
        // Hashtags in the post text carry HashtagSpan spans, and the welcome post has exactly one.
        HashtagSpan[] hashtags = ((Spanned) text.getText()).getSpans(0, text.getText().length(), HashtagSpan.class);
        assertEquals(1, hashtags.length);
        // The span is clicked with its TextView, as a tap on the tag would do.
        hashtags[0].onClick(text);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the search screen is started", started);
        assertEquals(TimelineSearchModalActivity.class.getName(), started.getComponent().getClassName());
        // The search screen receives the tag with its leading #.
        assertEquals("#welcome", started.getStringExtra("hashtag"));

        TimelineSearchModalActivity search = Robolectric.buildActivity(TimelineSearchModalActivity.class, started).setup().get();
        assertTrue("the search layout shows", FeatureTabHost.waitFor(() -> {
            RecyclerView found = search.findViewById(R.id.timeline_list);
            return found != null && found.getAdapter() != null;
        }, 20000));
        // The search's first answer shows without a pull-down.
        assertTrue("the post with the hashtag shows", FeatureTabHost.waitFor(() -> {
            RecyclerView found = search.findViewById(R.id.timeline_list);
            return found != null && found.getAdapter() != null && found.getAdapter().getItemCount() >= 1
                    && found.getChildCount() >= 1;
        }, 20000));
        RecyclerView found = search.findViewById(R.id.timeline_list);
        // The profile card is not shown in a search; only the welcome post has #welcome.
        assertEquals(1, found.getAdapter().getItemCount());
        assertTrue(((TextView) found.getChildAt(0).findViewById(R.id.top_description)).getText().toString().contains("#welcome"));
    }

    /** As the tab opens it fetches the server's posts (the base's reload), without a pull-down. */
    @Test
    public void thePostsShowWithoutAPullDown() throws Exception {
        BaseStarterFragment fragment = FeatureTabHost.homeTab("timeline");
        FeatureTabHost.show(fragment);
        assertTrue("the newest post shows", FeatureTabHost.waitFor(() -> fragment.getView() != null
                && list(fragment) != null && card(fragment, "Welcome to the event!") != null, 20000));
        // Loaded on opening alone: the profile card plus two posts.
        assertEquals(3, list(fragment).getAdapter().getItemCount());
    }

    /** A post's picture is shared through the app's FileProvider: another app can read a content Uri, not a file Uri. */
    @Test
    public void aPostsPictureIsSharedThroughTheAppsFileProvider() throws Exception {
        BaseStarterFragment fragment = FeatureTabHost.homeTab("timeline");
        FeatureTabHost.show(fragment);
        // Waits until the share button is shown and the image view holds a BitmapDrawable, meaning
        // the picture has been loaded into the card before sharing.
        assertTrue("the newest post's picture shows", FeatureTabHost.waitFor(() -> fragment.getView() != null && list(fragment) != null
                && card(fragment, "Welcome to the event!") != null && card(fragment, "Welcome to the event!").findViewById(R.id.share).isShown()
                && ((ImageView) card(fragment, "Welcome to the event!").findViewById(R.id.content_image)).getDrawable() instanceof BitmapDrawable, 20000));
        card(fragment, "Welcome to the event!").findViewById(R.id.share).performClick();

        // The share tap starts an intent whose EXTRA_STREAM holds the shared picture's Uri.
        Uri stream = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        // assertSharedThroughProvider checks that the Uri is served by the app's FileProvider.
        FeatureTabHost.assertSharedThroughProvider(stream);
    }

    /** The post's edit screen (opened as the card's long-press menu opens it) saves the new text on the server. */
    @Test
    public void anEditedPostIsSavedOnTheServer() throws Exception {
        Intent intent = new Intent(app, EditPostModalActivity.class);
        // The bundle is built the way the card's menu builds it, with the post's JSON taken
        // straight from the server.
        Bundle extras = FeatureTabHost.arguments("timeline", "Timeline");
        extras.putString("post", get("features/timeline/posts/timeline-2"));
        intent.putExtras(extras);
        EditPostModalActivity edit = Robolectric.buildActivity(EditPostModalActivity.class, intent).setup().get();
        EditText message = edit.findViewById(R.id.message);
        assertEquals("Doors open at 9am, see you at the keynote #keynote", message.getText().toString());

        // Spaces are added on both sides to check that the text is trimmed before it is saved.
        message.setText("  Doors open at 8:30am  ");
        edit.findViewById(R.id.action).performClick();

        assertTrue("the new text is on the server", FeatureTabHost.waitFor(
                () -> get("features/timeline/posts/timeline-2").contains("Doors open at 8:30am\""), 20000));
        assertTrue("the screen closes", FeatureTabHost.waitFor(edit::isFinishing, 10000));
        // The exact match also proves the leading spaces were removed.
        assertEquals("Doors open at 8:30am", new JSONObject(get("features/timeline/posts/timeline-2")).getString("text"));
    }

    /** The timeline's "message" button opens the new post screen; a text post sent from it is stored on the server. */
    @Test
    public void aTextPostIsCreatedOnTheServer() throws Exception {
        BaseStarterFragment fragment = FeatureTabHost.homeTab("timeline");
        AppCompatActivity host = FeatureTabHost.show(fragment);
        assertTrue("the timeline layout shows", FeatureTabHost.waitFor(
                () -> fragment.getView() != null && fragment.getView().findViewById(R.id.fab_message) != null
                        && list(fragment).getAdapter() != null, 20000));

        // The post buttons stay folded behind the menu's add button until it is tapped.
        android.view.ViewGroup menu = fragment.getView().findViewById(R.id.fab_menu);
        // Folded buttons are not shown, so fab_message only shows after the add button is tapped.
        assertFalse(fragment.getView().findViewById(R.id.fab_message).isShown());
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        assertTrue(fragment.getView().findViewById(R.id.fab_message).isShown());
        fragment.getView().findViewById(R.id.fab_message).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull("the new post screen is started", started);
        assertEquals(NewPostActivity.class.getName(), started.getComponent().getClassName());

        NewPostActivity newPost = Robolectric.buildActivity(NewPostActivity.class, started).setup().get();
        ((EditText) newPost.findViewById(R.id.message_text)).setText("Hello from the new post screen #welcome");
        newPost.findViewById(R.id.post).performClick();

        assertTrue("the post is stored on the server", FeatureTabHost.waitFor(
                () -> get("features/timeline/posts").contains("Hello from the new post screen #welcome"), 20000));
        // The server lists posts newest first, so index 0 is the post just created.
        JSONObject stored = new JSONArray(get("features/timeline/posts")).getJSONObject(0);
        assertEquals("Hello from the new post screen #welcome", stored.getString("text"));
        assertEquals("1", stored.getString("user_id"));
        assertTrue("the screen closes", FeatureTabHost.waitFor(newPost::isFinishing, 10000));
        // The timeline lists it first, with its author.
        JSONObject first = new JSONArray(get("features/timeline/timeline_items/published")).getJSONObject(0);
        // The published timeline item refers to the new post by its id under identity, with type
        // Post.
        assertEquals(stored.getString("id"), first.getString("identity"));
        assertEquals("Post", first.getString("type"));
        // An empty message is refused on the device: nothing more reaches the server.
        NewPostActivity empty = Robolectric.buildActivity(NewPostActivity.class, started).setup().get();
        empty.findViewById(R.id.post).performClick();
        // The condition is always false, so this simply waits one second to give any request the
        // chance to arrive.
        FeatureTabHost.waitFor(() -> false, 1000);
        // Two seeded posts plus the one created above make three, so the empty post never reached
        // the server.
        assertEquals(3, new JSONArray(get("features/timeline/posts")).length());
    }

    /** A tap on a post's picture opens it in ShowImageModalActivity, which loads it from its URL. */
    @Test
    public void aTapOnAPostPictureShowsIt() throws Exception {
        BaseStarterFragment fragment = FeatureTabHost.homeTab("timeline");
        FeatureTabHost.show(fragment);
        assertTrue("the timeline layout shows", FeatureTabHost.waitFor(
                () -> fragment.getView() != null && list(fragment) != null && list(fragment).getAdapter() != null, 20000));
        pullToRefresh(fragment.getView().findViewById(R.id.swipe_refresh_layout));
        assertTrue("the newest post shows", FeatureTabHost.waitFor(() -> card(fragment, "Welcome to the event!") != null, 20000));

        card(fragment, "Welcome to the event!").findViewById(R.id.content_image).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShowImageModalActivity.class.getName(), started.getComponent().getClassName());
        // The URL handed over is the picture's path on the test server.
        assertEquals(server.baseUrl() + "/images/posts/1.png", started.getStringExtra("url"));
        ShowImageModalActivity image = Robolectric.buildActivity(ShowImageModalActivity.class, started).setup().get();
        // The drawable is set only once the picture has been loaded from that URL.
        assertTrue("the picture loads", FeatureTabHost.waitFor(
                () -> ((android.widget.ImageView) image.findViewById(R.id.image)).getDrawable() != null, 20000));
    }

    /**
     * The timeline's audio button opens the recorder; a recording sent from it opens the new post screen with
     * it, which uploads it to S3 (the stand-in) and stores the post with its URL.
     */
    @Test
    public void aRecordingIsHandedToTheNewPostScreen() throws Exception {
        BaseStarterFragment fragment = FeatureTabHost.homeTab("timeline");
        AppCompatActivity host = FeatureTabHost.show(fragment);
        assertTrue("the timeline layout shows", FeatureTabHost.waitFor(
                () -> fragment.getView() != null && fragment.getView().findViewById(R.id.fab_audio) != null, 20000));
        // The audio button starts the recorder, whose intent names the file path under audio_path.
        fragment.getView().findViewById(R.id.fab_audio).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AudioRecorderActivity.class.getName(), started.getComponent().getClassName());

        AudioRecorderActivity recorder = Robolectric.buildActivity(AudioRecorderActivity.class, started).setup().get();
        recorder.findViewById(R.id.record_btn).performClick();
        // Starting a recording shows the stop button.
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.stop_recording).getVisibility());
        recorder.findViewById(R.id.stop_recording).performClick();
        // What the host's microphone recorded into the file.
        byte[] recorded = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '};
        // The test writes these bytes into the recorder's file itself; they are compared with the
        // upload at the end.
        java.nio.file.Files.write(java.nio.file.Paths.get(started.getStringExtra("audio_path")), recorded);
        // Submitting finishes the recorder at once with a result carrying the same path.
        recorder.findViewById(R.id.submit_recording).performClick();
        assertTrue(recorder.isFinishing());
        Intent result = shadowOf(recorder).getResultIntent();
        assertEquals(started.getStringExtra("audio_path"), result.getStringExtra("audio_path"));

        // Delivers the recorder's result to the host, which reacts by starting the new post screen
        // with the recording.
        shadowOf(host).receiveResult(started, android.app.Activity.RESULT_OK, result);
        Intent newPost = shadowOf(host).getNextStartedActivity();
        assertEquals(NewPostActivity.class.getName(), newPost.getComponent().getClassName());
        assertTrue(newPost.getBooleanExtra("post_audio", false));
        assertEquals(result.getStringExtra("audio_path"), newPost.getStringExtra("audio_path"));

        // Posted: the recording goes to S3 (the stand-in), then the post with its URL.
        NewPostActivity post = Robolectric.buildActivity(NewPostActivity.class, newPost).setup().get();
        ((EditText) post.findViewById(R.id.message_text)).setText("Listen to the keynote");
        post.findViewById(R.id.post).performClick();
        // The wait is longer because the upload and the post request happen one after the other.
        assertTrue("the audio post is stored", FeatureTabHost.waitFor(() -> get("features/timeline/posts").contains("Listen to the keynote"), 30000));
        JSONObject stored = new JSONArray(get("features/timeline/posts")).getJSONObject(0);
        assertTrue(stored.getString("audio_url").startsWith("https://standin-uploads/posts/audio/"));
        // server.uploaded returns the bytes stored under that URL, which must equal the bytes
        // written above.
        org.junit.Assert.assertArrayEquals(recorded, server.uploaded(stored.getString("audio_url")));
    }

    /** What the user's pull-down gesture does: SwipeRefreshLayout calls its OnRefreshListener (the fragment's binder). */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout keeps its refresh listener in a private field named mListener, so
        // reflection reads it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener onRefresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(layout);
        // Null means the fragment has not yet set the listener, so nothing would refresh.
        assertNotNull("the timeline listens for pull-to-refresh", onRefresh);
        // Calls the listener directly, which runs what a completed pull-down gesture runs.
        onRefresh.onRefresh();
    }

    /** The new post screen's camera opens FramedPhotoActivity with the feature's image frames; its picture comes back to be cropped and is posted. */
    @Test
    public void aFramedPhotoGoesBackToTheNewPostScreen() throws Exception {
        // Granted up front, so the camera choice below can go ahead.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        Intent open = new Intent(app, NewPostActivity.class);
        new app.util.IntentExtrasBuilder(open).putLevel(FeatureTabHost.LEVEL).putString("feature_id", "timeline").applyExtras();
        NewPostActivity newPost = Robolectric.buildActivity(NewPostActivity.class, open).setup().get();
        // The camera icon opens a bottom sheet of choices, and the child at index 2 starts the
        // photo path.
        newPost.findViewById(R.id.camera_icon).performClick();
        android.view.ViewGroup sheet = (android.view.ViewGroup) ((com.flipboard.bottomsheet.BottomSheetLayout) newPost.findViewById(R.id.bottomsheet)).getSheetView();
        sheet.getChildAt(2).performClick();
        // The first screen started is the one named in this intent; building it with setup lets
        // the flow go on until the new post screen starts the camera for a result.
        Intent dexter = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(Class.forName(dexter.getComponent().getClassName()).asSubclass(android.app.Activity.class), dexter).setup();
        Intent started = shadowOf(newPost).getNextStartedActivityForResult().intent;
        assertEquals(io.aida.plato.activities.posts.FramedPhotoActivity.class.getName(), started.getComponent().getClassName());

        io.aida.plato.activities.posts.FramedPhotoActivity camera = Robolectric.buildActivity(io.aida.plato.activities.posts.FramedPhotoActivity.class, started).setup().get();
        RecyclerView frames = camera.findViewById(R.id.image_frames_recycleview);

        // The frames list shows a no-frame entry and the feature's two frames, three rows in all.
        assertTrue("no frame and the two frames show", FeatureTabHost.waitFor(() -> frames.getChildCount() == 3, 20000));
        // Row 1 is the first real frame, which is then drawn over the camera view.
        frames.getChildAt(1).performClick();
        assertTrue("the frame is laid over the camera", FeatureTabHost.waitFor(() -> camera.findViewById(R.id.frame_image).isShown(), 20000));
        // Capturing finishes the camera screen at once with the picture's file path under path.
        camera.findViewById(R.id.capture_button).performClick();
        Intent picture = shadowOf(camera).getResultIntent();
        assertTrue(new java.io.File(picture.getStringExtra("path")).length() > 0);

        // Handing the picture back shows it on the new post screen and starts a UCrop screen to
        // crop it.
        shadowOf(newPost).receiveResult(started, android.app.Activity.RESULT_OK, picture);
        assertTrue(newPost.findViewById(R.id.image_container).isShown());
        assertTrue(shadowOf(newPost).getNextStartedActivity().getComponent().getClassName().contains("UCrop"));
        // The crop writes over the same file; the post goes to the server with the picture (multipart).
        ((EditText) newPost.findViewById(R.id.message_text)).setText("Framed at the booth");
        newPost.findViewById(R.id.post).performClick();
        assertTrue("the photo post is stored", FeatureTabHost.waitFor(() -> get("features/timeline/posts").contains("Framed at the booth"), 20000));
        JSONObject stored = new JSONArray(get("features/timeline/posts")).getJSONObject(0);
        // The uploaded picture's size on the server must equal the size of the captured file.
        assertEquals(new java.io.File(picture.getStringExtra("path")).length(),
                new URL(stored.getString("image_url")).openStream().readAllBytes().length);
    }

    /**
     * Callers check getView for null first, since this call fails while the fragment has no view.
     */
    private static RecyclerView list(BaseStarterFragment fragment) {
        return fragment.getView().findViewById(R.id.timeline_list);
    }

    /** The shown card whose post text contains the given text, or null. */
    private static View card(BaseStarterFragment fragment, String text) {
        // Only children that are laid out are searched, and the first visible match is returned; a
        // post scrolled out of view gives null.
        RecyclerView list = list(fragment);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView description = list.getChildAt(i).findViewById(R.id.top_description);
            if (description != null && description.getVisibility() == View.VISIBLE && description.getText().toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private String get(String path) {
        try {
            // jsonUrl resolves the path against the test level's server.
            URL url = new URL(FeatureTabHost.LEVEL.jsonUrl(path));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // A non-200 answer gives an empty string, so contains checks inside polled waits fail
            // and are retried.
            if (connection.getResponseCode() != 200) {
                return "";
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Errors are rethrown unchecked so the helper can be called from inside the waitFor
            // lambdas.
            throw new RuntimeException(e);
        }
    }
}
