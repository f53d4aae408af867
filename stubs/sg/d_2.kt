// Twilio AudioSwitch (com.twilio:audioswitch, served) under the minified name and members the video call calls:
// f activate, j deactivate, r start (listening to the devices), s stop, m the devices, o the selected one, q select.
package sg

import android.content.Context
import com.twilio.audioswitch.AudioSwitch

class d_2(context: Context, preferredDeviceList: List<Class<out a_2>>) {
    private val audioSwitch = AudioSwitch(context, false, {}, preferredDeviceList.map { a_2.kind(it) })

    fun f() = audioSwitch.activate()

    fun j() = audioSwitch.deactivate()

    fun r(listener: (List<a_2>, a_2?) -> Unit) =
        audioSwitch.start { devices, selected -> listener(devices.map { a_2.of(it) }, selected?.let { a_2.of(it) }) }

    fun s() = audioSwitch.stop()

    fun m(): List<a_2> = audioSwitch.availableAudioDevices.map { a_2.of(it) }

    fun o(): a_2? = audioSwitch.selectedAudioDevice?.let { a_2.of(it) }

    fun q(device: a_2) = audioSwitch.selectDevice(device.device)
}
