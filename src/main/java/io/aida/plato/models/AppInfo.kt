package io.aida.plato.models

import app.json.JsonHelper.getStringOrNull
import app.util.DateUtils
import app.util.StringUtil
import org.json.JSONObject

/**
 * Each derived name keeps the URL from its folder marker onward and turns every '/' into '_'.
 */
class AppInfo(json: JSONObject) : BaseModel(json.toString()) {
    val appName = getStringOrNull(json, "app_name")
    val iconUrl = getStringOrNull(json, "icon_url")
    val shortDescription = getStringOrNull(json, "short_description")
    val description = getStringOrNull(json, "description")

    val splashGifUrl = getStringOrNull(json, "splash_gif_url")
    val splashUrl = getStringOrNull(json, "splash_url")

    /**
     * A missing "start_time" leaves this null. It is parsed only when present.
     */
    var startTime: gp.t_2? = getStringOrNull(json, "start_time")?.let{DateUtils.parseZonedDateTime(it)}

    val hasSplashGif : Boolean get() = StringUtil.isNotNullOrEmpty(splashGifUrl)
    val hasSplashUrl : Boolean get() = StringUtil.isNotNullOrEmpty(splashUrl)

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
