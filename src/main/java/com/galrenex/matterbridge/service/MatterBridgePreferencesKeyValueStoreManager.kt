/*
 * Backs the CHIP KeyValueStoreManager with a private SharedPreferences file, storing each value as
 * a string under its key.
 */
package com.galrenex.matterbridge.service

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.edit
import chip.platform.KeyValueStoreManager

class MatterBridgePreferencesKeyValueStoreManager(context: Context) : KeyValueStoreManager {
    private val preferences: SharedPreferences = context.getSharedPreferences(
        PREFERENCE_FILE_KEY,
        Context.MODE_PRIVATE
    )

    /**
     * An absent key yields null and is logged.
     */
    override operator fun get(key: String): String? {
        val value = preferences.getString(key, null)
        if (value == null) {
            Log.d(TAG, "Key '$key' not found in shared preferences")
        }
        return value
    }

    /**
     * The androidx edit helper applies changes asynchronously by default. Putting a null value
     * removes the key, as SharedPreferences does for putString with null.
     */
    override operator fun set(key: String?, value: String?) {
        preferences.edit {
            putString(key, value)
        }
    }

    override fun delete(key: String?) {
        preferences.edit {
            remove(key)
        }
    }

    companion object {
        const val TAG = "MatterBridgePreferencesKeyValueStoreManager"
        // SharedPreferences file key for storing the Matter chip key value store.
        const val PREFERENCE_FILE_KEY = "chip.platform.matterbridge.KeyValueStore"
    }
}
