package com.galrenex.localweb.web.modules

import com.galrenex.localweb.web.WsMessageManager

import kotlinx.coroutines.CoroutineScope

/**
 * Module 接口
 * 提供注册 Action 和生命周期回调
 */
interface WsModule {

    /**
     * Module 名称（用于日志和区分）
     */
    val name: String

    /**
     * 获取 Module 下的所有 Action 信息（必须在 onInit 中注册）
     */
    val actionHandlers: List<ActionInfo>

    /**
     * Module 初始化（必须在此方法中注册所有 Action）
     */
    suspend fun onInit(manager: WsMessageManager, scope: CoroutineScope)

    /**
     * Server 启动时调用
     */
    suspend fun onMount(manager: WsMessageManager, scope: CoroutineScope) {}

    /**
     * Server 断开时调用
     */
    suspend fun onUnMount() {}
}
