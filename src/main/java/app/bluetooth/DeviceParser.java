package app.bluetooth;

import android.content.Intent;

/**
 * Translates Bluetooth intents into device wrappers.
 */
public interface DeviceParser {
    /**
     * Implementations may return null. IntentDeviceParser does so when the intent has no device
     * extra.
     */
    BluetoothDeviceWrapper fromIntent(Intent intent);
}
