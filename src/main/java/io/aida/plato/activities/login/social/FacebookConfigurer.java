package io.aida.plato.activities.login.social;

import com.github.windsekirun.rxsociallogin.facebook.c_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Shared instance handed to the Facebook setup in PublicLoginActivity. invoke casts its argument
 * to c_2, so any other type throws ClassCastException.
 */
final class FacebookConfigurer extends Lambda implements Function1 {
    public static final FacebookConfigurer INSTANCE = new FacebookConfigurer();

    public final void configureFacebook(c_2 $receiver) {
        $receiver.i(true);
        $receiver.k(true);
        $receiver.l(false);
        $receiver.j(c_2.b_2.Normal);
    }

    @Override
    public Object invoke(Object obj) {
        configureFacebook((c_2) obj);
        return Unit.INSTANCE;
    }

    FacebookConfigurer() {
        // Arity 1 matches the single argument taken by invoke.
        super(1);
    }
}
