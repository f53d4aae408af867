/*
 * Reads the BluetoothDevice extra from an intent and wraps it, or returns null when the extra is
 * absent.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

/**
 * Basic parser that pulls the {@link BluetoothDevice} extra out of a Bluetooth intent.
 */
public final class IntentDeviceParser implements DeviceParser {

    @Override
    public BluetoothDeviceWrapper fromIntent(Intent intent) {
        Intrinsics.checkNotNullParameter((Object) intent, "intent");
        BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");

        if (device != null) {
            // Mask 6 sets bits 2 and 4, so the null arguments are replaced by values read from the
            // device.
            return new BluetoothDeviceWrapperImpl(device, null, null, 6, null);
        } else {
            return null;
        }
    }
}
