package com.galrenex.common.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.galrenex.common.setting_config.SecureConfigManager

/**
 * 跨进程读写 SecureConfigManager 的布尔配置（content://com.veltaFen.secureConfigProvider，call 方法 getBoolean / putBoolean，
 * extras 中 key 为配置键，value 为配置值）
 */
class SecureConfigProvider : ContentProvider() {

    override fun onCreate(): Boolean = true

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // Every method needs a "key" extra; without it the result is null.
        val key = extras?.getString("key") ?: return null
        return when (method) {
            "getBoolean" -> Bundle().apply { putBoolean("value", SecureConfigManager.getBoolean(key)) }
            "putBoolean" -> {
                // A missing "value" extra stores false.
                SecureConfigManager.putBoolean(key, extras.getBoolean("value"))
                // An empty bundle marks success; an unknown method gives null.
                Bundle()
            }
            else -> null
        }
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
