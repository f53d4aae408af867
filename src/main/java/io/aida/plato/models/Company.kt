/*
 * Builds a company record from JSON, with empty-string defaults for text fields and empty lists
 * for nested arrays, and wraps its gallery_items in a product Album. Construction adds the company
 * to the companies of every user it lists, so building a Company changes those user objects.
 * Companies can be filtered by name and sorted by the first letter of their name.
 */
package io.aida.plato.models

import json.JsonHelper
import app.json.JsonObjectBuilder
import app.util.StringUtils
import org.json.JSONObject
import java.util.UUID

class Company(jsonObject: JSONObject) : JsonModel(jsonObject.toString()), Comparable<Company>,
    StringPredicate {

    val name: String = JsonHelper.getStringOr(jsonObject, "name", "")
    val about: String = JsonHelper.getStringOr(jsonObject, "about", "")
    val phone: String = JsonHelper.getStringOr(jsonObject, "phone", "")
    val email: String = JsonHelper.getStringOr(jsonObject, "email", "")
    private val objectId: String? = JsonHelper.getStringOrNull(jsonObject, "id")
    val website: String = JsonHelper.getStringOr(jsonObject, "web", "")
    val coverVideoUrl: String = JsonHelper.getStringOr(jsonObject, "cover_video_url", "")
    val address: String = JsonHelper.getStringOr(jsonObject, "address", "")
    private val latitude: Double? = JsonHelper.getDoubleOrNull(jsonObject, "lat")
    private val longitude: Double? = JsonHelper.getDoubleOrNull(jsonObject, "lng")
    private val rating: Double = JsonHelper.getDoubleOr(jsonObject, "rating", 0.0)
    private val ratingCount: Int = JsonHelper.getIntOr(jsonObject, "rating_count", 0)
    val productGallery: Album
    val documents: EntryList2 = EntryList2(JsonHelper.getArrayOrEmpty(jsonObject,
            "documents"))
    private val categories: CategoryList5 = CategoryList5(JsonHelper.getArrayOrEmpty(jsonObject,
            "categories"))
    val logoUrl: String? = JsonHelper.getStringOrNull(jsonObject, "logo_url")
    val users: UserList = UserList(JsonHelper.getArrayOrEmpty(jsonObject, "users"))
    val cover: TagList2 = TagList2(JsonHelper.getArrayOrEmpty(jsonObject, "cover"))

    init {
        // The album gets a new random id on every construction, so two Company objects built from
        // the same JSON hold albums with different ids.
        val galleryJson = JsonObjectBuilder()
                .putString("id", UUID.randomUUID().toString())
                .putString("title", "products")
                .putArray("gallery_items",
                        JsonHelper.getArrayOrEmpty(jsonObject, "gallery_items"))
                .build()
        this.productGallery = Album(galleryJson)
        // users is initialized before this block because property initializers and init blocks run
        // in declaration order.
        for (user in users) {
            user.companies.add(this)
        }
    }

    /**
     * An empty filter matches every company; otherwise this is a case-insensitive substring test
     * on the name in the default locale, so "ac" matches "Acme".
     */
    override fun matches(filter: String): Boolean {
        return StringUtils.isEmpty(filter) ||
            this.name.lowercase(java.util.Locale.getDefault()).contains(filter.lowercase(java.util.Locale.getDefault()))
    }

    /**
     * Only the upper-cased first letters are compared, so "apple" and "Avocado" compare as 0 and
     * keep no order between them; an empty name throws at the [0] index.
     */
    override fun compareTo(another: Company): Int {
        return if (name.uppercase(java.util.Locale.getDefault())[0]
            == another.name.uppercase(java.util.Locale.getDefault())[0]) {
            0 // equal, no sorting needed
        } else if (name.uppercase(java.util.Locale.getDefault())[0]
            < another.name.uppercase(java.util.Locale.getDefault())[0]) {
            -1 // current is smaller. Sort correctly
        } else {
            1 // another company has smaller alpha position
        }
    }
}
