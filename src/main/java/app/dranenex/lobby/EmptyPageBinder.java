package app.dranenex.lobby;

import com.otaliastudios.elements.Element;
import com.otaliastudios.elements.Page;
import com.otaliastudios.elements.Presenter;

import io.aida.plato.models.UserScore;

import on.v_2;

import vn.q_2;

/**
 * Shared page binder for the joined-players list; it binds nothing per page.
 */
final class EmptyPageBinder extends wn.k_2 implements q_2 {
    public static final EmptyPageBinder INSTANCE = new EmptyPageBinder();

    /**
     * The untyped arguments are cast to their expected types; a mismatch throws
     * ClassCastException.
     */
    @Override
    public Object c(Object page, Object holder, Object element) {
        bindElement((Page) page, (Presenter.Holder) holder, (Element<UserScore>) element);
        return v_2.a;
    }

    EmptyPageBinder() {
        super(3);
    }

    public final void bindElement(Page page, Presenter.Holder holder, Element<UserScore> element) {
        // nothing to bind per page
    }
}
