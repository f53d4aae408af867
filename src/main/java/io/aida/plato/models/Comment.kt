package io.aida.plato.models

import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import json.JsonHelper.getArrayOrEmpty
import json.JsonHelper.getEpochDate
import json.JsonHelper.getIntOr
import json.JsonHelper.getObjectOr
import json.JsonHelper.getStringOr
import org.json.JSONObject
import java.util.Date

class Comment(jsonObject: JSONObject) : JsonModel(jsonObject.toString()), Rankable2, Identifiable {

    override fun getIdentity(): String = id

    val text = jsonObject.getStringOr("text", "")
    // User who made the comment
    val user: User2
    override val id = jsonObject.getStringOr("id", "")
    private val entityMentions: MentionedUserList

    private val up_votes = jsonObject.getIntOr("up_votes", 0)
    private val down_votes = jsonObject.getIntOr("down_votes", 0)
    val netVotes = jsonObject.getIntOr("net_votes",0)
    private val time: Date

    init {
        // A missing user object still yields a User2, built from an empty object, so the user is
        // never null.
        user = User2(jsonObject.getObjectOr("user", JSONObject())
        )

        time = jsonObject.getEpochDate("time")
        entityMentions = MentionedUserList(jsonObject.getArrayOrEmpty("entity_mentions"))
    }


    fun getMentions(): MentionedUserList = entityMentions

    override fun getName(): String {
        return user.fullName
    }

    override fun getImageUrl(): String? {
        return null
    }

    override fun getCount(): Int? {
        // Returns a drawable resource id instead of a count.
        return R.drawable.profile_default
    }

    override fun getSubtitle(): String {
        return typeName
    }

    override fun getDescription(): String {
        return text
    }

    override fun getUpdatedAt(): Date {
        // Comments have no separate update time, so the creation time is used.
        return getCreatedAt2()
    }

    override fun getCreatedAt2(): Date = time

    /**
     * Newer comments sort first. Comparing with anything that is not a Comment throws.
     */
    override fun compareTo(other: Rankable2): Int {
        if (other !is Comment) throw RuntimeException("Incompatible comparison")
        if (this.getCreatedAt2() == other.getCreatedAt2()) return 0
        return if (this.getCreatedAt2().before(other.getCreatedAt2())) 1 else -1
    }

    companion object {
        val typeName: String = "Comment"
    }

    /**
     * Two comments are equal when their ids match, whatever their other fields.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true

        val comment = o as? Comment ?: return false

        return id == comment.id
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + id.hashCode()
        return result
    }

    override fun getTitle2(): String? = null
}
