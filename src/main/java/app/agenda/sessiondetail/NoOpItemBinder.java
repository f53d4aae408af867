/*
 * Supplies one shared callback of three arguments for an item presenter that binds nothing. invoke
 * casts the page, view holder and element, passes them to bind, and returns Unit.
 */
package app.agenda.sessiondetail;

import com.otaliastudios.elements.Element;
import com.otaliastudios.elements.Page;
import com.otaliastudios.elements.Presenter;

import kotlin.jvm.functions.Function3;

import io.aida.plato.models.Post;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class NoOpItemBinder extends Lambda implements Function3 {
    public static final NoOpItemBinder INSTANCE = new NoOpItemBinder();

    NoOpItemBinder() {
        super(3);
    }

    @Override
    public Object invoke(Object page, Object viewHolder, Object element) {
        bind((Page) page, (Presenter.Holder) viewHolder, (Element) element);
        return Unit.INSTANCE;
    }

    /**
     * Only checks its arguments, so a null page, holder or element still makes the check throw
     * before anything else happens.
     */
    public final void bind(Page page, Presenter.Holder holder, Element<Post> element) {
        Intrinsics.checkNotNullParameter(page, "page");
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(element, "element");
    }
}
