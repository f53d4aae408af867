/*
 * Models one comment parsed from JSON: author, text, votes, mentions and creation time, exposed
 * through Rankable2 with the author's full name as name and the fixed type name as subtitle.
 * Identity, equality and hashing rest on id alone, and ordering on creation time.
 */
package io.aida.plato.models

import app.json.Json
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import org.json.JSONObject
import java.util.Date

class Comment(jsonObject: JSONObject) : JsonModel(jsonObject.toString()), Rankable2, Identifiable {

    override fun getIdentity(): String = id

    val text = Json.INSTANCE.getStringOr(jsonObject, "text", "")
    // User who made the comment
    val user: User2
    /**
     * Defaults to empty, so comments lacking an id share one identity and compare equal.
     */
    private val id: String = Json.INSTANCE.getStringOr(jsonObject, "id", "")
    override fun getId(): String = id
    private val entityMentions: MentionedUserList

    private val up_votes = Json.INSTANCE.getIntOr(jsonObject, "up_votes", 0)
    private val down_votes = Json.INSTANCE.getIntOr(jsonObject, "down_votes", 0)
    val netVotes = Json.INSTANCE.getIntOr(jsonObject, "net_votes",0)
    private val time: Date

    init {
        // An absent user object yields a User2 over an empty object, not null.
        user = User2(Json.INSTANCE.getObjectOr(jsonObject, "user", JSONObject())
        )

        time = Json.INSTANCE.getEpochDate(jsonObject, "time")
        entityMentions = MentionedUserList(Json.INSTANCE.getArrayOrEmpty(jsonObject, "entity_mentions"))
    }


    fun getMentions(): MentionedUserList = entityMentions

    override fun getName(): String {
        return user.fullName
    }

    override fun getImageUrl(): String? {
        return null
    }

    override fun getCount(): Int? {
        return R.drawable.profile_default
    }

    override fun getSubtitle(): String {
        return typeName
    }

    override fun getDescription(): String {
        return text
    }

    override fun getUpdatedAt(): Date {
        // Reports the creation time, so update and creation order always agree.
        return getCreatedAt2()
    }

    override fun getCreatedAt2(): Date = time

    /**
     * Sorts newest first: if this was created before other it returns 1, placing other ahead;
     * equal times give 0, and any non-Comment Rankable2 throws.
     */
    override fun compareTo(other: Rankable2): Int {
        if (other !is Comment) throw RuntimeException("Incompatible comparison")
        if (this.getCreatedAt2() == other.getCreatedAt2()) return 0
        return if (this.getCreatedAt2().before(other.getCreatedAt2())) 1 else -1
    }

    companion object {
        val typeName: String = "Comment"
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true

        val comment = o as? Comment ?: return false

        return id == comment.id
    }

    /**
     * Hashes only id to stay consistent with equals.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + id.hashCode()
        return result
    }

    override fun getTitle2(): String? = null
}
