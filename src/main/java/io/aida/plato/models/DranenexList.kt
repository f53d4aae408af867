/*
 * Holds a list of Game items built from a JSON array, where each element is read as an object and
 * wrapped in Game. Offers a case-insensitive search over creator name and code.
 */
package io.aida.plato.models

import app.json.Json
import org.json.JSONArray

class DranenexList : ArrayList<Game> {

    constructor(collection: Collection<Game>) : super(collection)

    constructor(pictionaries: JSONArray) : super() {
        val n = pictionaries.length()
        for(i in 0 until n){
            val game = Json.INSTANCE.getObjectAt(pictionaries, i)!!
            add(Game(game))
        }

    }

    constructor(){

    }

    fun search(filter: String): DranenexList {

        val filtered = ArrayList<Game>()
        // A blank filter returns this same list, not a copy.
        if (filter.isBlank()) return this
        for (game in this){
            val creatorName = game.creator.fullName.lowercase()
            val code = game.code.lowercase()
            if (creatorName.contains(filter.lowercase()) || (code.contains(filter.lowercase()))) {
                filtered.add(game)
            }
        }

        return DranenexList(filtered)
    }

}
