package app.agenda.sessiondetail;

import com.otaliastudios.elements.Element;
import com.otaliastudios.elements.Page;
import com.otaliastudios.elements.Presenter;

import io.aida.plato.models.Question;

import vn.q_2;

import app.collections.k_2;

/**
 * Binder for question cards that leaves the card as it is.
 */
final class EmptyPageBinder extends k_2 implements q_2 {

    /**
     * One shared instance is passed as the third binder of the question cards.
     */
    public static final EmptyPageBinder INSTANCE = new EmptyPageBinder();

    EmptyPageBinder() {
        super(3);
    }

    @Override
    public Object c(Object page, Object holder, Object element) {
        // Casts the three arguments to the page, holder and element types and delegates to bind.
        // Other types throw ClassCastException.
        bind((Page) page, (Presenter.Holder) holder, (Element) element);
        return on.v_2.a;
    }

    /**
     * Does nothing with the given page, holder and element.
     *
     * @param page    The page.
     * @param holder  The holder of the card.
     * @param element The element of the card.
     */
    public final void bind(Page page, Presenter.Holder holder, Element<Question> element) {
    }
}
