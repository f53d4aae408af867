/*
 * Wraps one attendee JSON record: the constructor reads each field once, requires code and id, and
 * defaults the rest. The user and ticket type become their own nested models. Search, display and
 * export helpers then read only these parsed fields. The nested user's additional_fields object
 * backs the custom-field lookups, not the attendee's own additional_fields. getFieldValues merges
 * the fixed fields with getAdditionalFieldValue, which turns stored comma-separated option ids
 * into option names.
 */
package io.aida.plato.models

import app.collection.CollectionUtil
import app.collection.Predicate
import app.json.JsonHelper
import app.util.StringUtils
import org.json.JSONArray
import org.json.JSONObject
import java.util.Arrays
import java.util.Locale

class Attendee2(jsonObject: JSONObject) : BaseModel(jsonObject.toString()) {
    val code: String
    val id: String
    val user: User2
    val ticketType: IdentifiedName
    val firstName: String
    val lastName: String
    private val email: String
    private val phone: String
    private val adults: Int?
    private val kids: Int?
    private val externalId: String
    private val additionalFields: JSONObject
    private val alternateCodes: JSONArray
    val time: Double?

    init {
        // code and id are required: a missing key gives null and the !! throws, so the attendee
        // cannot be built. Every other field falls back to an empty string, an empty object or
        // array, 0, or null.
        this.code = JsonHelper.getStringOrNull(jsonObject, "code")!!
        this.id = JsonHelper.getStringOrNull(jsonObject, "id")!!
        this.user = User2(JsonHelper.getObjectOr(jsonObject, "user", JSONObject()))
        this.ticketType = IdentifiedName(JsonHelper.getObjectOr(jsonObject, "ticket_type", JSONObject()))
        this.firstName = JsonHelper.getStringOr(jsonObject, "first_name", "")
        this.lastName = JsonHelper.getStringOr(jsonObject, "last_name", "")
        this.email = JsonHelper.getStringOr(jsonObject, "email", "")
        this.phone = JsonHelper.getStringOr(jsonObject, "phone", "")
        this.externalId = JsonHelper.getStringOr(jsonObject, "external_id", "")
        this.adults = JsonHelper.getIntOr(jsonObject, "adults", 0)
        this.kids = JsonHelper.getIntOr(jsonObject, "kids", 0)
        this.additionalFields = JsonHelper.getObjectOr(jsonObject, "additional_fields", JSONObject())
        this.alternateCodes = JsonHelper.getArrayOrEmpty(jsonObject, "alternate_codes")
        this.time = JsonHelper.getDoubleOrNull(jsonObject, "time")
    }

    /**
     * Adds the last name after one space only when it is non-empty, then trims characters at or
     * below the space character. For example, first "" and last "Lee" gives " Lee", which trims to
     * "Lee".
     */
    val fullName: String
        get() {
            var name = firstName

            if (StringUtils.isNotEmpty(lastName)) {
                name = "$name $lastName"

            }
            return name.trim { it <= ' ' }
        }


    /**
     * Tries the full name first, then every code from alternateCodeList, which includes the
     * primary code, all case-insensitively. An empty query matches any attendee, because every
     * string contains the empty string.
     */
    fun matchesSearch(s: String): Boolean {
        val name = fullName.lowercase(Locale.getDefault())
        val filter = s.lowercase(Locale.getDefault())

        if (name.contains(filter)) {
            return true
        }

        // Keep only the codes that contain the search text
        val CodeMatches = CollectionUtil.filter(alternateCodeList, object : Predicate<String>() {
            override fun apply(input: String): Boolean {
                val lower = input.lowercase(Locale.getDefault())
                return lower.contains(s.lowercase(Locale.getDefault()))
            }
        })

        return !CodeMatches.isEmpty()
    }



