/*
 * Describes one field of a job form, read from JSON: its numeric data type, mandatory and
 * visibility flags, options, a numeric range, the states and transitions it belongs to, and any
 * field it depends on. formatValue turns a stored raw value into display text by mapping option
 * ids to option names according to the data type. Only the first entry of dependencies is used,
 * and keys built from ids carry the additional_fields. prefix.
 */
package io.aida.plato.models

import json.JsonHelper
import app.util.StringUtils
import org.json.JSONObject

class JobField(json: JSONObject) : JsonModel(json.toString()) {

    /**
     * id is required and construction throws without it; every other key falls back to the default
     * shown, and both visibility flags default to true.
     */
    val id: String = JsonHelper.getStringOrNull(json, "id")!!
    private val fieldName: String = JsonHelper.getStringOr(json, "name", "")
    val position: Int = JsonHelper.getIntOr(json, "position", 0)
    val dataType: Int = JsonHelper.getIntOr(json, "data_type", 0)
    private val mandatory: Boolean = JsonHelper.getBooleanOr(json, "mandatory", false)
    private val visibleToWorker: Boolean = JsonHelper.getBooleanOr(json, "visible_to_worker", true)
    private val visibleToCustomer: Boolean = JsonHelper.getBooleanOr(json, "visible_to_customer", true)
    private val jobTransitions: StateTransitionList = StateTransitionList(JsonHelper.getArrayOrEmpty(json,
            "job_transitions"))
    private val jobStates: TransitionList2 = TransitionList2(JsonHelper.getArrayOrEmpty(json,
            "job_states"))
    val additionalJobFieldOptions: GroupList2 = GroupList2(JsonHelper.getArrayOrEmpty(json,
            "additional_job_field_options"))
    private val config: NumberRange = NumberRange(JsonHelper.getObjectOr(json, "config", JSONObject()))
    private val dependencies: PostList3 = PostList3(JsonHelper.getArrayOrEmpty(json,
            "dependencies"))
    val additionalUserField: ProfileField?

    init {
        val userField = JsonHelper.getObjectOrNull(json, "additional_user_field")
        additionalUserField = if (userField == null) null else ProfileField(userField)
    }

    val configMin: Long
        get() = config.min

    val configMax: Long
        get() = config.max

    val dependencyNames: List<String>
        get() {
            // Only the first dependency is read, and it is cast to DependentField, so any other
            // element type throws ClassCastException.
            return if (hasDependencies()) {
                (dependencies[0] as DependentField).values
            } else {
                ArrayList()
            }
        }

    val additionalFieldKey: String?
        get() {
            if (hasDependencies()) {
                // If dependentOnFieldId is "42", the key is "additional_fields.42"; the !! throws
                // when that id is null.
                val dependantOnFieldId = dependencies[0].dependentOnFieldId!!
                return "additional_fields.$dependantOnFieldId"
            }
            return null
        }

    val prefixedId: String
        get() = "additional_fields.$id"

    /** The names the job form reads: the options to choose from, and the key of the field this one depends on. */
    val options: GroupList2
        get() = additionalJobFieldOptions

    val displayText: String?
        get() = additionalFieldKey

    val name: String
        get() = fieldName


    fun formatValue(value: String): String? {
        // These types, and any code not handled below, come back unchanged; only types 1, 2 and 6
        // are mapped to names.
        if (isDataType0 || isDataType3 || isDataType4
                || isDataType5 || isDataType7
                || isDataType8 || isDataType9 || isDataType10) {
            return value // Does not apply
        }

        var ret = ""
        // Returns the name of the first option whose id equals value; if no option matches, the
        // result is the empty string.
        if (isDataType1) { // Select
            for (option in additionalJobFieldOptions) {
                if (option.id == value) {
                    return option.name
                }
            }
        } else if (isDataType2) { // Multi Choice
            // Given options 3 named Red and 5 named Blue, the value "3,5" gives "Red, Blue"; names
            // follow the order of the ids, an id with no matching option is skipped, and "3,3"
            // gives "Red, Red".
            val ids = value.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (id in ids) {
                for (option in additionalJobFieldOptions) {
                    if (option.id == id) {
                        ret += if (StringUtils.isEmpty(ret)) option.name!! else ", " + option.name
                    }
                }
            }
        } else if (isDataType6) { // User field
            // Works like the multi-choice mapping but uses the linked user field's options;
            // without a linked user field the result is empty.
            if (additionalUserField != null) {
                val ids = value.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (id in ids) {
                    for (option in additionalUserField.userFieldOptions) {
                        if (option.id == id) {
                            ret += if (StringUtils.isEmpty(ret)) option.name!! else ", " + option.name
                        }
                    }
                }
            }
        } else {
            return value
        }
        return ret
    }

    fun hasDependencies(): Boolean {
        return !dependencies.isEmpty()
    }

    /**
     * States are compared by id only, so any JobStage with a matching id counts.
     */
    fun hasState(state: JobStage): Boolean {
        for (jobState in jobStates) {
            if (jobState.id == state.id) {
                return true
            }
        }
        return false
    }

    fun hasJobTransition(jobTransition: StateTransition): Boolean {
        for (transition in jobTransitions) {
            if (transition.id == jobTransition.id) {
                return true
            }
        }
        return false
    }

    val isDataType0: Boolean
        get() = dataType == 0

    val isDataType1: Boolean
        get() = dataType == 1

    val isDataType2: Boolean
        get() = dataType == 2

    val isDataType3: Boolean
        get() = dataType == 3

    val isDataType4: Boolean
        get() = dataType == 4

    val isDataType5: Boolean
        get() = dataType == 5

    val isDataType6: Boolean
        get() = dataType == 6

    val isDataType7: Boolean
        get() = dataType == 7

    val isDataType8: Boolean
        get() = dataType == 8

    val isDataType9: Boolean
        get() = dataType == 9

    val isDataType10: Boolean
        get() = dataType == 10

    val isMandatory: Boolean
        get() = mandatory

    val isVisibleToWorker: Boolean
        get() = visibleToWorker

    val isVisibleToCustomer: Boolean
        get() = visibleToCustomer
}
