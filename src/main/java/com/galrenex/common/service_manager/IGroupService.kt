package com.galrenex.common.service_manager

/**
 * 群组状态变更请求接口
 */
interface IGroupService {
    /**
     * 发送请求获取群组状态
     * @param deviceId 群组ID
     * @param queryParams 目标状态
     * @return 状态码
     */
    suspend fun requestGroupStatusChange(
        deviceId: String, queryParams: Map<String, Any?>
    ): Int
}
