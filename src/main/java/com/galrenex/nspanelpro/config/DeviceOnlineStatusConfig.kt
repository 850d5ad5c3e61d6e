/*
 * Keeps a registry of per-device-type online checks keyed by uiid and fills it lazily: getHandler
 * and hasSpecialHandler call initialize on first use, which registers Door102Handler for uiid 102.
 * A caller looks up a handler by uiid and passes it the device's status map, and the handler
 * decides online or offline from timestamps in that map.
 */
package com.galrenex.nspanelpro.config

import android.util.Log
import com.galrenex.common.utils.DateTimeUtil

/**
 * - Device Online Status Config -
 * 
 * 配置中心，用于管理不同设备类型的在线状态处理逻辑
 */
object DeviceOnlineStatusConfig {

    private const val TAG = "DeviceOnlineStatusConfig"
    
    /**
     * 设备在线状态处理器接口
     */
    interface OnlineStatusHandler {
        /**
         * 根据设备状态判断在线状态
         * @param status 设备状态映射
         * @return 是否在线
         */
        fun calculateOnlineStatus(status: Map<String, Any>): Boolean

    }
    
    // 注册的处理器映射
    private val handlers = mutableMapOf<Int, OnlineStatusHandler>()

    // 标记是否已初始化
    private var isInitialized = false
    
    /**
     * 初始化配置中心，注册预定义的处理器
     */
    @Synchronized
    fun initialize() {
        // The flag turns later calls into no-ops, so the default handler is registered once.
        if (isInitialized) {
            Log.d(TAG, "DeviceOnlineStatusConfig 已经初始化过")
            return
        }
        
        // 注册 UIID 102 的处理器
        registerHandler(102, Door102Handler)
        
        isInitialized = true
        Log.d(TAG, "DeviceOnlineStatusConfig 初始化完成")
    }
    
    /**
     * 注册设备在线状态处理器
     * @param uiid 设备类型uiid
     * @param handler 处理器实现
     */
    fun registerHandler(uiid: Int, handler: OnlineStatusHandler) {
        // A second registration for the same uiid replaces the earlier handler.
        handlers[uiid] = handler
        Log.d(TAG, "注册设备在线状态处理器: uiid=$uiid")
    }
    
    /**
     * 获取指定设备类型的处理器
     * @param uiid 设备类型uiid
     * @return 处理器实现，如果没有则返回null
     */
    fun getHandler(uiid: Int): OnlineStatusHandler? {
        // 确保已初始化
        if (!isInitialized) {
            initialize()
        }
        return handlers[uiid]
    }
    
    /**
     * 检查是否有指定设备类型的特殊处理逻辑
     * @param uiid 设备类型uiid
     * @return 如果有特殊处理逻辑返回true，否则返回false
     */
    fun hasSpecialHandler(uiid: Int): Boolean {
        // 确保已初始化
        if (!isInitialized) {
            initialize()
        }
        return handlers.containsKey(uiid)
    }

    // UIID 102 的处理器
    object Door102Handler : OnlineStatusHandler {
        private const val OFFLINE_TIME = 7500000L // 2小时5分钟，单位毫秒
        
        override fun calculateOnlineStatus(status: Map<String, Any>): Boolean {
            val actionTime = getTime(status, "actionTime")
            val lastUpdateTime = getTime(status, "lastUpdateTime")
            val currentTime = System.currentTimeMillis()

            Log.d(TAG, "计算在线状态: actionTime=$actionTime, lastUpdateTime=$lastUpdateTime, currentTime=$currentTime")

            // If both timestamps are missing or unreadable, both read as 0 and the device counts
            // as offline.
            if (actionTime == 0L && lastUpdateTime == 0L) {
                return false
            }

            // Either timestamp inside the window is enough. For example, actionTime 0 and
            // lastUpdateTime one hour ago gives 3,600,000 < 7,500,000, so the result is true.
            return (currentTime - actionTime < OFFLINE_TIME) ||
                    (currentTime - lastUpdateTime < OFFLINE_TIME)
        }

        private fun getTime(status: Map<String, Any>, key: String): Long {
            val value = status[key]
            // Numbers are used as they are and strings go through DateTimeUtil.parseTime. A
            // missing key or any other type gives 0.
            return when (value) {
                is Number -> value.toLong()
                is String -> {
                    DateTimeUtil.parseTime(value)
                }
                else -> 0
            }
        }
    }

    
    // 可以在这里添加更多设备类型的处理器
}
