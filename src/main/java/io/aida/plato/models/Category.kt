/*
 * Category read from JSON with id and name required, filtered by a substring of its name and
 * ordered by the first letter of its name.
 */
package io.aida.plato.models

import app.json.JsonHelper
import app.util.StringUtils
import org.json.JSONObject
import java.util.Locale

class Category(json: JSONObject) : BaseModel(json.toString()), Comparable<Category>, StringPredicate {
    val id: String
    val name: String?
    val imageUrl: String?

    init {
        this.id = JsonHelper.getStringOrNull(json, "id")!!
        this.name = JsonHelper.getStringOrNull(json, "name")!!
        this.imageUrl = JsonHelper.getStringOrNull(json, "image_url")
    }

    /**
     * An empty filter matches every category; otherwise the name is tested for the substring,
     * ignoring case.
     */
    override fun matches(filter: String): Boolean {
        return StringUtils.isEmpty(filter) || name!!.lowercase(Locale.getDefault())
            .contains(
                filter.lowercase(Locale.getDefault())
            )
    }

    /**
     * Compares only the upper-cased first letter, so "Apple" and "Avocado" compare equal. The name
     * must be non-empty for the first-character read.
     */
    override fun compareTo(another: Category): Int {
        val myFirstLetter = name!!.uppercase(Locale.getDefault())[0]
        val otherFirstLetter = another.name!!.uppercase(Locale.getDefault())[0]

        if (myFirstLetter == otherFirstLetter) {
            return 0
        } else if (myFirstLetter < otherFirstLetter) {
            return -1
        }
        return 1
    }
}
