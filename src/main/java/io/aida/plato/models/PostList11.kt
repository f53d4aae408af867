/*
 * A list of Member parsed from a JSON array, with name search, copying and a sum of points.
 */
package io.aida.plato.models

import app.json.Json
import org.json.JSONArray

class PostList11 : ArrayList<Member> {
    constructor(): super()
    constructor(collection: Collection<Member>): super(collection)

    constructor(post: JSONArray) {
        for (i in 0 until post.length()) {
            // A null array element makes the assertion throw, aborting construction.
            add(Member(Json.INSTANCE.getObjectAt(post, i)!!))
        }
    }

    fun searchByName(s: String): PostList11 {
        val result = PostList11()

        for (post in this) {
            // Both sides are lowercased with the default locale, making this a case-insensitive
            // substring match; an empty query matches every member.
            if (post.name.lowercase(java.util.Locale.getDefault()).contains(s.lowercase(java.util.Locale.getDefault()))) {
                result.add(post)
            }
        }

        return result
    }

    fun copy(): PostList11 = PostList11(this)

    fun totalNetVotes(): Int = this.sumBy { it.points }
}
