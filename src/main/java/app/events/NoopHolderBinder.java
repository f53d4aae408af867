package app.events;

import com.otaliastudios.elements.i_2;

import app.lang.Unit;

import app.functions.Function2;

import app.collections.Intrinsics;
import app.collections.KotlinLambda;

/**
 * Holder binder that does nothing beyond rejecting a null holder. One shared instance is used.
 */
final class NoopHolderBinder extends KotlinLambda implements Function2 {
    public static final NoopHolderBinder INSTANCE = new NoopHolderBinder();

    NoopHolderBinder() {
        super(2);
    }

    public final void bind(i_2.b_2 holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
    }

    @Override
    public Object invoke(Object o, Object o1) {
        // The position arrives boxed and is unboxed through Number.
        bind((i_2.b_2) o, ((Number) o1).intValue());
        return Unit.INSTANCE;
    }
}
