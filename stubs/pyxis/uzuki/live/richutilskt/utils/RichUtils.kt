// Stand-in for RichUtilsKt (com.github.WindSekirun:RichUtilsKt, not served by any registry), whose JSON and date
// helpers RxSocialLogin's Yahoo and Foursquare logins call: only the members this app calls.
@file:JvmName("RichUtils")

package pyxis.uzuki.live.richutilskt.utils

import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The object, or null when the text is not one. */
fun String.createJSONObject(): JSONObject? = try {
    JSONObject(this)
} catch (e: JSONException) {
    null
}

/** The string under the key, or [def] when there is none. */
@JvmOverloads
fun JSONObject.getJSONString(name: String, def: String = ""): String = optString(name, def)

/** The number under the key, or [def] when there is none. */
@JvmOverloads
fun JSONObject.getJSONInt(name: String, def: Int = 0): Int = optInt(name, def)

/** The time in the given format. */
fun Long.asDateString(format: String): String = SimpleDateFormat(format, Locale.US).format(Date(this))
