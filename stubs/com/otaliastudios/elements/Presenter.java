// Stand-in for Elements (com.otaliastudios:elements, not served by any registry): only the members this app calls.
package com.otaliastudios.elements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/** Creates and binds the views of the elements whose type it declares. */
public abstract class Presenter<T> {
    private final Context context;
    protected Function3<? super Page, ? super Holder, ? super Element<T>, Unit> onElementClick;

    public Presenter(Context context) {
        this(context, null);
    }

    public Presenter(Context context, Function3<? super Page, ? super Holder, ? super Element<T>, Unit> onElementClick) {
        this.context = context;
        this.onElementClick = onElementClick;
    }

    protected Context getContext() {
        return context;
    }

    protected LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(context);
    }

    public void setOnElementClickListener(Function3<? super Page, ? super Holder, ? super Element<T>, Unit> listener) {
        onElementClick = listener;
    }

    /** The element types this presenter lays out. */
    public abstract Collection<Integer> getElementTypes();

    protected abstract Holder onCreate(ViewGroup parent, int elementType);

    /** Called once per holder, right after it is created. */
    protected void onInitialize(Holder holder, int elementType) {
    }

    final Holder createHolder(ViewGroup parent, int elementType) {
        Holder holder = onCreate(parent, elementType);
        onInitialize(holder, elementType);
        return holder;
    }

    /** Binds the element; a tap on the item view calls the click listener. */
    public void onBind(final Page page, final Holder holder, final Element<T> element) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onElementClick != null) onElementClick.invoke(page, holder, element);
            }
        });
    }

    /** A RecyclerView holder that keeps values under keys (set, get). */
    public static class Holder extends RecyclerView.ViewHolder {
        private final java.util.Map<String, Object> values = new java.util.HashMap<>();

        public Holder(View view) {
            super(view);
        }

        /** Keeps a value on the holder under a key. */
        public void set(String key, Object value) {
            values.put(key, value);
        }

        /** The value kept under the key, or null. */
        @SuppressWarnings("unchecked")
        public <K> K get(String key) {
            return (K) values.get(key);
        }

        /** The element type of the holder's item (its view type). */
        public int getElementType() {
            return getItemViewType();
        }
    }

}
