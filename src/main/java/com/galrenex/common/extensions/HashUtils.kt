/*
 * Builds MD5 hex digests for strings and byte arrays. Each variant hashes the input, writes every
 * digest byte as two hex digits and uppercases the result unless told otherwise. Any failure
 * yields an empty string instead of an exception.
 */
package com.galrenex.common.extensions

import java.security.MessageDigest

object HashUtils {
    /**
     * The String.md5 extension compiles to the same JVM signature as this function, so the
     * distinct JVM name keeps the two from clashing.
     */
    @JvmName("md5Of")
    fun md5(text: String, upperCase: Boolean = true): String = text.md5(upperCase)

    fun String.md5(upperCase: Boolean = true): String {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            // Kotlin's toByteArray encodes with UTF-8 by default, so the same text always gives
            // the same digest.
            val hashBytes = digest.digest(this.toByteArray())
            val result = StringBuilder()
            for (hashByte in hashBytes) {
                // Zero-padding keeps each byte at two digits and negative bytes print unsigned (-1
                // gives "ff"), so the 16-byte digest is always 32 characters.
                result.append(String.format("%02x", hashByte))
            }
            if (upperCase) {
                result.toString().uppercase()
            } else {
                result.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun ByteArray.md5(upperCase: Boolean = true): String {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            val hashBytes = digest.digest(this)
            val result = StringBuilder()
            for (hashByte in hashBytes) {
                result.append(String.format("%02x", hashByte))
            }
            if (upperCase) {
                result.toString().uppercase()
            } else {
                result.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
