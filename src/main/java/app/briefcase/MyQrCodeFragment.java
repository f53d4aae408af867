/*
 * Shows a QR code for the current user's first ticket once the layout is ready. showQrCode reads
 * the current user, takes the first ticket entry as a verification code, renders its code to a
 * bitmap with QRGen and puts it in the qrCode image view. When the user has no tickets, the image
 * view is left unchanged.
 */
package app.briefcase;
import zl.ViewIds;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import net.glxn.qrgen.android.QRCode;

import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.models.LocationList;
import io.aida.plato.models.User2;
import io.aida.plato.models.VerificationCode;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;

import kotlin.jvm.internal.Intrinsics;

import app.config.OrganisationLevel;

public final class MyQrCodeFragment extends BaseStarterFragment {
    @Override
    protected int contentLayoutId() {
        return R.layout.my_qr_code;
    }

    protected final void showQrCode() {
        // checkNotNull throws if there is no current user.
        User2 user = this.getUserService().currentUser();
        Intrinsics.checkNotNull(user);

        LocationList tickets = user.getTickets();

        if (tickets.size() > 0) {
            // The first list element is cast to VerificationCode, so the tickets list must hold
            // that type.
            Object o = ((Object) tickets.get(0));
            Bitmap b = QRCode.from(
                    ((VerificationCode) o).getCode())
                    .bitmap();
            // getView can be null, so the lookup is guarded. A missing view or qrCode view then
            // fails at checkNotNull rather than at the cast.
            View view = getView();
            view = (view == null ? null :
                    view.findViewById(ViewIds.qrCode));
            Intrinsics.checkNotNull(view);
            ((AspectImageView) view).setImageBitmap(b);
        }

    }

    @Override
    public void bindViews() {
    }

    @Override
    public void initViews() {
    }

    @Override
    public void applyTheme() {
        ThemeHelper themer = this.getThemer();
        View view = this.requireView();
        themer.applyCardGradient(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrganisationLevel level = this.getLevel();
        Activity activity = this.requireActivity();
        level.openCache(activity);
    }

    @Override
    protected void onLayoutReady() {
        this.showQrCode();
        this.showTooltipIfNeeded();
    }

    public void onFragmentVisible() {
    }
}
