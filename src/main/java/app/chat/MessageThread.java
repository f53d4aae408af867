/*
 * Reads a thread's name, participants, unread count and its last MESSAGE.
 */
package app.chat;

import java.util.List;

public interface MessageThread<MESSAGE extends Message2> {

     String getName();

     List<Object> getParticipants();

     int getUnreadCount();

     String getLastMessageText();

     MESSAGE getLastMessage();

}
