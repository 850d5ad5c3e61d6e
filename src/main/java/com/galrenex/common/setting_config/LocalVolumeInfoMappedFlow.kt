/*
 * Turns each upstream stored string into a LocalVolumeInfo. It parses the string as Gson JSON, and
 * falls back to volume 100 when the string is empty or parsing throws.
 */
package com.galrenex.common.setting_config

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.data.LocalVolumeInfo
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private const val TAG = "SystemSettingManager"

class LocalVolumeInfoMappedFlow(private val source: Flow<Any?>) : Flow<LocalVolumeInfo> {
    override suspend fun collect(collector: FlowCollector<LocalVolumeInfo>) {
        // The String cast sits outside the try, so a null or non-String value ends collection with
        // an exception rather than emitting the default.
        source.collect { value ->
            val event = value as String   // 原始类型是 Any?，手动转成你想要的类型
            val localVolumeInfo: LocalVolumeInfo = try {
                // An empty string means nothing is stored, so the default with volume 100 is
                // emitted.
                if (event.isNotEmpty()) {
                    // A new Gson instance is built for every upstream value.
                    val savedLocalVolumeInfo = Gson().fromJson(
                        event, LocalVolumeInfo::class.java
                    )
                    Log.d(
                        TAG,
                        "[getLocalVolumeInfo] 从存储中获取到了 savedLocalVolumeInfo: $savedLocalVolumeInfo"
                    )
                    savedLocalVolumeInfo
                } else {
                    LocalVolumeInfo(volume = 100)
                }
            } catch (e: Exception) {
                Logger.d(TAG, "[getLocalVolumeInfo] catch error: ${e.message}")
                // Malformed JSON emits the same default as an empty string, so downstream
                // collectors always receive a value for each upstream item.
                LocalVolumeInfo(volume = 100)
            }

            collector.emit(localVolumeInfo)
        }
    }
}
