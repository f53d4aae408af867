/*
 * Image model ranked by position, default 0; image_url is required.
 */
package io.aida.plato.models

import json.JsonHelper
import org.json.JSONObject

class ImageItem(jsonObject: JSONObject) : RankedModel<ImageItem>(jsonObject.toString()) {

    val imageUrl = JsonHelper.getStringOrNull(jsonObject, "image_url")!!
    private val position = JsonHelper.getIntOr(jsonObject, "position", 0)

    /**
     * For example, ".../images/a/b.png" gives "images_a_b.png"; a URL without "images/" makes
     * substring throw.
     */
    val imageFileName: String
        get() = imageUrl.substring(
            imageUrl.indexOf(
                "images/"
            ), imageUrl.length
        ).replace('/', '_')

    override fun getRank(): Int =
        position
}
