/*
 * One filter rule read from JSON: a field name, an operator and a value. Names prefixed
 * "additional_fields." address custom fields.
 */
package io.aida.plato.models

import app.json.JsonHelper
import org.json.JSONObject

class FieldFilter(json: JSONObject) : BaseModel(json.toString()) {
    val fieldName: String?
    private val definition: String?
    val value: String

    init {
        this.fieldName = JsonHelper.getStringOrNull(json, "field_name")
        this.definition = JsonHelper.getStringOrNull(json, "operator")
        this.value = JsonHelper.getStringOr(json, "value", "")
    }


    val isAdditionalField: Boolean
        get() = this.fieldName!!.startsWith("additional_fields.")

    /**
     * Removes the 18-character "additional_fields." prefix, so "additional_fields.size" becomes
     * "size"; fieldName must be non-null.
     */
    val additionalFieldName: String
        get() = this.fieldName!!.substring(18)
}
