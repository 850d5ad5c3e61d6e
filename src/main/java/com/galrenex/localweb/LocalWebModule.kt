/*
 * Runs two local web servers on the device, the main local web server and a Zigbee map server,
 * each serving files from its own WebAssetManager directory. initialize must run first: it sets up
 * the context, user store, both servers and the WebSocket session table, hooks the eWeLink
 * WebSocket connection, then starts the servers and restores the custom-domain mDNS broadcast. The
 * isInitialized flag is shared state that gates getPort, start and installFromOem, and stop clears
 * it. Background work runs on one IO coroutine scope. The icon and name lookups pass through to
 * host-set providers and return null while those are unset.
 */
package com.galrenex.localweb

import android.content.Context
import android.util.Log

import com.galrenex.common.lan.CustomDomainMdnsManager
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.service_manager.ConnectStatusCallback
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.localweb.init.InitManager
import com.galrenex.localweb.init.WebAssetManager
import com.galrenex.localweb.user.UserStoreManager
import com.galrenex.localweb.web.LocalWebServer
import com.galrenex.localweb.web.PendingReportManager
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.ZigbeeMapServer
import com.galrenex.localweb.web.onEWelinkWebSocketConnected
import com.galrenex.localweb.web.report.TagsReportManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object LocalWebModule {
    const val TAG = "LocalWebModule"
    /**
     * Holds the application context. Reading it before initialize, including through
     * requireContext, throws UninitializedPropertyAccessException.
     */
    internal lateinit var context: Context
        private set
    private lateinit var assetManager: WebAssetManager
    private lateinit var zigbeeMapAssetManager: WebAssetManager
    internal lateinit var server: LocalWebServer
        private set
    internal lateinit var zigbeeMapServer: ZigbeeMapServer
        private set

    /**
     * Volatile so that a flag change made on one thread is seen by threads calling start, stop or
     * getPort.
     */
    @Volatile
    private var isInitialized = false

    private var callback: LocalWebCallback? = null

    var iconProvider: IconProvider? = null
    var commonProvider: CommonProvider? = null

    /**
     * SupervisorJob means one failing launch, such as a server start, does not cancel the scope or
     * the other coroutines in it.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Returns 0 before initialize or after stop, so the lateinit server is never read while unset.
     */
    fun getPort(): Int = if (isInitialized) server.PORT else 0
    /**
     * 初始化本地 Web 模块
     *
     * 初始化依赖、资源管理及 WebSocket 会话表，并请求启动本地服务器。
     *
     * 重复调用会被忽略。
     *
     * @param ctx Android Context（会自动转换为 Application 级别）
     */
    fun initialize(ctx: Context, localWebCallback: LocalWebCallback? = null) {
        if (isInitialized) {
            Log.d(TAG, "LocalWebModule 已初始化，跳过")
            return
        }

        // Set before the setup steps, so any later call that sees it returns at the check above.
        isInitialized = true

        // 保存业务层回调
        this.callback = localWebCallback

        // 使用 applicationContext 避免 Activity 内存泄漏
        context = ctx.applicationContext

        // 初始化用户存储管理器
        UserStoreManager.initialize(context)

        // 创建资源管理器
        assetManager = WebAssetManager(context)
        // The second manager uses the "web-zigbee-map" resource set, and the Zigbee map server
        // below serves its webDir.
        zigbeeMapAssetManager = WebAssetManager(context, "web-zigbee-map")

        // 创建服务器实例
        server = LocalWebServer(assetManager.webDir)
        zigbeeMapServer = ZigbeeMapServer(zigbeeMapAssetManager.webDir)

        // 初始化 WebSocket 会话表
        WsSessionManager.init()

        // Runs after the session table is set up, so the connection hook is registered only once
        // that table exists.
        initWebSocket()

        Logger.i(TAG, "LocalWebModule 初始化完成，webDir=${assetManager.webDir.absolutePath}")
        start()
        Logger.i(TAG, "已请求启动 LocalWeb 本地服务器")

        // Launches asynchronously, so initialize returns before the repository read completes.
        restoreCustomDomainMdns()
    }

    /**
     * 从持久化层恢复自定义域名配置并重新广播 mDNS 域名。
     */
    private fun restoreCustomDomainMdns() {
        scope.launch {
            val info = CommonDataRepository.getCustomDomainInfo()
            val domain = info?.domain
            // Broadcasts only when a record exists, it is enabled and the domain is non-empty. For
            // example, enable=false or domain "" registers nothing.
            if (info != null && info.enable && !domain.isNullOrEmpty()) {
                Logger.i(TAG, "恢复自定义访问域名广播: $domain")
                CustomDomainMdnsManager.register(context, domain)
            }
        }
    }

    // ═════════════════════════════════════════════════════════════
    //  对外接口
    //
    // 由 IconProvider / CommonProvider 提供实现，未设置时返回 null。
    //
    // ═════════════════════════════════════════════════════════════

    /**
     * 通过 IconProvider 获取图标字节数组
     * @param name 图标文件名
     * @return 图标字节数组，未提供 IconProvider 时返回 null
     */
    fun getIcon(name: String): ByteArray? = iconProvider?.getIconBytes(name)

    /**
     * 根据 UIID 获取简单图标名称。
     * @param uiid 设备 UIID
     * @return 图标名称，未提供 IconProvider 时返回 null
     */
    fun getSimpleIconNameForUiid(uiid: Int): String? = iconProvider?.getSimpleIconNameForUiid(uiid)

    /**
     * 根据场景 icon 索引获取图标名称（用于场景图标显示）。
     * @param iconIndex 场景图标索引
     * @return 图标名称，未提供 IconProvider 时返回 null
     */
    fun getSceneIconNameForIconIndex(iconIndex: Int): String? =
        iconProvider?.getSceneIconNameForIconIndex(iconIndex)

    /**
     * 根据设备 UIID 获取多联/多路设备的默认通道名称。
     * LocalWebModule 仅透传给 CommonProvider。
     * @param uiid 设备 UIID
     * @return Map<通道, 名称>，未提供 CommonProvider 时返回 null
     */
    fun getMultiOutletDefaultNames(uiid: Int): Map<Int, String>? =
        commonProvider?.getMultiOutletDefaultNames(uiid)

    /**
     * If the service is not bound yet, onBound runs later when binding completes. Otherwise it
     * runs immediately, so the connect listener is registered in either case.
     */
    private fun initWebSocket() {
        // webSocketService 还没 bind 时注册监听，bind 后再执行 onBound
        if (ServiceManager.webSocketService == null) {
            ServiceManager.registerServiceBindStateListener(
                ServiceType.WebSocketService, _websocketServiceBindStateListener
            )
        } else {
            Logger.i(TAG, "WebSocketService 已经 bind 过，直接执行 onBound")
            _websocketServiceBindStateListener.onBound()
        }
    }


    // ========== WebSocketService 绑定监听 ==========
    private val _websocketServiceBindStateListener by lazy {
        object : ServiceBindStateListener {
            override fun onBound() {
                Logger.d(TAG, "ServiceBindStateListener onBound")
                // If the service is null at this point, no connect-status listener is registered.
                ServiceManager.webSocketService?.registerConnectStatusListener(
                    ConnectStatusCallback({
                        onEWelinkWebSocketConnected()
                    })
                )
            }
        }
    }

    // ═════════════════════════════════════════════════════════════
    //  登录成功回调
    //
    // ═════════════════════════════════════════════════════════════

    /**
     * 通知业务层 eWeLink 登录成功
     */
    internal suspend fun notifyEWelinkLoginSuccess(region: String?) {
        // A null region is passed on as an empty string. With no callback set, nothing happens.
        callback?.onEWelinkLoginSuccess(region.orEmpty())
    }

    fun requireContext(): Context {
        return context
    }

    // ========== 本地服务器生命周期管理 ==========

    /**
     * 启动本地 WebView 服务器（含初始化检查）
     *
     * 未初始化时直接返回。
     */
    fun start() {
        if (!isInitialized) {
            Logger.e(TAG, "请先调用 initialize() 方法")
            return
        }
        Log.d(TAG, "准备启动 LocalWeb 服务器，初始化状态=${assetManager.isInitialized()}")
        // 检查 Web 资源是否就绪
        val initManager = InitManager(context)
        // A not-ready result only logs an error here, and the main server is still launched. The
        // Zigbee branch below stops instead.
        initManager.ensureReady { ready ->
            if (!ready) {
                Logger.e(TAG, "Web 资源未就绪")
            }

            // 在协程中启动服务器
            scope.launch {
                server.start()
            }

            // Logged right after the launch, so server.start may not have run yet.
            Logger.i(TAG, "LocalWeb 服务器已启动，端口=${getPort()}")
        }

        val zigbeeMapInitManager = InitManager(context, "web-zigbee-map")
        zigbeeMapInitManager.ensureReady { ready ->
            if (!ready) {
                Logger.e(TAG, "Zigbee map Web 资源未就绪")
                return@ensureReady
            }

            // 在协程中启动 ZigbeeMap 服务器
            scope.launch {
                zigbeeMapServer.start()
            }

            // The port shown here is a fixed literal and is not read from zigbeeMapServer.
            Logger.i(TAG, "ZigbeeMap 服务器已启动，端口=8080")
        }
    }

    /**
     * 停止本地 WebView 服务器
     */
    fun stop() {
        if (isInitialized) {
            // The servers are stopped asynchronously, but the flag clears at once. After that
            // getPort returns 0, start refuses to run, and a new initialize call rebuilds both
            // servers.
            scope.launch {
                server.stop()
                zigbeeMapServer.stop()
            }
            Logger.i(TAG, "LocalWeb 服务器已停止")
            isInitialized = false
        }
    }

    /**
     * 从OEM资源更新本地Web资源
     */
    suspend fun installFromOem(): Result<Unit> {
        // ══════════════════════════════════════════════════
        // 第 1 阶段：前置检查
        // ══════════════════════════════════════════════════
        if (
            !this::assetManager.isInitialized ||
            !isInitialized
        ) {
            // Needs both the asset manager and the flag, since stop clears only the flag.
            Log.e(TAG, "LocalWebModule 未初始化，无法安装资源")
            return Result.failure(IllegalStateException("LocalWebModule 未初始化"))
        }

        // Only the main server and its webDir are replaced here. The Zigbee map server is not
        // touched.
        return try {
            Log.i(TAG, "开始从 OEM 更新本地网页资源...")

            // ══════════════════════════════════════════════════
            // 第 2 阶段：停止服务器
            // ══════════════════════════════════════════════════
            server.stop()
            Log.i(TAG, "服务器已停止")

            // ══════════════════════════════════════════════════
            // 第 3 阶段：删除旧资源
            // ══════════════════════════════════════════════════
            val targetDir = assetManager.webDir
            // The delete result is only logged, and copying goes ahead either way.
            if (targetDir.exists()) {
                val deleted = targetDir.deleteRecursively()
                Log.i(TAG, "旧资源删除${if (deleted) "成功" else "失败"}")
            }

            // ══════════════════════════════════════════════════
            // 第 4 阶段：复制新资源
            // ══════════════════════════════════════════════════
            val copyResult = assetManager.copyFromOem()

            // Both branches restart the server, but success is returned only when copyFromOem
            // reports true.
            return if (copyResult) {
                Log.i(TAG, "本地网页资源复制成功，准备重启服务器...")

                // ══════════════════════════════════════════════════
                // 第 5 阶段：重启服务器
                // ══════════════════════════════════════════════════
                server.start()
                Log.i(TAG, "本地网页资源更新完成，服务器已重启")

                Result.success(Unit)
            } else {
                Log.e(TAG, "本地网页资源复制失败，尝试重启服务器")
                // 即使复制失败，也尝试重启服务器
                server.start()

                Result.failure(Exception("复制 Web 资源失败"))
            }
        } catch (e: Exception) {
            // Any exception from stop, delete or copy ends up here. A restart is attempted, a
            // failure of that restart is only logged, and the original exception is returned.
            Log.e(TAG, "安装本地网页资源异常: ${e.message}")

            // 异常情况下也要尝试重启服务器
            try {
                server.start()
            } catch (restartEx: Exception) {
                Log.e(TAG, "服务器重启失败: ${restartEx.message}")
            }

            Result.failure(e)
        }
    }


    /**
     * Shared by reportLocalSettings so that only one flush sequence runs at a time.
     */
    private val reportMutex = Mutex()

    /**
     * 依次 flush pending 上报队列与 tags 上报。
     *
     * 已有上报正在执行时直接跳过本次。
     */
    suspend fun reportLocalSettings() {
        // A call arriving while a flush holds the lock returns at once instead of waiting.
        if (reportMutex.isLocked) {
            Logger.d(TAG, "reportLocalSettings 正在执行，跳过本次")
            return
        }
        reportMutex.withLock {
            // Pending reports are flushed before tags, one after the other under the lock.
            PendingReportManager.flush()
            TagsReportManager.flush()
        }
    }

    /**
     * 将 Map<String, Any?> 转换为 JsonObject。
     */
    private fun Map<String, Any?>.toJsonObject(): JsonObject = JsonObject(
        mapValues { (_, v) -> v.toJsonElement() }
    )

    /**
     * Strings, numbers and booleans become primitives, null becomes JsonNull, and nested maps are
     * converted recursively with their keys treated as strings. Any other value is turned into a
     * string with toString, so a list [1, 2] becomes the string "[1, 2]".
     */
    private fun Any?.toJsonElement(): JsonElement = when (this) {
        is String -> JsonPrimitive(this)
        is Number -> JsonPrimitive(this)
        is Boolean -> JsonPrimitive(this)
        null -> JsonNull
        is Map<*, *> -> @Suppress("UNCHECKED_CAST") (this as Map<String, Any?>).toJsonObject()
        else -> JsonPrimitive(toString())
    }

}
