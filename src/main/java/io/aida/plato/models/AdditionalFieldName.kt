/*
 * Wraps a JSON object's field_name and tells whether it carries the additional_fields. prefix,
 * also giving the name with that prefix removed.
 */
package io.aida.plato.models

import json.JsonHelper
import org.json.JSONObject

class AdditionalFieldName(jsonObject: JSONObject) : JsonModel(jsonObject.toString()) {

    val fieldName: String?

    init {
        this.fieldName = JsonHelper.getStringOrNull(jsonObject, "field_name")
    }

    // Field name without the "additional_fields." prefix
    val shortName: String
        get() = fieldName!!.substring(18)

    val isAdditionalField: Boolean
        get() = fieldName!!.startsWith(
                "additional_fields.")


}
