/*
 * Groups the eWeLink WebSocket features into one module with an init, mount and unmount lifecycle.
 * Init registers four request handlers: auth QR code, login, device list and scene list. Mount
 * starts four coroutine collections in the supplied scope, for user info, device changes, scene
 * changes and session auth, and keeps their Jobs. Unmount cancels every Job kept so far, so it
 * only has something to cancel after a mount.
 */
package com.galrenex.localweb.web.modules.ewelink

import com.galrenex.localweb.web.WsMessageManager
import com.galrenex.localweb.web.modules.BaseWsModule
import com.galrenex.localweb.web.modules.ewelink.collection.startDevicesChangeCollection
import com.galrenex.localweb.web.modules.ewelink.collection.startEwelinkSessionAuthCollection
import com.galrenex.localweb.web.modules.ewelink.collection.startSceneChangeCollection
import com.galrenex.localweb.web.modules.ewelink.collection.startUserInfoCollection
import com.galrenex.localweb.web.modules.ewelink.handler.GetAuthQRCodeHandler
import com.galrenex.localweb.web.modules.ewelink.handler.GetDeviceListHandler
import com.galrenex.localweb.web.modules.ewelink.handler.GetSceneListHandler
import com.galrenex.localweb.web.modules.ewelink.handler.LoginHandler
import com.galrenex.localweb.web.util.cancelAll
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import java.util.concurrent.CopyOnWriteArrayList

/**
 * eWeLink 模块
 *
 * 统一管理 eWeLink 账号登录功能，包括：
 * - 获取授权二维码
 * - 登录 eWeLink 账号
 *
 * @see GetAuthQRCodeHandler 获取授权二维码
 * @see LoginHandler 登录账号
 */
class EwelinkModule : BaseWsModule("ewelink") {

    companion object {
        const val TAG = "EwelinkModule"
    }

    /**
     * 存储所有数据流收集 Job，用于在 [onUnMount] 中批量取消
     */
    private val collectionJobs = CopyOnWriteArrayList<Job>()

    override suspend fun onInit(manager: WsMessageManager, scope: CoroutineScope) {
        super.onInit(manager, scope)
        // 注册 getAuthQRCode 处理器
        registerRequest(GetAuthQRCodeHandler())

        // 注册 login 处理器
        registerRequest(LoginHandler())

        // 注册 getDeviceList 处理器
        registerRequest(GetDeviceListHandler())

        // 注册 getSceneList 处理器
        registerRequest(GetSceneListHandler())
    }

    /**
     * Each start call launches in the given scope and returns its Job, and the four Jobs are added
     * in one addAll. A second mount appends four more Jobs rather than replacing the earlier ones.
     */
    override suspend fun onMount(manager: WsMessageManager, scope: CoroutineScope) {
        collectionJobs.addAll(
            listOf(
                scope.startUserInfoCollection(),
                scope.startDevicesChangeCollection(),
                scope.startSceneChangeCollection(),
                scope.startEwelinkSessionAuthCollection(),
            )
        )
    }

    /**
     * Cancels through the stored Jobs, not the scope, so the scope passed to onMount is not
     * cancelled here.
     */
    override suspend fun onUnMount() {
        collectionJobs.cancelAll()
    }
}
