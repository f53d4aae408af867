package app.dordario;

import com.otaliastudios.elements.Element;
import com.otaliastudios.elements.Page;
import com.otaliastudios.elements.Presenter;

import io.aida.plato.models.Rankable2;

import kotlin.Unit;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Lambda;

final class EmptyPageBinder extends Lambda implements Function3 {
    /**
     * One shared instance is handed to ItemBinding by DordaRioPresenter. Binding a page through it
     * does nothing.
     */
    public static final EmptyPageBinder instance = new EmptyPageBinder();

    EmptyPageBinder() {
        super(3);
    }

    @Override
    public Object invoke(Object page, Object holder, Object element) {
        bindPage((Page) page, (Presenter.Holder) holder, (Element) element);
        return Unit.INSTANCE;
    }

    public final void bindPage(Page page, Presenter.Holder holder, Element<Rankable2> element) {
        // Pages have nothing to bind.
    }
}
