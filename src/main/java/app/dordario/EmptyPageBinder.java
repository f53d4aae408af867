package app.dordario;

import com.otaliastudios.elements.c_2;
import com.otaliastudios.elements.f_2;
import com.otaliastudios.elements.i_2;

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
        bindPage((f_2) page, (i_2.b_2) holder, (c_2) element);
        return Unit.INSTANCE;
    }

    public final void bindPage(f_2 page, i_2.b_2 holder, c_2<Rankable2> element) {
        // Pages have nothing to bind.
    }
}
