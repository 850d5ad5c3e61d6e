package com.galrenex.common.service_manager

/**
 * Hue 状态变更请求接口
 */
interface IHueService {

    /**
     * 发送Hue状态变更请求
     * @param deviceid 设备ID
     * @param queryParams 设备状态
     * @param newStatus 新状态（可选）
     * @return 状态码
     */
    suspend fun requestHueStatusChange(
        deviceid: String, queryParams: Map<String, Any?>, newStatus: Map<String, Any?>? = null
    ): Int

}
