/*
 * Splits a URL into a one-letter type taken from the first character of the scheme, a subtype from
 * the rest of the scheme, the host, and the path without its leading slash. The boolean properties
 * test the type letter, and the pathSegment properties pick slash-separated pieces of the path by
 * index.
 */
package io.aida.plato.models

import app.util.StringUtils
import java.net.URI

class DeepLink(url: String) {

    private val type: String
    val subtype: String
    val host: String
    val path: String

    init {
        val link = URI.create(url)
        val scheme = link.scheme
        // For the scheme "cabc", type is "c" and subtype is "abc".
        type = scheme.substring(0, 1)
        subtype = scheme.substring(1)
        host = link.host

        val linkPath = link.path
        // Drops the leading slash, so "/a/b" becomes "a/b"; an empty path stays "".
        path = if (StringUtils.isNotEmpty(linkPath)) linkPath.substring(1) else ""
    }

    val isTypeC: Boolean
        get() = type == "c"
    val isTypeF: Boolean
        get() = type == "f"

    val isTypeP: Boolean
        get() = type == "p"

    val isTypeJ: Boolean
        get() = type == "j"

    val isComments: Boolean
        get() = type == "Q" && path.contains(
                "comments")

    val isLike: Boolean
        get() = type == "Q" && path.contains(
                "like")

    val isTypeL: Boolean
        get() = type == "l"

    val isTypeB: Boolean
        get() = type == "b"

    val isTypeE: Boolean
        get() = type == "e"

    /**
     * Trailing empty pieces are dropped, so for the path "a/b/", index 2 or 3 is out of range and
     * throws.
     */
    val pathSegment0: String
        get() = path.split("/".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()[0]

    val pathSegment2: String
        get() = path.split("/".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()[2]

    val pathSegment3: String
        get() = path.split("/".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()[3]
}
