/*
 * A three-argument binder whose invoke casts its arguments to a page, a holder and an element and
 * calls bindPage, which only rejects null arguments and binds nothing. Its shared INSTANCE fills
 * one binder slot when the incentives list's item binding is built, so rows get no per-page work.
 */
package app.incentives;

import com.otaliastudios.elements.Element;
import com.otaliastudios.elements.Page;
import com.otaliastudios.elements.Presenter;

import io.aida.plato.models.CartItem;

import kotlin.Unit;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class NoOpPageBinder extends Lambda implements Function3 {
    public static final NoOpPageBinder INSTANCE = new NoOpPageBinder();

    @Override
    public Object invoke(Object page, Object holder, Object element) {
        bindPage((Page) page, (Presenter.Holder) holder, (Element) element);
        return Unit.INSTANCE;
    }

    NoOpPageBinder() {
        super(3);
    }

    public final void bindPage(Page page, Presenter.Holder holder, Element<CartItem> element) {
        Intrinsics.checkNotNullParameter(page, "page");
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(element, "element");
    }
}
