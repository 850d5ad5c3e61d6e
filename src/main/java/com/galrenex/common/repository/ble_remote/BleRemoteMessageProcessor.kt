package com.galrenex.common.repository.ble_remote

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.uiids.UIID174Protocol
import org.json.JSONException
import org.json.JSONObject

/**
 * 蓝牙无线开关 WebSocket 消息处理器
 * 专门处理 BLE 设备相关的消息拦截
 */
object BleRemoteMessageProcessor {
    
    const val TAG = "BleRemoteMessageProcessor"

    /**
     * 检查消息是否需要拦截处理
     * @param message 要检查的 WebSocket 消息
     * @return true 表示消息已被拦截处理，false 表示未处理
     */
    fun shouldInterceptMessage(message: JSONObject?): Boolean {
        if (message == null) return false
        
        // 检查是否为蓝牙无线开关消息
        if (!isBleRemoteMessage(message)) {
            return false
        }
        
        // 处理蓝牙无线开关消息
        return handleBleMessage(message)
    }
    
    /**
     * 判断是否为蓝牙无线开关消息
     * @param message WebSocket消息
     * @return true 表示是 蓝牙无线开关 相关消息
     */
    private fun isBleRemoteMessage(message: JSONObject): Boolean {
        return try {
            val params = message.optJSONObject("params") ?: return false
            // Both keys must be present; a message missing either is passed on untouched.
            params.has(UIID174Protocol.BLE_ADDR_KEY) && params.has(UIID174Protocol.COUNT_KEY)
        } catch (e: JSONException) {
            Logger.d(TAG, "解析 BLE 消息失败 $e")
            false
        }
    }
    
    /**
     * 处理蓝牙无线开关消息
     * @param message 蓝牙无线开关消息
     * @return true 表示计数与当前状态相同，需要拦截；设备不存在或计数已改变时返回 false
     */
    private fun handleBleMessage(message: JSONObject): Boolean {
        val params = message.optJSONObject("params") ?: return false
        val bleParams = extractBleParams(params) ?: return false
        
        val (bleAddr, count) = bleParams

        // 获取关联的设备ID
        val deviceId = getBleAssociatedDeviceId(bleAddr) ?: return false

        // 检查计数是否与当前状态相同
        return checkAndNotifyUpdate(deviceId, count)
    }
    
    /**
     * 提取BLE消息参数
     * @param params 消息参数对象
     * @return Pair(bleAddr, count) 或 null
     */
    private fun extractBleParams(params: JSONObject): Pair<String, Int>? {
        return try {
            val bleAddr = params.optString(UIID174Protocol.BLE_ADDR_KEY)
            // optString returns "" for a missing value, so an empty address means not handled.
            if (bleAddr.isEmpty()) return null
            
            // A count that is not a number reads as 0, which may then match a stored count of 0
            // and be intercepted.
            val count = params.optInt(UIID174Protocol.COUNT_KEY)
            Pair(bleAddr, count)
        } catch (e: JSONException) {
            null
        }
    }
    
    /**
     * 根据 蓝牙地址 获取关联的设备ID
     */
    private fun getBleAssociatedDeviceId(bleAddr: String): String? {
        val bleRemoteDeviceInfo = BleRemoteDeviceRepository.getBleRemoteDeviceInfo(bleAddr)
        return bleRemoteDeviceInfo?.deviceid
    }
    
    /**
     * 检查新的计数值是否与设备当前状态中的计数相同
     * @param deviceId 设备ID
     * @param newCount 新的计数值
     * @return true 表示状态未改变，false 表示状态已改变
     */
    private fun checkAndNotifyUpdate(deviceId: String, newCount: Int): Boolean {
        val status = DeviceStatusManager.getStatus(deviceId)
        // The stored value must equal the Int through equals; a Long or String count never
        // matches, so the message is not intercepted.
        val lastCount = status[UIID174Protocol.COUNT_KEY]
        return lastCount == newCount
    }
}
