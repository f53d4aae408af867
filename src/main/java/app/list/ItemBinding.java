package app.list;

import android.content.Context;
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
 * A presenter of one layout for one element type: the holder binder runs once per new holder (with the element
 * type), the click binder on a tap of the item, and the item binder on every bind (view, holder, data).
 */
public class ItemBinding<T> extends Presenter<T> {
    private final int layoutRes;
    private final int elementType;
    private final Function2<? super Presenter.Holder, ? super Integer, Unit> holderBinder;
    private final Function3<? super android.view.View, ? super Presenter.Holder, ? super T, Unit> itemBinder;

    public ItemBinding(Context context, int layoutRes, int elementType,
                       Function2<? super Presenter.Holder, ? super Integer, Unit> holderBinder,
                       Function3<? super Page, ? super Presenter.Holder, ? super Element<T>, Unit> clickBinder,
                       Function3<? super android.view.View, ? super Presenter.Holder, ? super T, Unit> itemBinder) {
        super(context, clickBinder);
        this.layoutRes = layoutRes;
        this.elementType = elementType;
        this.holderBinder = holderBinder;
        this.itemBinder = itemBinder;
    }

    @Override
    public Collection<Integer> getElementTypes() {
        return Collections.singletonList(elementType);
    }

    @Override
    protected Presenter.Holder onCreate(ViewGroup parent, int elementType) {
        return new Presenter.Holder(getLayoutInflater().inflate(layoutRes, parent, false));
    }

    @Override
    protected void onInitialize(Presenter.Holder holder, int elementType) {
        if (holderBinder != null) holderBinder.invoke(holder, this.elementType);
    }

    @Override
    public void onBind(Page page, Presenter.Holder holder, Element<T> element) {
        super.onBind(page, holder, element);
        if (itemBinder != null) itemBinder.invoke(holder.itemView, holder, element.getData());
    }
}
