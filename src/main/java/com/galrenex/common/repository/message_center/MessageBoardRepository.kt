/*
 * Saves a message-board configuration as JSON through SecureConfigManager and reads it back either
 * once or as a Flow. An empty or unparsable stored value becomes a default MessageBoardDataConfig.
 * Separately, message-board text, remind state and font size from DeviceInfoRepository are
 * combined into WsMessageBoardData. One shared instance comes from getInstance.
 */
package com.galrenex.common.repository.message_center

import android.util.Log
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.setting_config.SecureConfigManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

class MessageBoardRepository {
    private val gson = Gson()

    companion object {
        private const val TAG: String = "MessageBoardRepository"

        @Volatile
        private var instance: MessageBoardRepository? = null

        fun getInstance(): MessageBoardRepository {
            // Double-checked locking: once the instance is set, the fast path skips the lock, and
            // @Volatile makes the instance written inside the lock visible to other threads.
            return instance ?: synchronized(this) {
                instance ?: MessageBoardRepository().also { instance = it }
            }
        }
    }

    fun setMessageBoardConfig(config: MessageBoardDataConfig) {
        // This key must match the one read in getMessageBoardConfig and getMessageBoardConfigFlow,
        // or saved values are never seen.
        SecureConfigManager.putString("MASSAGE_BOARD_CONFIG", gson.toJson(config))
    }

    /**
     * 获取留言板配置
     * 1. 同步
     */
    fun getMessageBoardConfig(): MessageBoardDataConfig {
        val s = SecureConfigManager.getString("MASSAGE_BOARD_CONFIG", "")

        // When nothing is stored yet, a default config is returned instead of null.
        return if (s.isNullOrEmpty()) {
            MessageBoardDataConfig()
        } else {
            try {
                gson.fromJson(s, MessageBoardDataConfig::class.java)
            } catch (e: Exception) {
                // Malformed JSON is logged and replaced by defaults, so callers never see the
                // parse exception.
                Log.e(TAG, "解析设备信息失败", e)
                MessageBoardDataConfig()
            }
        }
    }

    /**
     * 响应式 Flow，监听变化
     * 1. 支持观察数据变化
     */
    fun getMessageBoardConfigFlow() = SecureConfigManager
        .getStringFlow("MASSAGE_BOARD_CONFIG", "")
        .map { s ->
            if (s.isNullOrEmpty()) {
                // Each emitted string is parsed the same way as in getMessageBoardConfig, so empty
                // or broken values map to defaults.
                MessageBoardDataConfig()
            } else {
                try {
                    gson.fromJson(s, MessageBoardDataConfig::class.java)
                } catch (e: Exception) {
                    Log.e(TAG, "解析设备信息失败", e)
                    MessageBoardDataConfig()
                }
            }
        }

    fun getMessageBoardStringFlow() = DeviceInfoRepository.getDeviceInfoParamFlow<String>(
        "messageBoard",
        object : TypeToken<String>() {}.type,
        ""
    )

    fun getRemindMessageStringFlow() = DeviceInfoRepository.getDeviceInfoParamFlow<String>(
        "remindMessage",
        object : TypeToken<String>() {}.type,
        ""
    )

    fun getMessageBoardFlow(): Flow<WsMessageBoardData> {

        // combine emits only after all three flows have produced a value, then again whenever any
        // of them changes. A remind value that RemindMessage.fromValue maps to null becomes
        // NORMAL, and an unmatched font size becomes MIDDLE.
        return combine(
            getMessageBoardStringFlow(),
            getRemindMessageStringFlow(),
            DeviceInfoRepository.getDeviceInfoParamFlow<String>(
                "messageBoardFontSize",
                object : TypeToken<String>() {}.type,
                MessageBoardFontSize.MIDDLE.value
            )

        ) { messageResult, remindMessageResult, messageBoardFontSizeResult ->
            WsMessageBoardData(
                messageBoard = messageResult,
                remindMessage = RemindMessage.fromValue(remindMessageResult)
                    ?: RemindMessage.NORMAL,
                messageBoardFontSize = MessageBoardFontSize.fromValue(messageBoardFontSizeResult)
                    ?: MessageBoardFontSize.MIDDLE
            )
        }
    }


    /**
     * The default here is null rather than the empty string used by getMessageBoardStringFlow, so
     * a missing message can be told apart from an empty one.
     */
    fun getMessage(): String? {
        return DeviceInfoRepository.getDeviceInfoParam<String?>(
            key = "messageBoard",
            typeToken = object : TypeToken<String>() {}.type,
            default = null
        )
    }

    fun getMessageFlow(): Flow<String?> {
        return DeviceInfoRepository
            .getDeviceInfoParamFlow<String?>(
                key = "messageBoard",
                typeToken = object : TypeToken<String>() {}.type,
                default = null
            )
    }


    fun init() {

    }
}
