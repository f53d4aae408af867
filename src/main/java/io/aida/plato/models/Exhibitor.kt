/*
 * Wraps an exhibitor JSON object and reads every field once, at construction. Most fields fall
 * back to an empty string or an empty list, but id and identity are required. Company data sits in
 * a nested Company built from the "company" object, or from an empty object when that key is
 * absent. The company* and event-home properties only read from that Company or from the
 * call-to-action fields. Sorting looks only at the first letter of the company name. Filtering is
 * a case-insensitive substring test on that name.
 */
package io.aida.plato.models

import json.JsonHelper
import app.util.StringUtils
import app.collection.CollectionUtil
import app.collection.Mapper
import app.collection.Reducer
import org.json.JSONObject

class Exhibitor(jsonObject: JSONObject) : JsonModel(jsonObject.toString()), Comparable<Exhibitor>,
    StringPredicate {
    /**
     * The !! makes construction throw NullPointerException when the helper yields null for id or
     * identity.
     */
    private val exhibitorId = JsonHelper.getStringOrNull(jsonObject, "id")!!
    val identity = JsonHelper.getStringOrNull(jsonObject, "identity")!!
    val hall = JsonHelper.getStringOrNull(jsonObject, "hall")
    val stall = JsonHelper.getStringOrNull(jsonObject, "stall")
    val ctaText = JsonHelper.getStringOr(jsonObject, "cta_text", "")
    val ctaLink = JsonHelper.getStringOr(jsonObject, "cta_link", "")

    val users = UserList(JsonHelper.getArrayOrEmpty(jsonObject, "users"))
    val contactName = JsonHelper.getStringOr(jsonObject, "contact_name", "")
    val gallery =
        GalleryItemList(JsonHelper.getArrayOrEmpty(jsonObject, "gallery_items"))

    val documents = EntryList2(JsonHelper.getArrayOrEmpty(jsonObject, "documents"))
    private val company = Company(JsonHelper.getObjectOr(jsonObject, "company", JSONObject()))
    private val categories =
        CategoryList4(JsonHelper.getArrayOrEmpty(jsonObject, "categories"))

    val id: String
        get() = exhibitorId

    /**
     * CategoryReducer joins the titles with ", " starting from "". For example, titles Food then
     * Tech give "Food" and then "Food, Tech", and no categories give "". A null title throws in
     * TitleExtractor.
     */
    val categoriesText: String
        get() = CollectionUtil.reduce(CollectionUtil.map(categories,
            TitleExtractor()
        ), CategoryReducer(), "")

    /**
     * Each company* getter reads the Company field named in its body, and that field's name can
     * differ from the property's: companyTitle returns about, and companyAddress returns phone.
     */
    val companyTitle: String
        get() = company.about

    val companyDescription: String
        get() = company.address

    val companyLocation: Album
        get() = company.productGallery

    val companyContact: TagList2?
        get() = company.cover

    val companyWebsite: String
        get() = company.coverVideoUrl

    val companyMedia: EntryList2
        get() = company.documents

    val companyEmail: String
        get() = company.email

    val companyPhone: String?
        get() = company.logoUrl

    val companyName: String
        get() = company.name

    val companyAddress: String
        get() = company.phone

    val companyTag: String
        get() = company.website

    /**
     * True only when both the link and the text have non-blank content; hasWebsite returns this
     * same value.
     */
    val hasCta: Boolean
        get() = ctaLink.isNotBlank() && ctaText.isNotBlank()

    // The event-home exhibitor detail's names: the company's name and logo, the call to action as its website button,
    // the exhibitor's own gallery.
    val name: String
        get() = companyName

    val logoUrl: String?
        get() = company.logoUrl

    fun hasWebsite(): Boolean = hasCta

    val websiteLabel: String
        get() = ctaText

    val websiteUrl: String
        get() = ctaLink

    val galleryItems: GalleryItemList
        get() = gallery

    private class TitleExtractor : Mapper<TitledItem, String>() {
        override fun map(input: TitledItem): String {
            return input.title!!
        }
    }

    private class CategoryReducer : Reducer<String, String>() {
        override fun reduce(input: String, reduced: String): String {
            return if (!StringUtils.isEmpty(reduced)) "$reduced, $input" else input
        }
    }

    /**
     * Both sides are lowercased in the default locale. For example, the filter "CON" matches "Acme
     * Construction", and an empty filter matches every exhibitor.
     */
    override fun matches(filter: String): Boolean {
        return StringUtils.isEmpty(filter) || companyName.lowercase(java.util.Locale.getDefault()).contains(filter.lowercase(java.util.Locale.getDefault()))
    }

    /**
     * Only the first uppercased character counts, so "apex" and "Acme" compare as 0. An empty
     * company name makes [0] throw.
     */
    override fun compareTo(other: Exhibitor): Int {
        val char1 = companyName.uppercase(java.util.Locale.getDefault())[0]
        val char2 = other.companyName.uppercase(java.util.Locale.getDefault())[0]
        return if (char1 == char2) 0 else if (char1 < char2) -1 else 1
    }
}
