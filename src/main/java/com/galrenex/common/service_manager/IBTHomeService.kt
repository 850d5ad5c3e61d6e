package com.galrenex.common.service_manager

import org.json.JSONObject

/**
 * BTHome 设备服务接口
 */
interface IBTHomeService {

    /**
     * 添加设备发现
     */
    suspend fun handleAddDeviceDiscover(params: JSONObject): Boolean

    /**
     * 删除设备
     */
    suspend fun handleRemoveDevice(params: JSONObject): Boolean

    /**
     * 根据设备ID获取信息
     * @param deviceid 设备ID
     */
    fun getInformationByDeviceId(deviceid: String): BTHomeDeviceInformation?

    /**
     * 处理BindKey
     */
    suspend fun handleAuthDevice(
        sequence: String, params: JSONObject
    ): Map<String, Any>?

    /**
     * 处理SyncDeviceToMatter
     */
    fun handleSyncDeviceToMatter(sequence: String, params: JSONObject)

}
