/*
 * Serves a single-page web frontend from a directory on port 8080 of every interface, and relays
 * WebSocket sessions on /api to a backend on the same host. start builds an embedded CIO server
 * whose routing joins the static-file routes and the WebSocket route. start and stop share the
 * nullable server field under one mutex, so a second start while running only logs and returns.
 * The static routes read webDir on each request, so reloadStaticFiles takes effect without a
 * restart.
 */
package com.galrenex.localweb.web

import android.util.Log

import com.galrenex.common.log.Logger

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.cio.CIOApplicationEngine
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respondFile
import io.ktor.server.response.respondText
import io.ktor.server.routing.Routing
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket

import java.io.File

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * ZigbeeMap 静态文件服务器
 *
 * 在固定端口 8080 启动 Ktor CIO 嵌入式 HTTP 服务器，提供 ZigbeeMap
 * 前端的静态文件托管、SPA History API fallback 和 WebSocket 代理。
 *
 * 服务器绑定到 0.0.0.0:8080，允许远程设备直接访问。
 *
 * WebSocket 代理：WS /api -> ws://127.0.0.1:8083/api
 */
class ZigbeeMapServer(private var webDir: File) {

    companion object {
        /** ZigbeeMap 服务器固定端口 */
        const val PORT = 8080
        /** 上游后端 WebSocket 地址 */
        private const val UPSTREAM_WS_URL = "ws://127.0.0.1:8083/api"
    }

    /**
     * Null means not running. It is set only after the engine has started, and stop clears it so
     * start can run again.
     */
    private var server: EmbeddedServer<CIOApplicationEngine, CIOApplicationEngine.Configuration>? = null
    /**
     * Makes start and stop run one at a time, so two concurrent starts cannot both see a null
     * server and both try to bind the port.
     */
    private val mutex = Mutex()

    /**
     * 启动 ZigbeeMap HTTP 服务器（幂等）
     * 已在运行则直接返回。
     */
    suspend fun start() = mutex.withLock {
        if (server != null) {
            Log.d("LocalWebModule", "ZigbeeMap 服务器已在运行")
            return@withLock
        }

        try {
            // start(wait = false) returns at once, so this suspend call does not stay blocked for
            // the server's lifetime.
            server = embeddedServer(CIO, port = PORT, host = "0.0.0.0") {
                install(WebSockets) {
                    pingPeriodMillis = 30_000L
                    timeoutMillis = 60_000L
                    // Removes any frame size limit, so large messages are not rejected at this
                    // hop.
                    maxFrameSize = Long.MAX_VALUE
                    masking = false
                }

                routing {
                    mountStaticFiles(this)
                    mountWebSocket(this)
                }
            }.start(wait = false)

            Logger.i("LocalWebModule", "ZigbeeMap 服务器已启动，绑定=0.0.0.0:$PORT，webDir=${webDir.absolutePath}")
        } catch (e: Exception) {
            // Keeps the field null after a failure, such as the port already being in use, so a
            // later start can retry.
            server = null
            Logger.e("LocalWebModule", "ZigbeeMap 服务器启动失败: ${e.message}, error=$e")
        }
    }

    /**
     * 停止 ZigbeeMap HTTP 服务器
     */
    suspend fun stop() = mutex.withLock {
        // On a null server this does nothing, but the log line is still written.
        server?.stop(gracePeriodMillis = 1000L, timeoutMillis = 3000L)
        server = null
        Logger.i("LocalWebModule", "ZigbeeMap 服务器已停止")
    }

    /**
     * 更新静态文件目录
     */
    fun reloadStaticFiles(newWebDir: File) {
        // Not guarded by the mutex. Requests already being handled may still use the old
        // directory.
        webDir = newWebDir
        Log.d("LocalWebModule", "重新加载 ZigbeeMap 静态文件，webDir=${newWebDir.absolutePath}")
    }

    // ==================== 静态文件托管 ====================

    /**
     * 挂载静态文件路由，处理 SPA History API fallback。
     */
    private fun mountStaticFiles(routing: Routing) {
        // 根路径
        routing.get("/") {
            val indexFile = File(webDir, "index.html")
            if (indexFile.exists()) {
                call.respondFile(indexFile)
            } else {
                Logger.w("LocalWebModule", "index.html 文件缺失: ${indexFile.absolutePath}")
                call.respondText("Web resources not found", status = HttpStatusCode.ServiceUnavailable)
            }
        }

        // SPA fallback
        routing.get("/{path...}") {
            // Joins the tail segments, so "/assets/app.js" becomes "assets/app.js". An empty
            // result is answered like the root route.
            val requestedPath = call.parameters.getAll("path")?.joinToString("/") ?: ""
            if (requestedPath.isEmpty()) {
                val indexFile = File(webDir, "index.html")
                if (indexFile.exists()) {
                    call.respondFile(indexFile)
                } else {
                    Logger.w("LocalWebModule", "index.html 文件缺失: ${indexFile.absolutePath}")
                    call.respondText("Web resources not found", status = HttpStatusCode.ServiceUnavailable)
                }
                return@get
            }
            val target = File(webDir, requestedPath)
            // Canonical paths resolve ".." and symlinks. With webDir /data/web, the request "../x"
            // becomes /data/x and fails the prefix check. Adding the separator stops /data/web2
            // from passing as a child of /data/web.
            val canonicalWebDir = webDir.canonicalPath
            val canonicalTarget = try {
                target.canonicalPath
            } catch (e: Exception) {
                call.respondText("Not found", status = HttpStatusCode.NotFound)
                return@get
            }
            // 防止路径穿越
            if (canonicalTarget != canonicalWebDir &&
                !canonicalTarget.startsWith(canonicalWebDir + File.separator)) {
                Logger.w("LocalWebModule", "拦截到路径穿越尝试: $requestedPath")
                call.respondText("Not found", status = HttpStatusCode.NotFound)
                return@get
            }
            // Directories and missing files get index.html, so client-side routes such as
            // /devices/5 still load the app. If index.html is missing here the reply is 404, while
            // the root route replies 503.
            if (target.isFile) {
                call.respondFile(target)
            } else {
                val indexFile = File(webDir, "index.html")
                if (indexFile.exists()) {
                    call.respondFile(indexFile)
                } else {
                    call.respondText("Not found", status = HttpStatusCode.NotFound)
                }
            }
        }
    }

    // ==================== WebSocket 代理 ====================

    /**
     * 注册 WebSocket 代理路由：WS /api -> ws://127.0.0.1:8083/api
     */
    private fun mountWebSocket(routing: Routing) {
        routing.webSocket("/api") {
            Logger.d("LocalWebModule", "zigbee-map WS 连接建立，代理到 $UPSTREAM_WS_URL")
            // The handler stays inside bridge for the life of the session.
            WebSocketProxy.bridge(this, UPSTREAM_WS_URL)
        }
    }
}
