/*
 * Immutable event that carries a conversation id. The settings fragment receives it from the
 * EventBus and reloads when the id matches its own conversation.
 */
package io.aida.plato.activities.chats;

public final class ConversationEvent {
    private final String conversationId;

    public ConversationEvent(final String conversationId, final String userId) {
        this.conversationId = conversationId;
    }

    public final String getConversationId() {
        return this.conversationId;
    }
}
