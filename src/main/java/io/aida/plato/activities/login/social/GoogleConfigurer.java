package io.aida.plato.activities.login.social;

import com.github.windsekirun.rxsociallogin.google.GoogleConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Shared instance handed to the Google setup. invoke casts its argument to GoogleConfig, so any other type
 * throws ClassCastException.
 */
final class GoogleConfigurer extends Lambda implements Function1 {
    public static final GoogleConfigurer INSTANCE = new GoogleConfigurer();

    public final void configureGoogle(GoogleConfig $receiver) {
        $receiver.setRequireEmail(true);
    }

    @Override
    public Object invoke(Object obj) {
        configureGoogle((GoogleConfig) obj);
        return Unit.INSTANCE;
    }

    GoogleConfigurer() {
        // Arity 1 matches the single argument taken by invoke.
        super(1);
    }
}
