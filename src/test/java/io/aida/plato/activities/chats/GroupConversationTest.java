/*
 * Tests the group-chat screens of the chats feature in sequence, building each activity from an
 * intent and checking the server through ChatHost after each step. The picker starts
 * CreateGroupConversationModalActivity with the picked user ids. The naming screen refuses a blank
 * name, then creates the group and starts ConversationModalActivity. That intent's conversation
 * extra is passed on to ConversationSettingsModalActivity, where the group is renamed and muted.
 * rowOf climbs from a matched TextView to the row the RecyclerView holds.
 */
package io.aida.plato.activities.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.feature2.FeatureTabHost;
import app.util.IntentExtrasBuilder;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

/**
 * A logged-in user picks two people for a new group, names it (a blank name is refused and creates
 * nothing), and the group is made on the server with the three of them and opens; in its settings the user renames
 * it, and the server keeps the new title.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupConversationTest {
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();
    /**
     * ChatHost gives the application and level used to build intents, and reads the server for the
     * checks.
     */
    private final ChatHost host = new ChatHost();

    @Test
    public void createAGroupAndRenameIt() throws Exception {
        Intent intent = new Intent(host.app, NewGroupConversationModalActivity.class);
        // Only the level and feature_id are passed; the picker loads its people itself, which is
        // why the wait below is needed.
        new IntentExtrasBuilder(intent).putLevel(host.level).putString("feature_id", "chats").applyExtras();
        NewGroupConversationModalActivity picker = Robolectric.buildActivity(NewGroupConversationModalActivity.class, intent).setup().get();
        View pickerContent = picker.findViewById(android.R.id.content);
        assertTrue("the people to pick show", FeatureTabHost.waitFor(
                () -> ChatHost.findText(pickerContent, "Grace Hopper") != null && ChatHost.findText(pickerContent, "Alan Turing") != null, 20000));
        RecyclerView users = picker.findViewById(R.id.chat_users_scroll_view);

        // Each click goes to the row found by rowOf, not to the name text inside it.
        rowOf(ChatHost.findText(users, "Grace Hopper")).performClick();
        rowOf(ChatHost.findText(users, "Alan Turing")).performClick();
        RecyclerView picked = picker.findViewById(R.id.selected_user_scroll_view);
        assertTrue("the picked people show in the strip", FeatureTabHost.waitFor(
                () -> picked.isShown() && picked.getAdapter() != null && picked.getAdapter().getItemCount() == 2, 10000));

        picker.findViewById(R.id.okbutton).performClick();
        Intent naming = host.awaitStarted();
        assertEquals(CreateGroupConversationModalActivity.class.getName(), naming.getComponent().getClassName());
        // user_ids joins the two picked people's ids, 2 and 3, with a comma. The signed-in user is
        // not among them.
        assertEquals("2,3", naming.getStringExtra("user_ids"));

        CreateGroupConversationModalActivity create = Robolectric.buildActivity(CreateGroupConversationModalActivity.class, naming).setup().get();
        assertTrue("the picked people show", FeatureTabHost.waitFor(
                () -> create.findViewById(R.id.chat_users_scroll_view) != null
                        && ((RecyclerView) create.findViewById(R.id.chat_users_scroll_view)).getAdapter() != null
                        && ((RecyclerView) create.findViewById(R.id.chat_users_scroll_view)).getAdapter().getItemCount() == 2, 20000));

        // A blank name is refused and nothing is created.
        ((EditText) create.findViewById(R.id.group_name_field)).setText("  ");
        create.findViewById(R.id.okbutton).performClick();
        // A fixed 1000 ms wait, since the condition is never true. It gives any create request
        // time to reach the server before the count is read.
        FeatureTabHost.waitFor(() -> false, 1000);
        // Zero conversations on the server shows the blank name sent nothing.
        assertEquals(0, host.getArray("conversations").length());

        ((EditText) create.findViewById(R.id.group_name_field)).setText("Team");
        create.findViewById(R.id.okbutton).performClick();
        Intent opened = host.awaitStarted();
        assertEquals(ConversationModalActivity.class.getName(), opened.getComponent().getClassName());
        JSONArray mine = host.getArray("conversations");
        assertEquals(1, mine.length());
        JSONObject group = mine.getJSONObject(0);
        assertEquals("Team", group.getString("title"));
        assertTrue(group.getBoolean("is_group"));
        // Three users: the two picked people plus the signed-in user.
        assertEquals(3, group.getJSONArray("users").length());

        // Settings: rename the group.
        Intent settingsIntent = new Intent(host.app, ConversationSettingsModalActivity.class);
        // The conversation extra is copied from the opened intent as it is, so the settings screen
        // loads the group just made.
        new IntentExtrasBuilder(settingsIntent).putLevel(host.level).putString("feature_id", "chats")
                .putString("conversation", opened.getStringExtra("conversation")).applyExtras();
        ConversationSettingsModalActivity settings = Robolectric.buildActivity(ConversationSettingsModalActivity.class, settingsIntent).setup().get();
        assertTrue("the settings show the group", FeatureTabHost.waitFor(
                () -> ChatHost.findText(settings.findViewById(android.R.id.content), "Team") != null, 20000));
        // The same icon toggles editing. The first click opens the title field holding the current
        // title, and the second click, after the text changes, saves it.
        settings.findViewById(R.id.title_edit_icon).performClick();
        EditText title = settings.findViewById(R.id.title_edit);
        assertEquals("Team", title.getText().toString());
        title.setText("Dream Team");
        settings.findViewById(R.id.title_edit_icon).performClick();
        TextView shown = settings.findViewById(R.id.title_text);
        assertTrue("the new title shows", FeatureTabHost.waitFor(
                () -> shown.isShown() && "Dream Team".contentEquals(shown.getText()), 20000));
        // The title stored on the server is read back, not only the text shown on screen.
        assertEquals("Dream Team", host.getArray("conversations").getJSONObject(0).getString("title"));

        // Settings: mute the group (a tap on the switch).
        View mute = settings.findViewById(R.id.mute_switch);
        // A down and an up event at the switch's centre, 50 ms apart, make one tap delivered
        // through dispatchTouchEvent.
        long now = android.os.SystemClock.uptimeMillis();
        mute.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, mute.getWidth() / 2f, mute.getHeight() / 2f, 0));
        mute.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, mute.getWidth() / 2f, mute.getHeight() / 2f, 0));
        assertTrue("the server keeps the group muted for the user", FeatureTabHost.waitFor(() -> {
            // A failed read inside the poll counts as not yet muted, so the wait goes on instead
            // of throwing.
            try {
                return host.getArray("conversations").getJSONObject(0).getBoolean("is_muted");
            } catch (Exception e) {
                return false;
            }
        }, 20000));
    }

    /** The row (the adapter's item view) that holds this text. */
    private static View rowOf(TextView text) {
        View view = text;
        // Each step moves one parent up and stops at the view whose parent is the RecyclerView.
        // The loop ends there only when the text lies inside such a row.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
