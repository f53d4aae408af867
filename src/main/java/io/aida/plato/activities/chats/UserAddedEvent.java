/*
 * Carries one non-null user to NewGroupConversationFragment's onEvent handler, which adds it to
 * the selection.
 */
package io.aida.plato.activities.chats;

import io.aida.plato.models.User2;

import kotlin.jvm.internal.Intrinsics;

public final class UserAddedEvent {
    private User2 user;

    public UserAddedEvent(User2 user) {
        Intrinsics.checkNotNullParameter(user, "user");
        this.user = user;
    }

    public final User2 getUser() {
        return this.user;
    }
}
