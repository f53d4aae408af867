package app.config

import android.content.Context
import app.feature.OrganisationRepository
import org.json.JSONObject

/**
 * The level (platform / domain / organisation) that server URLs, stored rows and preferences are
 * scoped to. URLs follow {baseUrl}/platforms/{p}/domains/{d}/organisations/{o}/<path>.json.
 */
class OrganisationLevel(val platformId: String, val domainId: String, val organisationId: String) {

    /** Column that holds the organisation id in every level-scoped table. */
    /** The organisation id under the name the pictionary's game screen reads it by. */
    val organisationIdValue: String
        get() = organisationId

    val organisationIdKey: String
        get() = "organisation_id"

    /** The level's path below the base URL (and below the app's storage folder). */
    val relativePath: String
        get() = "platforms/$platformId/domains/$domainId/organisations/$organisationId"

    // The ticketing screens' names: the default level's key is its platform id (the stored markers and location are
    // keyed by it); the organisation's package and level id its organisation id, its domain the domain id.
    val key: String
        get() = platformId

    val organisationPackage: String
        get() = organisationId

    val levelId: String
        get() = organisationId

    val domain: String
        get() = domainId

    fun getOrganisationUrl(): String = AppConfig.baseUrl + "/" + relativePath + ".json"

    /** {org}/{path} (no suffix); a null or empty featureId leaves out the features segment. */
    fun buildUrl(featureId: String?, path: String): String {
        val sb = StringBuilder(AppConfig.baseUrl).append('/').append(relativePath)
        if (!featureId.isNullOrEmpty()) sb.append("/features/").append(featureId)
        if (path.isNotEmpty()) sb.append('/').append(path)
        return sb.toString()
    }

    fun jsonUrl(path: String): String = buildUrl(null, path) + ".json"

    fun featureJsonUrl(featureId: String?, path: String): String = buildUrl(featureId, path) + ".json"

    /** The published items of a feature resource, paged by before/after. */
    fun publishedUrl(featureId: String?, resource: String, before: String?, after: String?, count: String?): String =
        listUrl(featureId, resource, "published", before, after, count)

    /** The author's unpublished (draft) items of a feature resource. */
    fun draftsUrl(featureId: String?, resource: String, before: String?, after: String?, count: String?): String =
        listUrl(featureId, resource, "drafts", before, after, count)

    private fun listUrl(featureId: String?, resource: String, state: String, before: String?, after: String?, count: String?): String =
        buildUrl(featureId, "$resource/$state") + ".json?before=" + (before ?: "") + "&after=" + (after ?: "") + "&count=" + (count ?: "")

    /** The organisation store of this level (cached organisation, fetches). */
    fun openCache(context: Context): OrganisationRepository = OrganisationRepository(context, this)

    /** openCache under the name the event screen calls it by. */
    fun getStore(context: Context): OrganisationRepository = openCache(context)

    /** Level-scoped table for an entity, e.g. "user_job_logs" -> "organisation_user_job_logs". */
    fun getTableName(entity: String): String = "organisation_$entity"

    fun toJson(): String = JSONObject()
        .put("platform_id", platformId)
        .put("domain_id", domainId)
        .put("organisation_id", organisationId)
        .toString()

    override fun equals(other: Any?): Boolean =
        other is OrganisationLevel && other.platformId == platformId && other.domainId == domainId && other.organisationId == organisationId

    override fun hashCode(): Int = (platformId.hashCode() * 31 + domainId.hashCode()) * 31 + organisationId.hashCode()

    override fun toString(): String = toJson()

    /** Makes a level (OrganisationLevel.factory / Companion under the ticketing screens' name). */
    open class Factory {
        fun create(platformId: String, domainId: String, organisationId: String): OrganisationLevel =
            OrganisationLevel(platformId, domainId, organisationId)
    }

    companion object : Factory() {
        @JvmField
        val factory: Factory = this

        @JvmStatic
        fun fromJson(json: JSONObject): OrganisationLevel = OrganisationLevel(
            json.optString("platform_id", ""),
            json.optString("domain_id", ""),
            json.optString("organisation_id", "")
        )

        @JvmStatic
        fun forOrganisation(platformId: String, domainId: String, organisationId: String): OrganisationLevel =
            OrganisationLevel(platformId, domainId, organisationId)
    }
}
