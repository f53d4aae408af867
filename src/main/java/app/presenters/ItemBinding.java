package app.presenters;

import android.content.Context;
import android.view.View;

import com.otaliastudios.elements.Element;
import com.otaliastudios.elements.Page;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/** The Elements presenter of one layout (presenters.ItemBinding) under the name the pictionary's game screen imports it by. */
public class ItemBinding<T> extends presenters.ItemBinding<T> {
    public ItemBinding(Context context, int layoutRes, int elementType, Function2<? super Holder, ? super Integer, Unit> onInitialize,
                       Function3<? super Page, ? super Holder, ? super Element<T>, Unit> onClick, Function3<? super View, ? super Holder, ? super T, Unit> onBind) {
        super(context, layoutRes, elementType, onInitialize, onClick, onBind);
    }
}
