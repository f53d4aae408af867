/*
 * A list of User2 built from JSON or another collection, with id-based merging, membership checks
 * and removal, name search, and joining full names into a readable phrase.
 */
package io.aida.plato.models

import app.json.Json
import org.json.JSONArray
import app.util.StringUtils

class UserList : ArrayList<User2> {
    constructor(): super()
    constructor(collection: Collection<User2>): super(collection)

    constructor(post: JSONArray) {
        for (i in 0 until post.length()) {
            val user = User2(Json.INSTANCE.getObjectAt(post, i)!!)
            // Users with an empty first name are dropped while parsing, so the list can be shorter
            // than the array.
            if (StringUtils.isNotEmpty(user.firstName)) add(user)
        }
    }

    /**
     * Adds new user(s) to the list, skipping users whose id is already present
     * @param users The user(s) to add
     */
    fun addNewUsers(users: UserList) {
        for (thisUser in users) {
            var add: Boolean = true
            // Checks against the list as it grows, so a user repeated within users is also added
            // only once.
            for (u in this) {
                if (u.id == thisUser.id) {
                    add = false
                    break
                }
            }
            if (add) add(thisUser)
        }
    }

    fun copy(): UserList = UserList(this)

    fun hasUserById(user: User2): Boolean {
        if (isEmpty()) return false
        for (p in this) {
            if (p.id == user.id) {
                return true
            }
        }
        return false
    }

    fun removeUsers(users: UserList) {
        // Matches are gathered first and removed after both loops end, since removing from this
        // while iterating it would break the iteration.
        val toRemove = UserList()
        for (thisUser in users) {
            for (u in this) {
                if (u.id == thisUser.id) {
                    toRemove.add(u)
                    break
                }
            }
        }
        removeAll(toRemove)
    }

    fun searchByName(s: String): UserList {
        val result = UserList()

        for (user in this) {
            // Matches on full name, case-insensitively, using the default locale.
            if (user.fullName.lowercase(java.util.Locale.getDefault()).contains(s.lowercase(java.util.Locale.getDefault()))) {
                result.add(user)
            }
        }

        return result
    }

    fun joinNames(useAnd: Boolean): String {
        // With useAnd three names give "A, B and C", otherwise "A, B, C"; two give "A and B", one
        // gives just that name, and an empty list gives an empty string.
        var result = if (this.size >= 1) this[0].fullName else ""
        if (this.size > 1) {
            if (1 < size - 1) {
                for (i in 1..size - 2) {
                    result += ", ${this[i].fullName}"
                }
            }
            if (useAnd)
                result += " and ${this[size - 1].fullName}"
            else
                result += ", ${this[size - 1].fullName}"
        }
        return result
    }
}
