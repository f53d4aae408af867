// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry): the configuration block (which
// platforms are set up, with their keys). Only the members this app calls.
package com.github.windsekirun.rxsociallogin;

import com.github.windsekirun.rxsociallogin.facebook.FacebookConfig;
import com.github.windsekirun.rxsociallogin.google.GoogleConfig;
import com.github.windsekirun.rxsociallogin.intenal.model.PlatformType;

import java.util.EnumMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ConfigDSLBuilder {
    final Map<PlatformType, String> keys = new EnumMap<>(PlatformType.class);
    /** Each platform's configuration object, as RxSocialLogin.getPlatformConfig hands it out. */
    final Map<PlatformType, Object> configs = new EnumMap<>(PlatformType.class);

    /** Facebook, with its application id and configuration. */
    public void facebook(String applicationId, Function1<? super FacebookConfig, Unit> setup) {
        FacebookConfig config = new FacebookConfig();
        setup.invoke(config);
        configs.put(PlatformType.FACEBOOK, config);
        keys.put(PlatformType.FACEBOOK, applicationId);
    }

    /** Twitter, with its consumer key and secret. */
    public void twitter(String consumerKey, String consumerSecret) {
        keys.put(PlatformType.TWITTER, consumerKey);
    }

    /** Google, with its client token id and configuration. */
    public void google(String clientTokenId, Function1<? super GoogleConfig, Unit> setup) {
        GoogleConfig config = new GoogleConfig();
        setup.invoke(config);
        configs.put(PlatformType.GOOGLE, config);
        keys.put(PlatformType.GOOGLE, clientTokenId);
    }
}