    /**
     * Each fixed value appears under both a display label and a snake_case key, so either spelling
     * resolves. Additional fields are written after the fixed keys, so one whose fieldName equals
     * a fixed key replaces that value.
     */
    fun getFieldValues(additionalUserFields: ItemList4): Map<String, String> {
        val userValues = mutableMapOf<String, String>(
            "First Name" to this.firstName,
            "Last Name" to this.lastName,
            "Full Name" to this.fullName,
            "Designation" to this.user.designation,
            "Company" to this.user.company,
            "Ticket Type" to this.ticketType.name,
            "Ticket Code" to this.code,
            "Email" to this.email,
            "Phone" to this.phone,
            "id" to this.id,
            "user_id" to this.user.id,
            "first_name" to this.firstName,
            "last_name" to this.lastName,
            "phone" to this.phone,
            "email" to this.email,
            "external_id" to this.externalId,
            "company" to this.user.company,
            "designation" to this.user.designation)
        // Values go through getAdditionalFieldValue, so select fields yield option names rather
        // than ids.
        for (additionalField in additionalUserFields) {
            userValues[additionalField.fieldName] = getAdditionalFieldValue(additionalField)
        }
        return userValues
    }



    /**
     * Rebuilt on every read: the alternate codes in array order, then the primary code last, so
     * the list always holds at least one code. Each alternate entry must read as a string, because
     * a null from getStringAt throws.
     */
    val alternateCodeList: List<String>
        get() {
            val codes: MutableList<String> = ArrayList()
            var i = 0
            val len = alternateCodes.length()
            if (len > 0) {
                do {
                    val code = JsonHelper.getStringAt(alternateCodes, i)!!
                    codes.add(code)
                    i++
                } while (i < len)
            }
            codes.add(this.code)
            return codes
        }


    /**
     * Looks the id up in the nested user's additional fields, giving an empty string when it is
     * absent.
     */
    fun getUserValue(id: String): String {
        return JsonHelper.getStringOr(user.additionalFields, id, "")
    }

    /**
     * For select fields, the stored value is a comma-separated list of option ids. The result
     * lists the names of matching options in userFieldOptions order, not stored order, and drops
     * ids that match no option. For example, stored "b,a" with options a=Red and b=Blue gives
     * "Red,Blue". All other field types return the raw stored string.
     */
    fun getAdditionalFieldValue(additionalUserField: ProfileField): String {
        val otherFields = user.additionalFields
        val fieldId = additionalUserField.id!!
        val value = JsonHelper.getStringOr(otherFields, fieldId, "")
        if (additionalUserField.isSelectType) {
            var selectionValue = ""
            val selectedKeys = value.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val optionKeys = Arrays.asList(*selectedKeys)

            val optionCount = additionalUserField.userFieldOptions.size
            if (optionCount > 0) {
                for (i in 0 until optionCount) {
                    if (optionKeys.contains(additionalUserField.userFieldOptions[i].id)) {
                        selectionValue = if (StringUtils.isEmpty(selectionValue)) {
                            additionalUserField.userFieldOptions[i].name
                        } else {
                            selectionValue + "," + additionalUserField.userFieldOptions[i].name
                        }
                    }
                }
            }

            return selectionValue
        } else if (additionalUserField.isText) {
            return value
        }

        return value
    }

    /**
     * The first flag that is true, in this order, decides the value; a field matching none gives
     * "N/A".
     */
    fun getFieldValue(field: RegistrationField): String {
        if (field.isFirstName) {
            return this.firstName
        } else if (field.isLastName) {
            return this.lastName
        } else if (field.isPhone) {
            return this.phone
        } else if (field.isEmail) {
            return this.email
        } else if (field.isExternalId) {
            return this.externalId
        } else if (field.isDesignation) {
            return this.user.designation
        } else if (field.isCompany) {
            return this.user.company
        }
        return "N/A"
    }

    /**
     * Shows one more than adults: adults 2 shows "3".
     */
    val adultsDisplay: String
        get() = (1 + adults!!).toString()

    val kidsCount: String
        get() = this.kids.toString()

    /**
     * Adds one to adults plus kids and returns it as text: adults 2 and kids 1 give "4".
     */
    val totalCount: String
        get() = (1 + adults!! + kids!!).toString()
}
