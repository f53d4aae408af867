/*
 * Wraps a feature config and reports whether group chat is allowed, asking for "allow_group_chat"
 * with false as the default.
 */
package io.aida.plato.activities.chats;

import io.aida.plato.models.FeatureConfig;

public final class ChatConfig {
    private FeatureConfig config;

    public ChatConfig(FeatureConfig config) {
        this.config = config;
    }

    public final boolean isGroupChatAllowed() {
        return config.getBoolean("allow_group_chat", false);
    }
}
