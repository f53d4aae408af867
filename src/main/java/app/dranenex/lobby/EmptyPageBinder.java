package app.dranenex.lobby;

import com.otaliastudios.elements.c_2;
import com.otaliastudios.elements.f_2;
import com.otaliastudios.elements.i_2;

import io.aida.plato.models.UserScore;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

/**
 * Shared page binder for the joined-players list; it binds nothing per page.
 */
final class EmptyPageBinder extends Lambda implements Function3 {
    public static final EmptyPageBinder INSTANCE = new EmptyPageBinder();

    /**
     * The untyped arguments are cast to their expected types; a mismatch throws
     * ClassCastException.
     */
    @Override
    public Object invoke(Object page, Object holder, Object element) {
        bindElement((f_2) page, (i_2.b_2) holder, (c_2<UserScore>) element);
        return Unit.INSTANCE;
    }

    EmptyPageBinder() {
        super(3);
    }

    public final void bindElement(f_2 page, i_2.b_2 holder, c_2<UserScore> element) {
        // nothing to bind per page
    }
}
