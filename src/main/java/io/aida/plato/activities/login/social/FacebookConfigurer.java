package io.aida.plato.activities.login.social;

import com.github.windsekirun.rxsociallogin.facebook.FacebookConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Shared instance handed to the Facebook setup in PublicLoginActivity. invoke casts its argument
 * to FacebookConfig, so any other type throws ClassCastException.
 */
final class FacebookConfigurer extends Lambda implements Function1 {
    public static final FacebookConfigurer INSTANCE = new FacebookConfigurer();

    public final void configureFacebook(FacebookConfig $receiver) {
        $receiver.setBehaviorOnCancel(true);
        $receiver.setRequireEmail(true);
        $receiver.setRequireWritePermissions(false);
        $receiver.setImageEnum(FacebookConfig.FacebookImageEnum.Normal);
    }

    @Override
    public Object invoke(Object obj) {
        configureFacebook((FacebookConfig) obj);
        return Unit.INSTANCE;
    }

    FacebookConfigurer() {
        // Arity 1 matches the single argument taken by invoke.
        super(1);
    }
}
