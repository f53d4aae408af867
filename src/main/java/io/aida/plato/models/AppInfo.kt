package io.aida.plato.models

import app.json.Json
import app.util.DateUtils
import app.util.StringUtils
import org.json.JSONObject

/**
 * Each derived name keeps the URL from its folder marker onward and turns every '/' into '_'.
 */
class AppInfo(json: JSONObject) : BaseModel(json.toString()) {
    val appName = Json.INSTANCE.getStringOrNull(json, "app_name")
    val iconUrl = Json.INSTANCE.getStringOrNull(json, "icon_url")
    val shortDescription = Json.INSTANCE.getStringOrNull(json, "short_description")
    val description = Json.INSTANCE.getStringOrNull(json, "description")
    /** The event's header/cover image (store_config "image_url"); null when missing. */
    val imageUrl = Json.INSTANCE.getStringOrNull(json, "image_url")

    val splashGifUrl = Json.INSTANCE.getStringOrNull(json, "splash_gif_url")
    val splashUrl = Json.INSTANCE.getStringOrNull(json, "splash_url")

    /** The image cards show when an item has none (store_config "default_image_url"); null when missing. */
    val defaultImageUrl = Json.INSTANCE.getStringOrNull(json, "default_image_url")

    /**
     * A missing "start_time" leaves this null. It is parsed only when present.
     */
    var startTime: org.threeten.bp.ZonedDateTime? = Json.INSTANCE.getStringOrNull(json, "start_time")?.let{DateUtils.parseZonedDateTime(it)}

    /** startTime under the name the event home reads it by. */
    val startDate: org.threeten.bp.ZonedDateTime? get() = startTime

    val hasSplashGif : Boolean get() = StringUtils.isNotEmpty(splashGifUrl)
    val hasSplashUrl : Boolean get() = StringUtils.isNotEmpty(splashUrl)

    /**
     * Check hasSplashGif first, because a null URL throws here. A URL without "gifs/" makes
     * indexOf return -1, and substring then throws. For example, ".../gifs/a/b.gif" gives
     * "gifs_a_b.gif".
     */
    val gifName: String
        get() = splashGifUrl!!.substring(splashGifUrl.indexOf("gifs/"),splashGifUrl.length).replace('/','_')

    /**
     * A null URL yields "". A URL lacking "splashes/" throws, just as in gifName. For example,
     * ".../splashes/s1.png" gives "splashes_s1.png".
     */
    val splashName: String
        get() = splashUrl?.substring(splashUrl.indexOf("splashes/"),splashUrl.length)?.replace('/','_') ?: ""
}
