package app.agenda.sessiondetail;

import com.otaliastudios.elements.Element;
import com.otaliastudios.elements.Page;
import com.otaliastudios.elements.Presenter;

import io.aida.plato.models.Question;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Binder for question cards that leaves the card as it is.
 */
final class EmptyPageBinder extends Lambda implements Function3 {

    /**
     * One shared instance is passed as the third binder of the question cards.
     */
    public static final EmptyPageBinder INSTANCE = new EmptyPageBinder();

    EmptyPageBinder() {
        super(3);
    }

    @Override
    public Object invoke(Object page, Object holder, Object element) {
        // Casts the three arguments to the page, holder and element types and delegates to bind.
        // Other types throw ClassCastException.
        bind((Page) page, (Presenter.Holder) holder, (Element) element);
        return Unit.INSTANCE;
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
