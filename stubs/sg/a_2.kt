// Twilio AudioSwitch's AudioDevice (com.twilio:audioswitch, served) under the minified names the video call calls:
// a_2 is a device (a() its name); a_3, d_2, c_2, b_2 name the bluetooth headset, wired headset, earpiece and speaker.
package sg

import com.twilio.audioswitch.AudioDevice

open class a_2(val device: AudioDevice) {
    class a_3(device: AudioDevice) : a_2(device)
    class d_2(device: AudioDevice) : a_2(device)
    class c_2(device: AudioDevice) : a_2(device)
    class b_2(device: AudioDevice) : a_2(device)

    fun a(): String = device.name

    override fun equals(other: Any?): Boolean = other is a_2 && other.device == device

    override fun hashCode(): Int = device.hashCode()

    companion object {
        private val kinds = listOf(
            a_3::class.java to AudioDevice.BluetoothHeadset::class.java,
            d_2::class.java to AudioDevice.WiredHeadset::class.java,
            c_2::class.java to AudioDevice.Earpiece::class.java,
            b_2::class.java to AudioDevice.Speakerphone::class.java)

        fun kind(type: Class<out a_2>): Class<out AudioDevice> = kinds.first { it.first == type }.second

        fun of(device: AudioDevice): a_2 = when (device) {
            is AudioDevice.BluetoothHeadset -> a_3(device)
            is AudioDevice.WiredHeadset -> d_2(device)
            is AudioDevice.Earpiece -> c_2(device)
            is AudioDevice.Speakerphone -> b_2(device)
        }
    }
}
