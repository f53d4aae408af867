/*
 * Supplies ItemBinding with a page binder that binds nothing: a single shared three-argument
 * function that casts its arguments and returns Unit.
 */
package app.dranenex.lobby;

import com.otaliastudios.elements.Element;
import com.otaliastudios.elements.Page;
import com.otaliastudios.elements.Presenter;

import io.aida.plato.models.UserScore;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

final class EmptyPageBinder extends Lambda implements Function3 {
    public static final EmptyPageBinder INSTANCE = new EmptyPageBinder();

    @Override
    public Object invoke(Object page, Object holder, Object element) {
        bindElement((Page) page, (Presenter.Holder) holder, (Element<UserScore>) element);
        return Unit.INSTANCE;
    }

    EmptyPageBinder() {
        // The Lambda constructor argument declares the arity of three that Function3 requires.
        super(3);
    }

    public final void bindElement(Page page, Presenter.Holder holder, Element<UserScore> element) {
        // nothing to bind per page
    }
}
