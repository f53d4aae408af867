// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry), under the name the Foursquare login imports:
// its JSON and date helpers.
package util

import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The object, or null when the text is not one. */
fun String.parseObject(): JSONObject? = try {
    JSONObject(this)
} catch (e: JSONException) {
    null
}

/** The string under the key, or "" when there is none. */
fun JSONObject.getStringOr(key: String, default: String = ""): String = optString(key, default)

/** The number under the key, or 0 when there is none. */
fun JSONObject.getIntOr(key: String, default: Int = 0): Int = optInt(key, default)

/** Whether the text is null or empty. */
fun CharSequence?.isEmpty(): Boolean = this == null || this.length == 0

fun formatDate(millis: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.US).format(Date(millis))
