/*
 * Builds an eight-character string of lowercase letters and digits, each picked with SecureRandom.
 */
package com.galrenex.common.utils

import java.security.SecureRandom

object GeneratorUtils {
    fun generateNonce(): String {
        val chars = "abcdefghijklmnopqrstuvwxyz0123456789"
        val random = SecureRandom()
        return (1..8).map { chars[random.nextInt(chars.length)] }.joinToString("")
    }
}
