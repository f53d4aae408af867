// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry): its initialisation with the
// configuration block (Application.initSocialLogin of ConfigDSL.kt).
package com.github.windsekirun.rxsociallogin;

import android.app.Application;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ConfigDSLKt {
    private ConfigDSLKt() {
    }

    public static void initSocialLogin(Application application, Function1<? super ConfigDSLBuilder, Unit> setup) {
        ConfigDSLBuilder config = new ConfigDSLBuilder();
        setup.invoke(config);
        RxSocialLogin.configs = config;
    }
}
