/*
 * Data class for one website entry with an optional icon URL; fromJson maps a Gson JsonElement to
 * it, logging and returning null when parsing throws.
 */
package com.galrenex.common.repository.browser

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonElement

data class Website(
    val id: String,
    val name: String,
    val url: String,
    val iconUrl: String?
) {
    companion object {
        fun fromJson(json: JsonElement): Website? {
            return try {
                Gson().fromJson(json, Website::class.java)
            } catch (e: Exception) {
                Log.e("Website", "解析失败: ${e.message}")
                null
            }
        }
    }
}
