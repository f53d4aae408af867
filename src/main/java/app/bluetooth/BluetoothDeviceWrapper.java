package app.bluetooth;

/**
 * Name and device class of a Bluetooth device.
 */
public interface BluetoothDeviceWrapper {

    /**
     * Boxed so that a missing device class can be null.
     */
    Integer getDeviceClass();

    String getName();
}
