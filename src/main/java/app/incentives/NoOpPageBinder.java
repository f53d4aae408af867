package app.incentives;

import com.otaliastudios.elements.Element;
import com.otaliastudios.elements.Page;
import com.otaliastudios.elements.Presenter;

import io.aida.plato.models.CartItem;

import on.v_2;

import vn.q_2;

import app.collections.j_2;
import app.collections.k_2;

/**
 * Page-level binder that only checks its arguments and draws nothing. It holds no state, so one
 * shared instance serves every list.
 */
final class NoOpPageBinder extends k_2 implements q_2 {
    public static final NoOpPageBinder INSTANCE = new NoOpPageBinder();

    @Override
    public Object c(Object page, Object holder, Object element) {
        bindPage((Page) page, (Presenter.Holder) holder, (Element) element);
        return v_2.a;
    }

    NoOpPageBinder() {
        super(3);
    }

    public final void bindPage(Page page, Presenter.Holder holder, Element<CartItem> element) {
        j_2.e(page, "page");
        j_2.e(holder, "holder");
        j_2.e(element, "element");
    }
}
