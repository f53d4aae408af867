/*
 * A list of Booth parsed from a JSON array, with case-insensitive name search and copying into a
 * fresh list.
 */
package io.aida.plato.models

import app.json.Json
import org.json.JSONArray

class RouteList : ArrayList<Booth> {
    constructor(): super()
    constructor(collection: Collection<Booth>): super(collection)

    constructor(routes: JSONArray) {
        for (i in 0 until routes.length()) {
            // A null array element makes the assertion throw, aborting construction.
            add(Booth(Json.INSTANCE.getObjectAt(routes, i)!!))
        }
    }

    fun searchByName(s: String): RouteList {
        val result = RouteList()

        for (route in this) {
            // Lowercases both sides with the default locale; an empty query returns every booth.
            if (route.name.lowercase(java.util.Locale.getDefault()).contains(s.lowercase(java.util.Locale.getDefault()))) {
                result.add(route)
            }
        }

        return result
    }

    fun copy(): RouteList = RouteList(this)
}
