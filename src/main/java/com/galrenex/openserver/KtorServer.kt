/*
 * Runs one embedded CIO HTTP server on PORT across all network interfaces. Before attaching the
 * routes from ktorRouting, it installs CORS, JSON content negotiation and per-call logging. start
 * and stop share the nullable server reference and take the same Mutex, so they never overlap. A
 * start while the server is running returns early, and after stop a later start builds a fresh
 * server. stop also clears SSEManager once the engine is told to halt.
 */
package com.galrenex.openserver

import android.content.Context
import com.galrenex.common.log.Logger
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.cio.CIOApplicationEngine
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.calllogging.CallLogging
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.plugins.cors.routing.CORS
import io.ktor.server.plugins.origin
import io.ktor.server.request.httpMethod
import io.ktor.server.request.path
import io.ktor.server.routing.routing
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import org.slf4j.event.Level

object KtorServer {

    private const val TAG = "KtorServer"

    /**
     * Non-null only after embeddedServer(...).start() has returned; if building or starting
     * throws, the assignment never happens and it stays null.
     */
    private var server: EmbeddedServer<CIOApplicationEngine, CIOApplicationEngine.Configuration>? = null

    /**
     * A coroutine Mutex, so a caller suspends rather than blocking a thread while another start or
     * stop holds it.
     */
    private val mutex = Mutex()

    const val PORT = 8081

    suspend fun start(context: Context) {
        mutex.withLock {
            // Checked under the lock, so repeated start calls leave a running server untouched.
            if (server != null) {
                Logger.i(TAG, "服务器已经在运行中")
                return
            }
            try {
                runCatching {
                    server = embeddedServer(
                        CIO,
                        port = PORT,
                        host = "0.0.0.0"
                    ) {
                        // anyHost lets pages from any origin call the listed methods. Credentials
                        // stay off, which CORS requires alongside a wildcard origin.
                        install(CORS) {
                            anyHost()
                            allowMethod(HttpMethod.Get)
                            allowMethod(HttpMethod.Post)
                            allowMethod(HttpMethod.Put)
                            allowMethod(HttpMethod.Delete)
                            allowMethod(HttpMethod.Options)
                            allowHeader(HttpHeaders.ContentType)
                            allowHeader(HttpHeaders.Authorization)
                            allowHeader(HttpHeaders.Accept)
                            allowHeader(HttpHeaders.CacheControl)
                            allowHeader("X-Nonce")
                            allowHeader("X-Timestamp")
                            allowHeader(HttpHeaders.Origin)
                            allowCredentials = false
                        }
                        install(ContentNegotiation) {
                            // isLenient and ignoreUnknownKeys let request bodies with unquoted
                            // values or extra fields still deserialize; prettyPrint only shapes
                            // response output.
                            json(Json {
                                prettyPrint = true
                                isLenient = true
                                ignoreUnknownKeys = true
                            })
                        }
                        install(CallLogging) {
                            level = Level.INFO
                            // Every request path begins with "/", so this filter lets every call
                            // through.
                            filter { call ->
                                call.request.path().startsWith("/")
                            }
                            format { call ->
                                val status = call.response.status()
                                val method = call.request.httpMethod.value
                                val path = call.request.path()
                                // Each of these header lookups yields null when the header is
                                // absent, and the template then prints the literal text null.
                                val responseTime = call.response.headers["X-Response-Time"]
                                val userAgent = call.request.headers["User-Agent"]
                                val responseSize = call.response.headers["Content-Length"]
                                "\n                        |请求详情:\n                        |来源: ${call.request.origin.remoteHost}:${call.request.origin.remotePort}\n                        |方法: $method\n                        |路径: $path\n                        |状态: $status\n                        |耗时: $responseTime\n                        |User-Agent: $userAgent\n                        |响应大小: $responseSize\n                        |".trimMargin().apply {
                                    // The formatted block also goes to Logger.d; apply hands the
                                    // same string back to CallLogging.
                                    Logger.d(TAG, "收到本地 http 服务message: $this")
                                }
                            }
                        }
                        routing {
                            ktorRouting(context)
                        }
                    }.start(wait = false)
                }.onFailure {
                    // Exceptions from building or starting the engine are caught and logged here,
                    // leaving server null so a later start can retry.
                    Logger.e(TAG, "启动异常 :$it")
                }
                Logger.i(TAG, "服务器启动成功，监听端口: $PORT")
            } catch (e: Exception) {
                Logger.e(TAG, "服务器启动失败 ${e.message} -- $e")
            }
        }
    }

    suspend fun stop() {
        mutex.withLock {
            try {
                // The grace period is 500 ms and the hard timeout 2000 ms for in-flight calls.
                // When server is null, only the reset and SSEManager.clear take effect.
                server?.stop(500, 2000)
                server = null
                SSEManager.clear()
                Logger.i(TAG, "服务器已停止")
            } catch (e: Exception) {
                Logger.e(TAG, "服务器停止失败 ${e.message} -- $e")
            }
        }
    }
}
