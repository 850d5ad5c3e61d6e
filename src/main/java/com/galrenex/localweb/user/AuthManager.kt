package com.galrenex.localweb.user

import com.galrenex.localweb.utils.AESUtils
import com.galrenex.localweb.utils.AuthUtils

/**
 * Passwords from the web page arrive CryptoJS-AES encrypted; they are checked against the stored
 * "salt:hash" record of [UserStoreManager].
 */
object AuthManager {

    private const val PASSWORD_AES_PASSPHRASE = "AES_SECRET_PLACEHOLDER"

    fun decryptPassword(cipherText: String): String =
        AESUtils.decryptCryptoJS(cipherText, PASSWORD_AES_PASSPHRASE)

    /** [password] is the encrypted text from the page, [token] the stored "salt:hash". */
    fun verifyPassword(password: String, token: String): Boolean {
        // A token without ':' gives an empty salt and hash, and the check fails.
        val salt = token.substringBefore(':', "")
        val hash = token.substringAfter(':', "")
        if (salt.isEmpty() || hash.isEmpty()) return false
        // Text that fails to decrypt counts as a wrong password, not as an error for the caller.
        val plain = try {
            decryptPassword(password)
        } catch (e: Exception) {
            return false
        }
        return AuthUtils.verifyPassword(plain, salt, hash)
    }
}
