/*
 * Shows a two-button alert and reports the answer through a ResultCallback<Boolean>. OK calls
 * onSuccess(true) and Cancel calls onError(null), so a refusal arrives as an error rather than as
 * false. The button labels are looked up through StringResolver for the given level.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.config.OrganisationLevel;
import app.feature.ResultCallback;
import app.ui.base.StringResolver;

public class ConfirmDialogs {
    public static void showConfirmDialog(final Context ctx, OrganisationLevel level, String title, String description, final ResultCallback<Boolean> callback) {
        final StringResolver rs = new StringResolver(ctx, level);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(description).setTitle(title);

        builder.setPositiveButton(rs.getString("global.labels.ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onSuccess(true);
            }
        });

        builder.setNegativeButton(rs.getString("global.labels.cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onError(null);
            }
        });

        AlertDialog alertDialog = builder.create();
        // No cancel listener is set, so closing the dialog with back or an outside touch calls
        // neither callback method.
        alertDialog.show();
    }
}
