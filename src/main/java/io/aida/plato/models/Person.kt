/*
 * Wraps a person JSON object and exposes fields of the nested company, built from an empty object
 * when "company" is absent, plus a rank from position, default 0. Filtering is a case-insensitive
 * substring test on the company name in the default locale, and an empty filter matches everyone.
 */
package io.aida.plato.models

import json.JsonHelper
import app.util.StringUtils
import org.json.JSONObject

class Person(jsonObject: JSONObject) : RankedModel<Person>(jsonObject.toString()),
    StringPredicate {

    //the identity is read but not kept
    init {
        JsonHelper.getStringOrNull(jsonObject, "identity")
    }

    private val company = Company(JsonHelper.getObjectOr(jsonObject, "company", JSONObject()))
    private val position = JsonHelper.getIntOr(jsonObject, "position", 0)

    val companyTitle: String
        get() = company.about

    override fun getRank(): Int =
        position

    val companyContact: TagList2
        get() = company.cover

    /**
     * Reads the company's email field.
     */
    val companyWebsite: String
        get() = company.email

    val companyPhone: String?
        get() = company.logoUrl

    val companyName: String
        get() = company.name

    val companyMedia: String
        get() = company.phone

    val companyTag: String
        get() = company.website

    override fun matches(filter: String): Boolean {
        return StringUtils.isEmpty(filter) || companyName.lowercase(java.util.Locale.getDefault()).contains(filter.lowercase(java.util.Locale.getDefault()))
    }
}
