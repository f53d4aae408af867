/*
 * Fills one hashtag suggestion row by writing the suggestion's primary text into the row's hashtag
 * TextView. Its single shared INSTANCE is passed to ItemBinding in NewPostActivity as the row
 * binder, and invoke only casts the three untyped arguments and forwards them to bind.
 */
package io.aida.plato.activities.posts;
import views.ViewIds;

import android.view.View;
import android.widget.TextView;

import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;
import com.otaliastudios.elements.Presenter;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

final class HashtagItemBinder extends Lambda implements Function3 {
    public static final HashtagItemBinder INSTANCE = new HashtagItemBinder();

    @Override
    public Object invoke(Object o, Object o2, Object o3) {
        bind((View) o, (Presenter.Holder) o2, (Suggestible) o3);
        return Unit.INSTANCE;
    }

    public void bind(View view, Presenter.Holder viewHolder, Suggestible suggestible) {
        ((TextView) viewHolder.itemView.findViewById(ViewIds.hashtag)).setText(suggestible.getSuggestiblePrimaryText());
    }

    HashtagItemBinder() {
        // Arity 3 tells the Kotlin Lambda base class that invoke takes three arguments.
        super(3);
    }
}
