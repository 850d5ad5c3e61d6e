/*
 * Hashes passwords with PBKDF2-HMAC-SHA256 at 10000 iterations and 256-bit output, then checks a
 * candidate against a stored salt and hash. hashPassword uses the UTF-8 bytes of the salt's hex
 * text as the salt, so the same salt string must be passed at hashing and at verifying.
 */
package com.galrenex.localweb.utils

import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

object AuthUtils {

    private const val ITERATIONS = 10000
    private const val KEY_LENGTH = 256 // bits

    // 生成随机 salt（返回 hex 字符串）
    fun generateSalt(length: Int = 16): String {
        val salt = ByteArray(length)
        SecureRandom().nextBytes(salt)
        // 16 random bytes become 32 lowercase hex characters.
        return salt.joinToString("") { String.format("%02x", it) }
    }

    // 使用 PBKDF2 生成 hash（输出 hex 字符串）
    fun hashPassword(password: String, salt: String): String {
        val saltBytes = salt.toByteArray(Charsets.UTF_8)
        val spec = PBEKeySpec(password.toCharArray(), saltBytes, ITERATIONS, KEY_LENGTH)
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        val hash = factory.generateSecret(spec).encoded
        return hash.joinToString("") { String.format("%02x", it) }
    }

    // 安全比较（避免时间攻击）
    fun verifyPassword(inputPassword: String, storedSalt: String, storedHash: String): Boolean {
        val inputHash = hashPassword(inputPassword, storedSalt).toByteArray(Charsets.UTF_8)
        val storedHashBytes = storedHash.toByteArray(Charsets.UTF_8)
        // The two hex strings are compared byte for byte, so a stored hash in uppercase never
        // matches.
        return MessageDigest.isEqual(inputHash, storedHashBytes)
    }
}
