/*
 * Carries one non-null user to NewGroupConversationFragment's onEvent handler, which removes it
 * from the selection.
 */
package io.aida.plato.activities.chats;

import io.aida.plato.models.User2;

import kotlin.jvm.internal.Intrinsics;

public final class UserRemovedEvent {
    private User2 user;

    public UserRemovedEvent(User2 user) {
        Intrinsics.checkNotNullParameter(user, "user");
        this.user = user;
    }

    public final User2 getUser() {
        return this.user;
    }
}
