package app.incentives;

import com.otaliastudios.elements.c_2;
import com.otaliastudios.elements.f_2;
import com.otaliastudios.elements.i_2;

import io.aida.plato.models.CartItem;

import kotlin.Unit;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Page-level binder that only checks its arguments and draws nothing. It holds no state, so one
 * shared instance serves every list.
 */
final class NoOpPageBinder extends Lambda implements Function3 {
    public static final NoOpPageBinder INSTANCE = new NoOpPageBinder();

    @Override
    public Object invoke(Object page, Object holder, Object element) {
        bindPage((f_2) page, (i_2.b_2) holder, (c_2) element);
        return Unit.INSTANCE;
    }

    NoOpPageBinder() {
        super(3);
    }

    public final void bindPage(f_2 page, i_2.b_2 holder, c_2<CartItem> element) {
        Intrinsics.checkNotNullParameter(page, "page");
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(element, "element");
    }
}
