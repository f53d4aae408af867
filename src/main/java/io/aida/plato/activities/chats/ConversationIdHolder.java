/*
 * Immutable wrapper around one conversation id string, set in the constructor and read through its
 * getter.
 */
package io.aida.plato.activities.chats;

public final class ConversationIdHolder {
    private final String conversationId;

    public ConversationIdHolder(String conversationId) {
        this.conversationId = conversationId;
    }

    public final String getConversationId() {
        return this.conversationId;
    }
}
