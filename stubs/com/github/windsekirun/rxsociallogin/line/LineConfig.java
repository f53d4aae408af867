// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry): the LINE configuration (its channel
// id), as the LINE login (linelogin.LineLoginHandler) reads it.
package com.github.windsekirun.rxsociallogin.line;

public final class LineConfig {
    private final String channelId;

    public LineConfig(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }
}
