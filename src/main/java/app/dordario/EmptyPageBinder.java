package app.dordario;

import com.otaliastudios.elements.Element;
import com.otaliastudios.elements.Page;
import com.otaliastudios.elements.Presenter;

import io.aida.plato.models.Rankable2;

import on.v_2;

import vn.q_2;

import app.collections.k_2;

final class EmptyPageBinder extends k_2 implements q_2 {
    /**
     * One shared instance is handed to ItemBinding by DordaRioPresenter. Binding a page through it
     * does nothing.
     */
    public static final EmptyPageBinder instance = new EmptyPageBinder();

    EmptyPageBinder() {
        super(3);
    }

    @Override
    public Object c(Object page, Object holder, Object element) {
        bindPage((Page) page, (Presenter.Holder) holder, (Element) element);
        return v_2.a;
    }

    public final void bindPage(Page page, Presenter.Holder holder, Element<Rankable2> element) {
        // Pages have nothing to bind.
    }
}
