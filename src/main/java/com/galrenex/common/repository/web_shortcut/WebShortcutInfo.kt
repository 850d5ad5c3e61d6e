/*
 * Describes one web shortcut. It is parcelable so it can be passed between Android components, and
 * it can be read from a Gson JSON tree through fromJson. Each serialized name matches its property
 * name.
 */
package com.galrenex.common.repository.web_shortcut

import android.os.Parcelable
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

private const val TAG="WebShortcutInfo"
@Parcelize
data class WebShortcutInfo(@SerializedName("id") val id: String,
                           @SerializedName("name") val name: String? = null,
                           @SerializedName("url") var url: String,
                           @SerializedName("type") val type: WebShortcutType,
                           @SerializedName("iconUrl") var iconUrl: String? = null,
                           @SerializedName("zoom") var zoom: String?= "100",
                           @SerializedName("fontSize") var fontSize: String?="100"): Parcelable {
    companion object {
        /**
         * Parses with a fresh Gson instance. Any exception, such as a JSON field whose shape does
         * not match its property, is logged with its message and becomes a null result instead of
         * propagating.
         */
        fun fromJson(json: JsonElement): WebShortcutInfo?{
            try {
              return Gson().fromJson(json,WebShortcutInfo::class.java)
            }catch (e:Exception){
                Log.e(TAG,"解析失败: ${e.message}")
            }
            return null

        }
    }
}
