/*
 * Gets one location fix, or shows a dialog that sends the user to the matching system settings
 * screen. checkLocationAndProceed first requires fine or coarse location permission, then requires
 * location services to be on. Only then does it start a single SmartLocation fix with navigation
 * parameters that reports to the given listener. Both dialogs are non-cancelable, so back and
 * outside touches do nothing; OK opens settings and Cancel closes the dialog.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import app.ui.base.StringResolver;
import androidx.core.content.ContextCompat;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationParams;

public class LocationDialogs {
    public static void checkLocationAndProceed(Context ctx, StringResolver sr, OnLocationUpdatedListener callback) {
        boolean permission1 = (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        boolean permission2 = (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        // Either permission is enough. The permission dialog appears, and the fix is skipped, only
        // when both are missing.
        if (!permission1 && !permission2) {
            // When either dialog is shown, this method never calls the listener; the caller has to
            // call again after the user returns.
            showGrantPermissionDialog(ctx, sr);
            return;
        }

        // Checked after the permission, so the location-services prompt only appears once access
        // has been granted.
        boolean isGpsEnabled = SmartLocation.with(ctx).location().state().locationServicesEnabled();
        if (!isGpsEnabled) {
            showEnableGpsDialog(ctx, sr);
            return;
        }

        // oneFix requests a single update, delivered to the callback.
        SmartLocation.with(ctx).location().config(LocationParams.NAVIGATION).oneFix().start(callback);
    }

    public static void showEnableGpsDialog(final Context ctx, StringResolver sr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(sr.getString("global.message.enable_gps")).setCancelable(false).setPositiveButton(sr.getString("global.labels.ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location-source settings. Nothing here resumes the fix when the
                // user comes back.
                Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                ctx.startActivity(callGPSSettingIntent);
            }
        });

        builder.setNegativeButton(sr.getString("global.labels.cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // setCancelable(false) blocks only back and outside touches. The button closes the
                // dialog directly and calls nothing else.
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    public static void showGrantPermissionDialog(final Context ctx, StringResolver sr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(sr.getString("global.message.give_location_permission")).setCancelable(false).setPositiveButton(sr.getString("global.labels.ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package URI points the app-details screen at this app, where the permission
                // can be granted by hand.
                Uri uri = Uri.fromParts("package", ctx.getPackageName(), null);
                intent.setData(uri);
                ctx.startActivity(intent);
            }
        });

        builder.setNegativeButton(sr.getString("global.labels.cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }
}
