/*
 * Models one document record from JSON with title, URL, download flag, time and cover tags; its
 * file kind is inferred lazily from the URL ending and read through the is-predicates, and
 * documents order by time.
 */
package io.aida.plato.models

import app.json.Json
import org.json.JSONObject
import java.util.Date

class Document(json: JSONObject) : JsonModel(json.toString()), Comparable<Document> {

    val title: String
    val documentUrl: String
    private val canDownload: Boolean
    private val time: Date
    val cover: TagList2
    /**
     * Suffix checks are case-sensitive and run in this order; anything unmatched, including an
     * empty URL, counts as PDF, so "notes.docx" gives DOC while "scan.JPG" gives PDF.
     */
    private val type: DocumentType by lazy {
        when {
            listOf(".xls", ".xlsx").any { documentUrl.endsWith(it) } -> DocumentType.XLS
            listOf(".jpg", ".jpeg", ".png", ".gif").any { documentUrl.endsWith(it) } -> DocumentType.IMAGE
            listOf(".doc", ".docx", ".txt").any { documentUrl.endsWith(it) } -> DocumentType.DOC
            listOf(".ppt", ".pptx").any { documentUrl.endsWith(it) } -> DocumentType.PPT
            else -> DocumentType.PDF
        }

    }

    init {
        Json.INSTANCE.getStringOr(json, "id", "")
        title = Json.INSTANCE.getStringOr(json, "title", "")
        documentUrl = Json.INSTANCE.getStringOr(json, "document_url", "")
        canDownload = Json.INSTANCE.getBooleanOr(json, "can_download", false)
        time = Json.INSTANCE.getEpochDate(json, "time")
        cover = TagList2(Json.INSTANCE.getArrayOrEmpty(json, "cover"))
    }

    /**
     * Ascending by time, so older documents sort first.
     */
    override fun compareTo(another: Document): Int {
        return time.compareTo(another.time)
    }

    /**
     * Keeps the URL from its first "documents/" onward, or all of it when absent because indexOf's
     * -1 is raised to 0, then turns slashes into underscores: "files/documents/a/b.pdf" becomes
     * "documents_a_b.pdf"; a blank URL gives null.
     */
    fun getStorageName(): String? = if (documentUrl.isNotBlank()) {
        documentUrl.substring(documentUrl.indexOf("documents/").coerceAtLeast(0), documentUrl.length).replace('/','_')
    }  else null


    fun hasCover(): Boolean {
        return cover.items.size > 0
    }

    enum class DocumentType {
        XLS,
        IMAGE,
        DOC,
        PPT,
        PDF
    }

    companion object

    fun isDoc(): Boolean {
        return type == DocumentType.DOC
    }

    fun isXls(): Boolean {
        return type == DocumentType.XLS
    }

    fun isImage(): Boolean {
        return type == DocumentType.IMAGE
    }

    fun isPdf(): Boolean {
        return type == DocumentType.PDF
    }

    fun isPpt(): Boolean {
        return type == DocumentType.PPT
    }
}
