package com.galrenex.common.service_manager

import android.content.Context
import com.galrenex.common.model.AuthHAStatus
import com.galrenex.common.model.HADevice
import com.galrenex.common.model.HAInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

/**
 * Matter 同步 HA 服务接口
 * 负责处理 Matter 同步 HA 相关的逻辑，
 */
interface ISyncHAToMatterService {

    /**
     * 当前登录 HA 授权状态
     */
    val authHAStatusStateFlow: StateFlow<AuthHAStatus?>

    /**
     * 当前登录 HA 信息
     */
    val currentHAInfo: HAInfo?

    /**
     * 当前登录 HA 信息数据流
     */
    val currentHAInfoFlow: Flow<HAInfo?>

    /**
     * HA 设备加载好的状态数据流
     */
    val haDeviceLoadedStateFlow: StateFlow<Boolean>

    /**
     * 获取本地 HA 授权回调通知地址
     */
    val localWebAuthRedirectUrl: String?

    /**
     * 查询全部 HA 集成设备
     *
     * @return 包含 HA 集成设备信息的列表，如果查询失败则返回 null
     */
    suspend fun queryAllHAIntegration(): List<HADevice?>?

    /**
     * 查询 HA 集成
     *
     * @param params 查询参数
     * @return 查询结果的映射，如果查询失败则返回 null
     */
    suspend fun handleQueryHAIntegration(params: JSONObject): Map<String, Any>?

    /**
     * 取消 HA 授权
     */
    suspend fun unLinkHA()

    /**
     * 取消 HA 授权
     *
     * @param params 包含解除绑定相关信息的 JSON 对象
     * @return 是否取消授权成功
     */
    suspend fun handleUnLinkHA(params: JSONObject): Boolean

    /**
     * 处理 HA 授权码
     *
     * @param code 授权码
     * @param from 来源
     */
    suspend fun onHACodeReceived(code: String, from: String)

    /**
     * 获取 HA 信息
     *
     * @param context 上下文对象
     * @param params 包含 HA 信息相关参数的 JSON 对象
     * @return 包含 HA 信息的 Map
     */
    suspend fun handleHAInfo(context: Context, params: JSONObject): Map<String, Any>?

    /**
     * 处理 HA 免登
     *
     * @param context 上下文对象
     * @param address 主机地址
     * @param port 端口号
     * @param protocol 协议
     * @param redirectHost 回调主机
     * @param redirectUri 回调地址
     * @return 免登结果的 Map
     */
    suspend fun handleLocalWebHAAuth(
        context: Context,
        address: String,
        port: String,
        protocol: String,
        redirectHost: String,
        redirectUri: String
    ): Map<String, Any>?

    /**
     * 处理同步 Entity 到 Matter 服务端
     *
     * @param params 包含同步 Entity 相关信息的 JSON 对象
     */
    fun handleSyncEntitiesToMatter(sequence: String, params: JSONObject)

    /**
     * 处理同步 Entity 到 Matter 服务端
     *
     * @param syncEntityIdList 实体 ID 列表
     */
    suspend fun handleSyncEntitiesToMatter(syncEntityIdList: List<String>): List<String>

}
