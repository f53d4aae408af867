/*
 * Reads one gallery image from JSON and ranks it by its position field.
 */
package io.aida.plato.models

import json.JsonHelper
import org.json.JSONObject

class GalleryItem(json: JSONObject) : RankedModel<GalleryItem>(json.toString()) {
    /**
     * Each !! throws when its key is missing, so incomplete JSON makes construction fail.
     */
    val imageUrl: String = JsonHelper.getStringOrNull(json, "image_url")!!
    val width: Int = JsonHelper.getIntOrNull(json, "image_width")!!
    val height: Int = JsonHelper.getIntOrNull(json, "image_height")!!
    val id: String = JsonHelper.getStringOrNull(json, "id")!!
    private val position: Int = JsonHelper.getIntOrNull(json, "position")!!

    val frameName: String
        get() {
            // The result takes the URL from "image_frames/" onward with slashes turned into
            // underscores, so ".../image_frames/a/b.png" gives "image_frames_a_b.png".
            val frameDirIndex = imageUrl.indexOf("image_frames/")
            val currentFrame = imageUrl.substring(frameDirIndex, imageUrl.length)
            return currentFrame.replace('/', '_')
        }

    override fun getRank(): Int =
        position

    val isPlaceholder: Boolean
        get() = id == "-1"
}
