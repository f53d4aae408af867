/*
 * Shows a two-button login prompt whose title, message and button texts come from a StringResolver
 * built for the given level. The positive button runs the confirm listener. If no confirm listener
 * was given, it posts a LevelEvent carrying the level on the default EventBus, so any subscriber
 * can take over. The negative button only runs the cancel listener, if there is one. The singleton
 * keeps no state, so each call builds and shows a new dialog.
 */
package app.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.util.OnCompleteListener;

import kotlin.Unit;

import de.greenrobot.event.EventBus;

import app.ui.base.StringResolver;

import kotlin.jvm.internal.Intrinsics;

public final class LoginAlert {

    public static final LoginAlert INSTANCE = new LoginAlert();

    private LoginAlert() {}

    public final void showLoginAlert(Context context, final app.config.OrganisationLevel level, final OnCompleteListener onConfirm, final OnCompleteListener onCancel) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        // The localiser is captured for this call's texts; both listeners are captured as final so
        // the click handlers can use them later.
        final StringResolver localiser = new StringResolver(context, level);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(localiser.getString("login.alert.message")).setTitle(localiser.getString("login.labels.login"));
        builder.setPositiveButton(localiser.getString("login.alert.btn"), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                onLoginConfirmed(onConfirm, level, dialog, which);
            }
        });
        builder.setNegativeButton(localiser.getString("login.alert.cancel"), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                onLoginCancelled(onCancel, dialog, which);
            }
        });
        Dialog dialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "builder.create()");
        dialog.show();
    }

    // Without a confirm listener, the login request is posted as an event
    private static final void onLoginConfirmed(OnCompleteListener onConfirm, app.config.OrganisationLevel level, DialogInterface dialogInterface, int which) {
        // unit stays null exactly when onConfirm is null, and that null selects the EventBus
        // fallback below.
        Intrinsics.checkNotNullParameter(level, "$level");
        Unit unit = null;
        if (onConfirm != null) {
            onConfirm.onComplete();
            unit = Unit.INSTANCE;
        }
        if (unit == null) {
            EventBus.getDefault().post(new LevelEvent(level));
        }
    }
    /**
     * With a null onCancel the click only lets the AlertDialog dismiss itself, as it does after
     * any button click.
     */
    private static final void onLoginCancelled(OnCompleteListener onCancel, DialogInterface dialogInterface, int which) {
        if (onCancel != null) {
            onCancel.onComplete();
        }
    }

}
