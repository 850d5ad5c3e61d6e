/*
 * Stores each device's notifications through SecureConfigManager: a JSON list of NotifyInfo under
 * one key, and a notification type string under another. The two add methods take a per-device
 * lock from the companion map, read the list, append, and save it. Saving drops messages older
 * than seven days. Duplicate checks compare trigTime plus a canonical payload string from
 * canonicalValue, so the order of map entries and 1 versus 1.0 make no difference. Readers get
 * either a one-time list or a Flow that parses each stored string again.
 */
package com.galrenex.common.protocol.functions

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.message_center.NotificationType
import com.galrenex.common.repository.message_center.NotifyInfo
import com.galrenex.common.setting_config.SecureConfigManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

interface LocalFunction {

    /**
     * 通知推送所需的参数
     */
    fun getNotifyPushParams(): List<Map<String, Any?>>?

    fun isSupperNotificationTypeRelationDevice(): Boolean? = false

    /**
     * Returns null unless overridden, and the overload below forwards here, so overriding this one
     * method covers both calls.
     */
    fun getTrigTime(thingID: String): Any? = null
    // 获取通知消息 trigTime，默认忽略 triggerParams
    fun getTrigTime(thingID: String, triggerParams: Map<String, Any>?): Any? = getTrigTime(thingID)

    /**
     * 通知存储 list 默认key值
     */
    fun getMessageKey(deviceid: String) : String {
        return "NEW_DEVICE_MESSAGE_TYPE_$deviceid"
    }

    /**
     * 通知类型存储 key值
     */
    fun getNotifyTypeKey(deviceid: String) : String {
        return "DEVICE_NOTIFICATION_TYPE_$deviceid"
    }
    /**
     * 清除所有信息
     */
    fun clearLocalData(deviceid: String) {
        // Both keys come from the overridable key methods, so an implementation that changes its
        // keys clears its own entries.
        val messageKey = getMessageKey(deviceid)
        val notificationTypeKey = getNotifyTypeKey(deviceid)
        SecureConfigManager.remove(messageKey)
        SecureConfigManager.remove(notificationTypeKey)
    }

    /**
     * 获取设备锁
     */
    fun getDeviceLock(deviceId: String): Any {
        // ConcurrentHashMap.getOrPut stores a value only when the key is absent, so racing callers
        // share one lock object; nothing removes entries, so each device id seen keeps its lock.
        return deviceLocks.getOrPut(deviceId){Any()}
    }
    /**
     * 安全地添加消息到本地存储
     * 使用设备锁确保线程安全
     */
    fun addMessageSafely(deviceId: String, notifyInfo: NotifyInfo) {
        val lock = getDeviceLock(deviceId)
        // The read, append and save must happen under one lock, or two concurrent adds could both
        // read the old list and the later save would drop the other's message.
        synchronized(lock) {
            val currentList = getLocalMessage(deviceId).toMutableList()
            currentList.add(notifyInfo)
            saveLocalMessage(deviceId, currentList.toList())
        }
    }
    /**
     * Returns false when a stored message has the same trigTime and payload key. For example, a
     * stored payload {b=2, a=1.0} and an incoming {a=1, b=2} at the same trigTime both give
     * "{a:1,b:2}", so the incoming one is rejected.
     */
    fun addMessageIfAbsent(deviceId: String, notifyInfo: NotifyInfo): Boolean {
        val lock = getDeviceLock(deviceId)
        synchronized(lock) {
            val messageList = getLocalMessage(deviceId)
            val incomingPayloadKey = payloadKey(notifyInfo.payload)
            if (messageList.isEmpty()) {
                saveLocalMessage(deviceId, messageList + notifyInfo)
                return true
            }

            val duplicated = messageList.any {
                it.trigTime == notifyInfo.trigTime && payloadKey(it.payload) == incomingPayloadKey
            }
            if (duplicated) {
                return false
            }

            // The method returns true even if saveLocalMessage then drops the new message for
            // being older than seven days.
            saveLocalMessage(deviceId, messageList + notifyInfo)
            return true
        }
    }
    fun setNotificationType(deviceid: String, type: NotificationType) {
        val notificationTypeKey = getNotifyTypeKey(deviceid)
        SecureConfigManager.putString(notificationTypeKey, type.value)
    }

    fun getNotificationType(deviceid: String): NotificationType {
        val notificationTypeKey = getNotifyTypeKey(deviceid)
        // 存储的值可能被引号包裹，解析前去除
        val notifyType = SecureConfigManager.getString(notificationTypeKey, NotificationType.NORMAL.value)
        Log.d("LocalFunction", "当前 $deviceid notifyType:" + notifyType)
        // removeSurrounding strips a quote only when the string starts and ends with one, and a
        // missing key falls back to NORMAL.
        return NotificationType.fromValue((notifyType.removeSurrounding("\"")))
    }

