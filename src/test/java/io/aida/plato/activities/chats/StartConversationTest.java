package io.aida.plato.activities.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

import app.feature.UserService;
import app.feature2.FeatureTabHost;
import app.util.IntentExtrasBuilder;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

/**
 * A logged-in user opens "new chat" of the Chats feature, picks another attendee from the list the server gives,
 * and the conversation opens; a message typed there is sent to the server (trimmed) and shows in the conversation.
 * A blank message is refused on the phone and sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartConversationTest {
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();
    private final ChatHost host = new ChatHost();

    @Test
    public void startAConversationAndSendAMessage() throws Exception {
        User2 ada = new UserService(host.app, host.level).currentUser();

        Intent intent = new Intent(host.app, StartConversationModalActivity.class);
        new IntentExtrasBuilder(intent).putLevel(host.level).putString("feature_id", "chats").applyExtras();
        StartConversationModalActivity start = Robolectric.buildActivity(StartConversationModalActivity.class, intent).setup().get();

        // The people to chat with come from the server (conversations/users), without the user herself.
        View content = start.findViewById(android.R.id.content);
        assertTrue("Grace shows in the list", FeatureTabHost.waitFor(() -> ChatHost.findText(content, "Grace Hopper") != null, 20000));
        assertNull("the user is not offered to herself", ChatHost.findText(content, "Ada Lovelace"));
        RecyclerView users = start.findViewById(R.id.users_list);
        assertEquals(3, users.getAdapter().getItemCount());

        // Tapping Grace opens the conversation with her.
        TextView grace = ChatHost.findText(content, "Grace Hopper");
        ((View) grace.getParent().getParent()).performClick();
        Intent opened = host.awaitStarted();
        assertEquals(ConversationModalActivity.class.getName(), opened.getComponent().getClassName());
        JSONObject conversation = new JSONObject(opened.getStringExtra("conversation"));
        assertEquals(2, conversation.getJSONArray("users").length());
        String conversationId = conversation.getString("id");

        ConversationModalActivity chat = Robolectric.buildActivity(ConversationModalActivity.class, opened).setup().get();
        assertTrue("the conversation screen shows", FeatureTabHost.waitFor(() -> chat.findViewById(R.id.send) != null
                && chat.findViewById(R.id.send).isShown(), 20000));
        EditText input = chat.findViewById(R.id.text);
        View send = chat.findViewById(R.id.send);

        // A blank message is refused before any request.
        input.setText("   ");
        send.performClick();
        FeatureTabHost.waitFor(() -> false, 1000);
        assertEquals(0, host.getArray("conversations/" + conversationId + "/connect_messages").length());

        // A message reaches the server, trimmed, and shows in the conversation.
        input.setText("  Hello Grace \n");
        send.performClick();
        assertTrue("the sent message shows", FeatureTabHost.waitFor(
                () -> ChatHost.findText(chat.findViewById(R.id.list), "Hello Grace") != null, 20000));
        assertEquals("the input is cleared after the send", "", input.getText().toString());
        JSONArray stored = host.getArray("conversations/" + conversationId + "/connect_messages");
        assertEquals(1, stored.length());
        assertEquals("Hello Grace", stored.getJSONObject(0).getString("text"));
        assertEquals(ada.getId(), stored.getJSONObject(0).getString("user_id"));

        // The conversation is in the user's list on the server, with Grace in it.
        JSONArray mine = host.getArray("conversations");
        assertEquals(1, mine.length());
        assertNotNull(mine.getJSONObject(0).getJSONObject("last_message"));
    }
}
