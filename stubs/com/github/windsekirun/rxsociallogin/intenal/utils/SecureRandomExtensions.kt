// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry): a random string, which the Yahoo
// login sends as the nonce of its OpenID Connect request.
package com.github.windsekirun.rxsociallogin.intenal.utils

import java.security.SecureRandom

private const val CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-._"
private val RANDOM = SecureRandom()

fun randomString(len: Int): String {
    val nonce = StringBuilder(len)
    for (i in 0 until len) {
        nonce.append(CHARS[RANDOM.nextInt(CHARS.length)])
    }
    return nonce.toString()
}
