/*
 * Binds one incentive row: invoke casts its three untyped arguments to a view, a list holder and a
 * cart item and passes them to bindField, which fills the title, description and amount text views
 * inside the holder's item view. The shared INSTANCE is passed as a binder when the incentives
 * list is built.
 */
package app.incentives;

import android.view.View;
import android.widget.TextView;

import com.otaliastudios.elements.Presenter;

import io.aida.plato.models.CartItem;

import kotlin.Unit;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.views.ViewIds;

final class IncentiveFieldBinder extends Lambda implements Function3 {
    public static final IncentiveFieldBinder INSTANCE = new IncentiveFieldBinder();

    @Override
    public Object invoke(Object view, Object holder, Object field) {
        bindField((View) view, (Presenter.Holder) holder, (CartItem) field);
        return Unit.INSTANCE;
    }

    /**
     * The amount joins the formatted incentive and the unit symbol with one space, so "120" and
     * "pts" show as "120 pts".
     */
    public final void bindField(View view, Presenter.Holder holder, CartItem field) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(field, "field");
        ((TextView)holder.itemView.findViewById(ViewIds.tvWorkforceIncentivesTitleFinal)).setText(field.getTitle());
        ((TextView)holder.itemView.findViewById(ViewIds.tvWorkforceIncentivesLabelFinal)).setText(field.getDescription());
        ((TextView)holder.itemView.findViewById(ViewIds.incentiveItemAmountView)).setText(field.getFormattedIncentive() + " " + field.getUnitSymbol());
    }

    IncentiveFieldBinder() {
        super(3);
    }
}
