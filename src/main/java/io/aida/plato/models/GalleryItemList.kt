/*
 * List of gallery items in which the JSON and collection constructors sort on build using the
 * items' natural order; the empty constructor does not sort. Filtering walks the list in order, so
 * filtered results keep that sort.
 */
package io.aida.plato.models

import app.json.JsonHelper
import org.json.JSONArray
import java.util.Collections
import java.util.Locale

class GalleryItemList : ArrayList<GalleryItem2> {
    constructor() : super()

    constructor(collection: Collection<GalleryItem2>) : super(collection) {
        Collections.sort(this)
    }

    constructor(post: JSONArray) : super() {
        for (i in 0 until post.length()) {
            val item = JsonHelper.getObjectAt(post, i)!!
            add(GalleryItem2(item))
        }
        Collections.sort(this)
    }


    fun filterByTitle(s: String): GalleryItemList {
        val filtered = GalleryItemList()

        for (GalleryItem in this) {
            val name = GalleryItem.title!!.lowercase(Locale.getDefault())
            val query = s.lowercase(Locale.getDefault())

            if (name.contains(query)) {
                filtered.add(GalleryItem)
            }
        }

        return filtered
    }

     /**
      * Matches by id rather than identity. An item that is absent yields 0, the same index as the
      * first item.
      */
     fun indexOfId(galleryItem: GalleryItem2): Int {
        val index = indexOfFirst {
            it.id == galleryItem.id
        }
        // Items that are not in the list fall back to the first position
        return if (index == -1) 0 else index
    }

    /**
     * Goes through the collection constructor, so the copy is a new list that is sorted again.
     */
    fun copy(): GalleryItemList {
        return GalleryItemList(this)
    }
}
