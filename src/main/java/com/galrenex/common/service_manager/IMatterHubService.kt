package com.galrenex.common.service_manager

import android.content.Context
import org.json.JSONObject

/**
 * Matter Hub 服务接口
 */
interface IMatterHubService {

    /**
     * Value holder for a server-side Matter entry; as a data class, equality and hashing cover all
     * four fields, so two entries differing only in index are distinct.
     */
    data class ServerData(
        val type: String,
        val index: Int,
        val uiId: Int,
        val deviceId: String
    )

    /**
     * Key strings identifying subscribe and unsubscribe messages; they must match the sender
     * exactly.
     */
    companion object {
        const val SUBSCRIBE_MATTER_KEY = "subscribeMatterDevice"
        const val UN_SUBSCRIBE_MATTER_KEY = "unsubscribeMatterDevice"
    }

    /**
     * 处理 Matter 节点管理通知消息
     *
     * @param params 包含节点操作信息的参数
     */
    suspend fun handleMatterNodeManagementNotify(params: JSONObject)

    /**
     * 处理移除 Matter 节点消息
     *
     * @param nodeIdStr Matter 节点 ID
     */
    suspend fun handleRemoveMatterMsg(nodeIdStr: String)

    /**
     * 处理服务器订阅消息
     *
     * @param params 包含订阅设备的 JSON 对象
     * @return 订阅结果（成功/失败）
     */
    suspend fun handleServerSubscribeMsg(params: JSONObject): Boolean

    /**
     * 处理服务器取消订阅消息
     *
     * @param params 包含取消订阅设备的 JSON 对象
     * @return 取消订阅结果（成功/失败）
     */
    suspend fun handleServerUnSubscribeMsg(params: JSONObject): Boolean

    /**
     * 发起状态变更请求
     *
     * @param context 上下文对象
     * @param deviceId 设备 ID
     * @param queryParams 查询参数列表，包含状态变更信息
     * @return 状态码
     */
    suspend fun requestMatterStatusChange(
        context: Context,
        deviceId: String,
        queryParams: Map<String, Any>
    ): Int

    /**
     * 发送 Matter 请求，并根据服务器消息处理响应
     *
     * @param context 上下文对象
     * @param deviceId 设备 ID
     * @param queryParams 查询参数列表，包含状态查询信息
     * @param serverMessage 服务器返回的消息对象（可选）
     * @return 处理结果数据，包含操作结果和设备状态信息
     */
    suspend fun sendMatterRequest(
        context: Context,
        deviceId: String,
        queryParams: Map<String, Any>,
        serverMessage: Map<String, Any?>? = null
    ): Map<String, Any>

    /**
     * 更新首页请求挂起状态
     *
     * @param pending 是否挂起首页请求
     */
    fun updateHomePageRequestPending(pending: Boolean)

    /**
     * 比对 Matter 子设备与关联关系
     */
    suspend fun diffMatterSubDeviceAndRelation()

}
