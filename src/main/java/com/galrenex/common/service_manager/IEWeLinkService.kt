package com.galrenex.common.service_manager

/**
 * eWeLink 状态变更请求接口
 */
interface IEWeLinkService {
    /**
     * 发送局域网请求
     * @param deviceid 设备 ID
     * @param queryParams 查询参数
     * @return 局域网请求响应数据
     */
    suspend fun sendLanRequest(
        deviceid: String, queryParams: Map<String, String>
    ): Map<String, Any?>?

    /**
     * 发送设备状态变更请求
     * @param deviceid 设备 ID
     * @param queryParams 变更参数
     */
    suspend fun requestDeviceStatusChange(
        deviceid: String, queryParams: Map<String, String>
    ): Int
}
