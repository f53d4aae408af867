/*
 * Immutable value holder that pairs a BluetoothDevice with a display name and an optional device
 * class, and exposes the name and class through BluetoothDeviceWrapper. The constructor that takes
 * a mask can fill the name and class from the device itself. equals, hashCode and toString cover
 * all three fields, including the device, which the interface does not expose.
 */
package app.bluetooth;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Default implementation backed by the real {@link BluetoothDevice} APIs.
 */
public final class BluetoothDeviceWrapperImpl implements BluetoothDeviceWrapper {

    public BluetoothDeviceWrapperImpl(BluetoothDevice device, String name, Integer deviceClass) {
        super();
        // Device and name must be non-null; deviceClass may be null.
        Intrinsics.checkNotNullParameter((Object) device, "device");
        Intrinsics.checkNotNullParameter((Object) name, "name");
        this.device = device;
        this.name = name;
        this.deviceClass = deviceClass;
    }



    private final BluetoothDevice device;

    private final String name;

    private final Integer deviceClass;

    @Override
    public final Integer getDeviceClass() {
        return this.deviceClass;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    // Bit 2 of the mask takes the name from the device, bit 4 its device class.
    public BluetoothDeviceWrapperImpl(BluetoothDevice device, String name, Integer deviceClass, int mask, DefaultConstructorMarker marker) {
        if ((mask & 2) != 0) {
            String deviceName = device.getName();
            // A device that reports no name gets "Bluetooth", so the name is never null after this
            // step.
            name = deviceName != null ? deviceName : "Bluetooth";
        }

        Integer resolvedClass = null;
        if ((mask & 4) != 0) {
            BluetoothClass bluetoothClass = device.getBluetoothClass();
            if (bluetoothClass != null) {
                resolvedClass = bluetoothClass.getDeviceClass();
            }

            // With bit 4 set, a device without a BluetoothClass ends with a null class, overriding
            // whatever value was passed in.
            deviceClass = resolvedClass;
        }

        Intrinsics.checkNotNullParameter((Object) device, "device");
        Intrinsics.checkNotNullParameter((Object) name, "name");
        this.device = device;
        this.name = name;
        this.deviceClass = deviceClass;
    }

    @Override
    public boolean equals(Object o) {
        // The same instance returns true at once; otherwise all three fields are compared with
        // null-safe equality.
        if (this != o) {
            if (o instanceof BluetoothDeviceWrapperImpl) {
                BluetoothDeviceWrapperImpl other = (BluetoothDeviceWrapperImpl) o;
                if (Intrinsics.areEqual(this.device, other.device) && Intrinsics.areEqual(this.getName(), other.getName()) && Intrinsics.areEqual(this.getDeviceClass(), other.getDeviceClass())) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }




    @Override
    public int hashCode() {
        BluetoothDevice device = this.device;
        int deviceHash = device != null ? device.hashCode() : 0;
        String name = this.getName();
        int nameHash = name != null ? name.hashCode() : 0;
        Object deviceClass = this.getDeviceClass();
        // Standard 31-based combination: deviceHash 1, nameHash 2 and a null class give
        // (1*31+2)*31+0 = 1023.
        return (deviceClass == null ? 0 : deviceClass.hashCode()) + ((deviceHash * 31 + nameHash) * 31);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("BluetoothDeviceWrapperImpl(device=");
        builder.append(this.device);
        builder.append(", name=");
        builder.append(this.getName());
        builder.append(", deviceClass=");
        builder.append(this.getDeviceClass());
        builder.append(")");
        return builder.toString();
    }
}
