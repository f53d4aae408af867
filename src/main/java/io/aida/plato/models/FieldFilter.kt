package io.aida.plato.models

import app.json.Json
import org.json.JSONObject

class FieldFilter(json: JSONObject) : BaseModel(json.toString()) {
    val fieldName: String?
    private val definition: String?
    val value: String

    init {
        this.fieldName = Json.INSTANCE.getStringOrNull(json, "field_name")
        this.definition = Json.INSTANCE.getStringOrNull(json, "operator")
        this.value = Json.INSTANCE.getStringOr(json, "value", "")
    }


    val isAdditionalField: Boolean
        get() = this.fieldName!!.startsWith("additional_fields.")

    /**
     * 18 is the length of "additional_fields.", so "additional_fields.age" gives "age". Only
     * meaningful when isAdditionalField is true.
     */
    val additionalFieldName: String
        get() = this.fieldName!!.substring(18)
}
