/*
 * Keeps registered tokens as a map of token to true. It loads the map once from
 * SecureConfigManager as JSON and writes the whole structure back after each registration.
 */
package com.galrenex.openserver

import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object OpenAiDataManager {

    private val gson = Gson()

    /**
     * Holds an empty TokenMap until stored JSON, if any, replaces the whole map in init.
     */
    private var DB = mapOf<String, MutableMap<String, Any>>("TokenMap" to mutableMapOf())

    init {
        val key = SecureConfigManager.getString(ConfigConstants.STORAGE_OPEN_API_DB)
        if (key.isNotEmpty()) {
            DB = gson.fromJson(key, object : TypeToken<Map<String, MutableMap<String, Any>>>() {}.type)
        }
    }

    fun registerToken(token: String) {
        DB["TokenMap"]?.put(token, true)
        saveToLocal()
    }

    fun getTokenMap(): Map<String, Boolean>? {
        // Returns a copy, so callers can't alter the stored map.
        return DB["TokenMap"]?.toMap() as? Map<String, Boolean>
    }

    private fun saveToLocal() {
        val key = gson.toJson(DB)
        SecureConfigManager.putString(ConfigConstants.STORAGE_OPEN_API_DB, key)
    }
}
