package com.galrenex.localweb.user

import android.content.Context
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.localweb.utils.AuthUtils

/**
 * Local web console user: the stored password record ("salt:hash" under LOCAL_WEB_AUTH_TOKEN)
 * and the password version that every issued JWT carries.
 */
object UserStoreManager {

    private const val KEY_PASSWORD_VERSION = "LOCAL_WEB_PASSWORD_VERSION"

    fun initialize(context: Context) {
        SecureConfigManager.initialize(context)
    }

    fun isInitialize(): Boolean = getToken() != null

    /**
     * An empty stored value counts as no password, so isInitialize() stays false until
     * savePassword has run.
     */
    fun getToken(): String? =
        SecureConfigManager.getString(ConfigConstants.LOCAL_WEB_AUTH_TOKEN, "").ifEmpty { null }

    val passwordVersion: Int
        get() = SecureConfigManager.getInt(KEY_PASSWORD_VERSION, 0)

    /** Stores a new password; the version bump makes every token issued before it invalid. */
    fun savePassword(password: String) {
        val salt = AuthUtils.generateSalt()
        SecureConfigManager.putString(
            ConfigConstants.LOCAL_WEB_AUTH_TOKEN,
            "$salt:${AuthUtils.hashPassword(password, salt)}"
        )
        // The version reads 0 before any save, so the first password gets version 1 and the next
        // one 2.
        SecureConfigManager.putInt(KEY_PASSWORD_VERSION, passwordVersion + 1)
    }
}
