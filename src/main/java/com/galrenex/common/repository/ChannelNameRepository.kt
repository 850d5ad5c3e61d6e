package com.galrenex.common.repository

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Names of a device's channels, kept in the device's tags under [channelNameKey] as a map from
 * channel index ("0", "1", ...) to name.
 */
class ChannelNameRepository(context: Context) {
    companion object {
        private const val TAG = "ChannelNameRepository"
        const val channelNameKey = "ck_channel_name"

        @Volatile
        private var instance: ChannelNameRepository? = null

        fun getInstance(context: Context): ChannelNameRepository {
            return instance ?: synchronized(this) {
                // Built with the application context; the context of a later call is never used.
                instance ?: ChannelNameRepository(context.applicationContext).also { instance = it }
            }
        }
    }

    private val deviceRepository = DeviceRepository.getInstance(context)

    /**
     * Null when there are no tags or the entry is not a map; key and value types are not checked.
     */
    private fun namesOf(tags: Map<String, Any>?): Map<String, Any?>? {
        @Suppress("UNCHECKED_CAST")
        return tags?.get(channelNameKey) as? Map<String, Any?>
    }

    /**
     * The stored name of one channel, null when it has none.
     */
    fun getChannelName(deviceId: String, outlet: Int): String? =
        namesOf(deviceRepository.getDeviceCacheById(deviceId)?.tags)?.get(outlet.toString()) as? String

    /**
     * Emits only when this channel's name changes, not on every update of the device.
     */
    fun getChannelNameFlow(deviceId: String, outlet: Int): Flow<String?> =
        deviceRepository.getDeviceFlowById(deviceId)
            .map { namesOf(it?.tags)?.get(outlet.toString()) as? String }
            .distinctUntilChanged()

    fun getChannelNameMapFlow(deviceId: String): Flow<Map<String, Any?>?> =
        deviceRepository.getDeviceFlowById(deviceId)
            .map { namesOf(it?.tags) }
            .distinctUntilChanged()

    /**
     * Stores the names given as a JSON object from channel index to name.
     */
    suspend fun setChannelName(deviceId: String, channelNames: String) {
        val device = deviceRepository.getDeviceById(deviceId)
        if (device == null) {
            Log.w(TAG, "setChannelName: 设备不存在 $deviceId")
            return
        }
        // Malformed JSON throws out of this function before anything is stored.
        val names: Map<String, Any?> = Gson().fromJson(channelNames, object : TypeToken<Map<String, Any?>>() {}.type)
        // Replaces the whole name map; all other tags are kept as they were.
        deviceRepository.updateDevice(device.copy(tags = (device.tags ?: emptyMap()) + (channelNameKey to names)))
    }

    /**
     * The cloud reports changed channel names in the same JSON form.
     */
    suspend fun handleChannelNameChange(deviceId: String, channelNames: String) {
        setChannelName(deviceId, channelNames)
    }
}
