package presenters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.otaliastudios.elements.Element;
import com.otaliastudios.elements.Page;
import com.otaliastudios.elements.Presenter;

import java.util.Collection;
import java.util.Collections;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * An Elements presenter for one element type laid out from one layout (the tree has no such class; written from its
 * callers: NewPostActivity's suggestion rows, the session chat, the galleries): onInitialize(holder, elementType)
 * styles a new row, onClick(page, holder, element) handles a tap, onBind(view, holder, data) fills the row.
 */
public class ItemBinding<T> extends Presenter<T> {
    private final int layoutRes;
    private final int elementType;
    private final Function2<? super Holder, ? super Integer, Unit> onInitialize;
    private final Function3<? super View, ? super Holder, ? super T, Unit> onBind;

    public ItemBinding(Context context, int layoutRes, int elementType, Function2<? super Holder, ? super Integer, Unit> onInitialize,
                       Function3<? super Page, ? super Holder, ? super Element<T>, Unit> onClick, Function3<? super View, ? super Holder, ? super T, Unit> onBind) {
        super(context, onClick);
        this.layoutRes = layoutRes;
        this.elementType = elementType;
        this.onInitialize = onInitialize;
        this.onBind = onBind;
    }

    @Override
    public Collection<Integer> getElementTypes() {
        return Collections.singletonList(elementType);
    }

    @Override
    protected Holder onCreate(ViewGroup parent, int elementType) {
        return new Holder(getLayoutInflater().inflate(layoutRes, parent, false));
    }

    @Override
    protected void onInitialize(Holder holder, int elementType) {
        if (onInitialize != null) onInitialize.invoke(holder, this.elementType);
    }

    @Override
    public void onBind(Page page, Holder holder, Element<T> element) {
        super.onBind(page, holder, element);
        if (onBind != null) onBind.invoke(holder.itemView, holder, element.getData());
    }
}
