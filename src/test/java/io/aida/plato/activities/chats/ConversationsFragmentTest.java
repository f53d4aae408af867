package io.aida.plato.activities.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.feature2.FeatureTabHost;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

/**
 * The Chats tab of a user who has no conversation offers the people to chat with (not the user) and no
 * new-chat button; once the server holds a conversation of the user, the tab lists it under the other person's
 * name with its last message, and the new-chat button shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationsFragmentTest {
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();
    private final ChatHost host = new ChatHost();

    @Test
    public void listsPeopleFirstThenTheUsersConversations() throws Exception {
        ConversationsFragment empty = new ConversationsFragment();
        empty.setArguments(FeatureTabHost.arguments("chats", "Chats"));
        AppCompatActivity first = FeatureTabHost.show(empty);
        View firstContent = first.findViewById(android.R.id.content);
        assertTrue("the people to chat with show", FeatureTabHost.waitFor(
                () -> ChatHost.findText(firstContent, "Katherine Johnson") != null, 20000));
        assertNull(ChatHost.findText(firstContent, "Ada Lovelace"));
        assertEquals(View.GONE, empty.requireView().findViewById(R.id.new_conversation_button).getVisibility());

        // The server now holds a conversation of Ada with Grace, with a message.
        String id = new JSONObject(host.call("GET", "conversations/2", null)).getString("id");
        host.call("POST", "conversations/" + id + "/connect_messages", "text=See+you+at+the+keynote");

        ConversationsFragment list = new ConversationsFragment();
        list.setArguments(FeatureTabHost.arguments("chats", "Chats"));
        AppCompatActivity second = FeatureTabHost.show(list);
        View content = second.findViewById(android.R.id.content);
        assertTrue("the conversation shows with its last message", FeatureTabHost.waitFor(
                () -> ChatHost.findText(content, "Grace Hopper") != null
                        && ChatHost.findText(content, "See you at the keynote") != null, 20000));
        assertNull("people without a conversation are not listed", ChatHost.findText(content, "Katherine Johnson"));
        assertEquals(View.VISIBLE, list.requireView().findViewById(R.id.new_conversation_button).getVisibility());
    }
}
