package app.incentives;

import android.view.View;
import android.widget.TextView;

import com.otaliastudios.elements.Presenter;

import io.aida.plato.models.CartItem;

import on.v_2;

import vn.q_2;

import app.collections.j_2;
import app.collections.k_2;

import app.views.ViewIds;

/**
 * Fills one incentive row from a CartItem. It holds no state, so the single instance is shared by
 * every adapter.
 */
final class IncentiveFieldBinder extends k_2 implements q_2 {
    public static final IncentiveFieldBinder INSTANCE = new IncentiveFieldBinder();

    @Override
    public Object c(Object view, Object holder, Object field) {
        bindField((View) view, (Presenter.Holder) holder, (CartItem) field);
        return v_2.a;
    }

    /**
     * The amount field shows the formatted incentive, a space, and the unit symbol. For example,
     * "12.50" with "EUR" gives "12.50 EUR".
     */
    public final void bindField(View view, Presenter.Holder holder, CartItem field) {
        j_2.e(view, "view");
        j_2.e(holder, "holder");
        j_2.e(field, "field");
        ((TextView)holder.itemView.findViewById(ViewIds.tvWorkforceIncentivesTitleFinal)).setText(field.getTitle());
        ((TextView)holder.itemView.findViewById(ViewIds.tvWorkforceIncentivesLabelFinal)).setText(field.getDescription());
        ((TextView)holder.itemView.findViewById(ViewIds.incentiveItemAmountView)).setText(field.getFormattedIncentive() + " " + field.getUnitSymbol());
    }

    IncentiveFieldBinder() {
        super(3);
    }
}