    fun getNotificationTypeFlow(deviceid: String): Flow<String> {
        val notificationTypeKey = getNotifyTypeKey(deviceid)
        // The Flow emits the raw stored string, and unlike getNotificationType it does not strip
        // quotes.
        return SecureConfigManager.getStringFlow(notificationTypeKey, NotificationType.NORMAL.value)
    }
    fun saveLocalMessage(deviceid: String, messageInfo: List<NotifyInfo>) {
        val messageKey = getMessageKey(deviceid)
        val now = System.currentTimeMillis()
        // The cutoff is 604,800,000 ms back. With now = 1,000,000,000,000 it is 999,395,200,000,
        // so a message with trigTime 999,395,199,999 is dropped.
        val sevenDaysAgo = now - (7 * 24 * 60 * 60 * 1000L)

        // 丢弃超过七天的消息，没有 trigTime 的消息保留
        val fastFilteredList = messageInfo.filter { message ->
            val trigTime = message.trigTime
            trigTime == null || trigTime >= sevenDaysAgo
        }

        // 序列化消息列表并保存
        val messageListJson = Gson().toJson(fastFilteredList)
        SecureConfigManager.putString(messageKey, messageListJson)
    }

    fun getLocalMessage(deviceid: String): List<NotifyInfo> {
        val messageKey = getMessageKey(deviceid)
        val messageListStr = SecureConfigManager.getString(messageKey)
        Log.d("LocalFunction", "从存储中获取到了 messageListStr: $messageListStr")
        // An empty string means that nothing is stored, and the method returns an empty list.
        if (messageListStr.isNotEmpty()) {
            try {
                val type = object : TypeToken<List<NotifyInfo>>() {}.type

                val messageList: List<NotifyInfo> = Gson().fromJson(messageListStr, type)
                Log.d("LocalFunction", "从存储中获取到了 messageList: $messageList")
                return messageList
            } catch (e: Exception) {
                // 处理解析错误，记录日志并返回空列表
                Logger.d("LocalFunction", "解析JSON失败: ${e.message}")
                // 发生异常时清除可能损坏的数据
                SecureConfigManager.remove(messageKey)
            }
        }
        return emptyList()
    }

    fun getLocalMessageFlow(deviceid: String): Flow<List<NotifyInfo>> {
        val messageKey = getMessageKey(deviceid)
        // The stored string is parsed again on each emission. Unlike getLocalMessage, a parse
        // failure here leaves the stored data in place and emits an empty list.
        return SecureConfigManager.getStringFlow(messageKey).map { messageListStr ->
            Log.d("LocalFunction", "getLocalMessageFlow > messageListStr=$messageListStr")
            if (!messageListStr.isNullOrEmpty()) {
                try {
                    val type = object : TypeToken<List<NotifyInfo>>() {}.type

                    val messageList: List<NotifyInfo>? = Gson().fromJson(messageListStr, type)
                    Log.d("LocalFunction", "getLocalMessageFlow 从存储中获取到了 messageList: $messageList")
                    // Gson can return null for a JSON null, and this maps that case to an empty
                    // list.
                    messageList ?: emptyList()
                } catch (e: Exception) {
                    // 处理解析错误，记录日志并返回空列表
                    Logger.d("LocalFunction", "getLocalMessageFlow 解析JSON失败: ${e.message}")
                    emptyList()
                }
            } else {
                emptyList()
            }
        }
    }


    /**
     * The companion is shared by every implementation, so two implementing classes use the same
     * lock for the same device id.
     */
    companion object {
        // 存储每个设备的锁
        private val deviceLocks = ConcurrentHashMap<String, Any>()

        /**
         * An integral number becomes a Long string, so 1, 1L and 1.0 all give "1", while 1.5 and
         * NaN keep their Double text. A map is sorted by the key's string and written as
         * {k:v,...}. A list keeps its order. Anything else uses toString().
         */
        private fun canonicalValue(value: Any?): String {
            if (value == null) return "null"
            if (value is Number) {
                val number = value.toDouble()
                return if (number.isNaN() || number.isInfinite() || number % 1.0 != 0.0) {
                    number.toString()
                } else {
                    number.toLong().toString()
                }
            }
            if (value is Map<*, *>) {
                return value.entries
                    .sortedBy { it.key.toString() }
                    .joinToString(prefix = "{", postfix = "}", separator = ",") { entry ->
                        "${entry.key}:${canonicalValue(entry.value)}"
                    }
            }
            if (value is List<*>) {
                return value.joinToString(prefix = "[", postfix = "]", separator = ",") { item ->
                    canonicalValue(item)
                }
            }
            return value.toString()
        }

        /**
         * A null payload gives "null".
         */
        fun payloadKey(payload: Map<*, *>?): String {
            return canonicalValue(payload)
        }

        fun valueKey(value: Any?): String {
            return canonicalValue(value)
        }
    }
}
