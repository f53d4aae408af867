/*
 * Provides one shared two-argument function that takes a presenter holder and a position. It only
 * rejects a null holder. The upcoming-events presenter receives it as its holder binder.
 */
package app.events;

import com.otaliastudios.elements.Presenter;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class NoopHolderBinder extends Lambda implements Function2 {
    public static final NoopHolderBinder INSTANCE = new NoopHolderBinder();

    NoopHolderBinder() {
        super(2);
    }

    public final void bind(Presenter.Holder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
    }

    @Override
    public Object invoke(Object o, Object o1) {
        bind((Presenter.Holder) o, ((Number) o1).intValue());
        return Unit.INSTANCE;
    }
}
