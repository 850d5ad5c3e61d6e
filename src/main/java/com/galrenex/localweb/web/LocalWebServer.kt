/*
 * Runs an embedded Ktor CIO server on all interfaces that serves a web app from a replaceable
 * directory, icon images from app files, bundled assets or an in-memory lookup, a WebSocket
 * endpoint, and a pass-through proxy to a fixed remote host. start builds the engine, installs
 * WebSockets and mounts the three route groups, then adds root iptables NAT rules that redirect
 * TCP port 80 to PORT. stop undoes both. A Mutex makes start and stop run one at a time, so only
 * one engine and one set of redirect rules exist. The static handlers read webDir on every
 * request, so reloadStaticFiles takes effect without a restart.
 */
package com.galrenex.localweb.web

import android.util.Log

import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.utils.CommandUtils
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.okhttp.HttpClient

import io.ktor.http.BadContentTypeFormatException
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.cio.CIOApplicationEngine
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.contentCharset
import io.ktor.server.request.httpMethod
import io.ktor.server.request.receiveNullable
import io.ktor.server.request.uri
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondFile
import io.ktor.server.response.respondText
import io.ktor.server.routing.Routing
import io.ktor.server.routing.get
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.core.readText
import io.ktor.utils.io.readRemaining
import io.ktor.utils.io.toByteArray
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText

import java.io.File

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import kotlin.reflect.typeOf

/**
 * webDir is a var so reloadStaticFiles can swap the served root while the server keeps running.
 */
class LocalWebServer(private var webDir: File) {

    /**
     * Holds the running engine. It is null when stopped or after a failed start, and start checks
     * it under the mutex to avoid starting twice.
     */
    private var server: EmbeddedServer<CIOApplicationEngine, CIOApplicationEngine.Configuration>? =
        null
    /**
     * Serializes start and stop so concurrent calls cannot bind the port twice or interleave
     * iptables changes.
     */
    private val mutex = Mutex()
    /**
     * This is the listening port and also the redirect target for port 80. Only this class can set
     * it, and nothing here changes it, so stop deletes the same rules that start added.
     */
    var PORT = 8082
        private set

    suspend fun start() {
        mutex.withLock {
            // A repeated start returns here without rebinding the port or appending duplicate
            // iptables rules.
            if (server != null) {
                Log.d("LocalWebModule", "LocalWeb 服务器已在运行")
                return
            }
            try {
                server = embeddedServer(CIO, PORT, "0.0.0.0") {
                    // WebSockets 插件配置
                    install(WebSockets) {
                        // The server pings every 30 s and closes the session after 60 s with no
                        // frame. Frame size is unlimited, and outgoing frames are unmasked, as the
                        // WebSocket standard requires of servers.
                        pingPeriodMillis = 30_000
                        timeoutMillis = 60_000
                        maxFrameSize = Long.MAX_VALUE
                        masking = false
                    }

                    // The static group registers a catch-all "/{path...}" route. The API routes
                    // still match because Ktor ranks constant path segments above a tailcard.
                    routing {
                        mountStaticFiles(this)
                        mountWebSocket(this)
                        mountProxy(this, "zendesk", "https://helpdesk.example/")
                    }
                }.start(wait = false)
                // 将 80 端口转发到服务端口
                setupPortForward(80, PORT)

                Logger.i(
                    "LocalWebModule",
                    "LocalWeb 服务器已启动，绑定=0.0.0.0:$PORT，webDir=${webDir.absolutePath}"
                )
            } catch (e: Exception) {
                // Clearing the field lets a later start try again. The error is only logged, so
                // callers of start cannot tell from the call that it failed.
                server = null
                Logger.e(
                    "LocalWebModule",
                    "LocalWeb 服务器启动失败: ${e.message}, error=$e"
                )
            }
        }
    }

    /**
     * The engine gets a 1000 ms grace period and a 3000 ms hard timeout. The iptables deletes run
     * even if the server was already stopped. Deleting a rule that does not exist just fails, and
     * its output is logged.
     */
    suspend fun stop() = mutex.withLock {
        server?.stop(1000, 3000)
        server = null
        clearPortForward(80, PORT)
        Logger.i("LocalWebModule", "LocalWeb 服务器已停止")
    }

    /**
     * PREROUTING redirects packets arriving from other hosts. The OUTPUT rule, scoped to the
     * device's active IPv4 address, covers connections the device makes to itself at that address.
     * Rules are cleared first because -A appends, so repeated calls would otherwise stack
     * duplicates.
     */
    private suspend fun setupPortForward(
        fromPort: Int,
        toPort: Int,
    ) {
        val ip = SystemSettingManager.getActiveIPv4(LocalWebModule.requireContext())
        clearPortForward(fromPort, toPort)
        val cmds = listOf(
            "iptables -t nat -A PREROUTING -p tcp --dport $fromPort -j REDIRECT --to-port $toPort",
            "iptables -t nat -A OUTPUT -p tcp -d $ip --dport $fromPort -j REDIRECT --to-port $toPort"
        )
        cmds.forEach {
            val resp = CommandUtils.execRootCommand(it)
            Log.d("LocalWebModule", "setupPortForward: $resp")
        }
    }

    private suspend fun clearPortForward(
        fromPort: Int,
        toPort: Int,
    ) {
        // The address is looked up again here. If it changed since setup, the address-specific
        // delete will not match the rule added earlier. Each -D removes only one matching rule.
        val ip = SystemSettingManager.getActiveIPv4(LocalWebModule.requireContext())
        val cmds = listOf(
            "iptables -t nat -D PREROUTING -p tcp --dport $fromPort -j REDIRECT --to-port $toPort",
            "iptables -t nat -D OUTPUT -p tcp -d $ip --dport $fromPort -j REDIRECT --to-port $toPort",
            "iptables -t nat -D OUTPUT -p tcp --dport $fromPort -j REDIRECT --to-port $toPort"
        )
        cmds.forEach {
            val resp = CommandUtils.execRootCommand(it)
            Log.d("LocalWebModule", "clearPortForward: $resp")
        }
    }

    /**
     * Only the field is reassigned. Requests already in progress keep the directory they captured.
     */
    fun reloadStaticFiles(newWebDir: File) {
        webDir = newWebDir
        Log.d("LocalWebModule", "重新加载静态文件，webDir=${newWebDir.absolutePath}")
    }

    /**
     * 挂载静态文件路由处理器
     */
    private fun mountStaticFiles(route: Routing) {
        // 根路径请求，返回 index.html
        route.get("/") {
            Log.d("LocalWebModule", "请求本地 web 根目录")
            // A missing index.html returns 503 instead of 404, signalling that the web bundle
            // itself is absent rather than a page.
            val indexFile = File(webDir, "index.html")
            if (indexFile.exists()) {
                call.respondFile(indexFile)
            } else {
                Logger.w("LocalWebModule", "index.html 文件缺失: ${indexFile.absolutePath}")
                call.respondText("Web resources not found", status = HttpStatusCode.ServiceUnavailable)
            }
        }

        // 通用静态文件请求，支持任意路径
        route.get("/{path...}") {
            // The tailcard segments are joined back with "/": "/css/app.css" gives "css/app.css".
            // An empty result is handled the same way as the root route.
            val subPath = call.parameters.getAll("path")?.joinToString("/") ?: ""
            // webDir is captured once so a concurrent reload cannot mix two directories within one
            // request.
            val baseDir = webDir

            // 如果是根路径
            if (subPath.isEmpty()) {
                val indexFile = File(baseDir, "index.html")
                if (indexFile.exists()) {
                    call.respondFile(indexFile)
                } else {
                    Logger.w("LocalWebModule", "index.html 文件缺失: ${indexFile.absolutePath}")
                    call.respondText("Web resources not found", status = HttpStatusCode.ServiceUnavailable)
                }
                return@get
            }

            // 构建目标文件并校验路径，避免路径穿越
            val requestedFile = File(baseDir, subPath)
            // Canonical paths resolve ".." and symlinks. For example, base /data/web with subPath
            // "../x" becomes /data/x, which fails the prefix check below.
            val baseCanonical = baseDir.canonicalPath
            val requestCanonical = try {
                requestedFile.canonicalPath
            } catch (e: Exception) {
                call.respondText("Not found", status = HttpStatusCode.NotFound)
                return@get
            }

            // The appended separator keeps /data/web2 from passing as inside /data/web. The
            // equality test allows the base directory itself, which then falls through to the
            // index fallback.
            if (requestCanonical != baseCanonical && !requestCanonical.startsWith(baseCanonical + File.separator)) {
                Logger.w("LocalWebModule", "拦截到路径穿越尝试: $subPath")
                call.respondText("Not found", status = HttpStatusCode.NotFound)
                return@get
            }

            // 存在则直接返回文件
            if (requestedFile.isFile) {
                call.respondFile(requestedFile)
            } else {
                val indexFile = File(baseDir, "index.html")
                if (indexFile.exists()) {
                    call.respondFile(indexFile)
                } else {
                    call.respondText("Not found", status = HttpStatusCode.NotFound)
                }
            }
        }
        // Lookup order is filesDir/device_icons, then assets under web/icons, then
        // web/icons/default.png. Any exception in the first stage, including a rejected name,
        // drops to the default.
        route.get("/api/v1/static/icons/{filename}") {
            val filename = call.parameters["filename"]

            if (filename == null) {
                call.respondText("Missing filename", status = HttpStatusCode.BadRequest)
                return@get
            }
            try {
                val context = LocalWebModule.requireContext()
                Log.d("LocalWebModule", "mountStaticFiles:  ${context.packageName}")
                val iconDir = File(context.filesDir, "device_icons")
                val iconFile = File(iconDir, filename)
                // A name that resolves outside iconDir throws. The catch below turns that into the
                // default icon rather than an error status.
                if (!isInsideDir(iconDir, iconFile)) {
                    throw IllegalArgumentException("Invalid icon filename: $filename")
                }
                val bytes = if (iconFile.exists()) {
                    iconFile.readBytes()
                } else {
                    context.assets.open("web/icons/$filename").use { it.readBytes() }
                }
                call.respondBytes(bytes)
                return@get
            } catch (e: Exception) {
                Log.d("LocalWebModule", "mountStaticFiles: err $e")
            }
            // 回退到默认图标
            try {
                val bytes = LocalWebModule.requireContext().assets.open("web/icons/default.png").use { it.readBytes() }
                call.respondBytes(bytes)
                return@get
            } catch (e: Exception) {

            }
            call.respondText("Icon not found", status = HttpStatusCode.NotFound)
        }
        // The extension is stripped to form the lookup key: "light.png" gives "light", "a.b.png"
        // gives "a.b", and a name with no dot is used whole. Unknown keys get the simple_button4
        // icon, which is tried once more after any exception before falling to 404.
        route.get("/api/v1/static/icons/screen/{filename}") {
            val filename = call.parameters["filename"]

            if (filename == null) {
                call.respondText("Missing filename", status = HttpStatusCode.BadRequest)
                return@get
            }
            try {
                val fileKey = filename.substringBeforeLast(".")
                val icon = LocalWebModule.getIcon(fileKey)
                if (icon != null) {
                    call.respondBytes(icon, ContentType.Image.PNG)
                    return@get
                }
                call.respondBytes(LocalWebModule.getIcon("simple_button4")!!, ContentType.Image.PNG)
                return@get

            } catch (e: Exception) {
                Log.d("LocalWebModule", "mountStaticFiles: err $e")
            }
            try {
                call.respondBytes(LocalWebModule.getIcon("simple_button4")!!, ContentType.Image.PNG)
                return@get
            } catch (e: Exception) {

            }
            call.respondText("Icon not found", status = HttpStatusCode.NotFound)
        }
        // A missing asset makes open throw, which falls back to web/weather/default.png and then
        // to a 404.
        route.get("/api/v1/static/weather/{filename}") {
            val filename = call.parameters["filename"]

            if (filename == null) {
                call.respondText("Missing filename", status = HttpStatusCode.BadRequest)
                return@get
            }
            try {
                val bytes = LocalWebModule.requireContext().assets.open("web/weather/$filename")
                    .use { it.readBytes() }
                call.respondBytes(bytes)
                return@get
            } catch (e: Exception) {

            }
            // 回退到默认图标
            try {
                val bytes = LocalWebModule.requireContext().assets.open("web/weather/default.png")
                    .use { it.readBytes() }
                call.respondBytes(bytes)
                return@get
            } catch (e: Exception) {

            }
            call.respondText("Weather icon not found", status = HttpStatusCode.NotFound)
        }
        // Same two-step asset fallback as the weather route, using the web/ha_entity_icons
        // directory.
        route.get("/api/v1/static/ha_entity_icons/{filename}") {
            val filename = call.parameters["filename"]

            if (filename == null) {
                call.respondText("Missing filename", status = HttpStatusCode.BadRequest)
                return@get
            }
            try {
                val bytes = LocalWebModule.requireContext().assets.open("web/ha_entity_icons/$filename")
                    .use { it.readBytes() }
                call.respondBytes(bytes)
                return@get
            } catch (e: Exception) {

            }
            // 回退到默认图标
            try {
                val bytes = LocalWebModule.requireContext().assets.open("web/ha_entity_icons/default.png")
                    .use { it.readBytes() }
                call.respondBytes(bytes)
                return@get
            } catch (e: Exception) {

            }
            call.respondText("Icon not found", status = HttpStatusCode.NotFound)
        }
    }

    /**
     * The file must be strictly below baseDir. The directory itself returns false, unlike the
     * equality allowance in the tailcard route.
     */
    private fun isInsideDir(baseDir: File, file: File): Boolean {
        val baseCanonical = baseDir.canonicalPath
        return file.canonicalPath.startsWith(baseCanonical + File.separator)
    }

    private fun mountWebSocket(route: Routing) {
        route.webSocket("/api/v1/ws") {
            // A null id closes the socket with a policy-violation code before any initial message
            // is sent.
            val sessionId = WsSessionManager.register(this)
            if (sessionId == null) {
                Logger.w("LocalWebModule", "sessionId 为空")
                close(
                    CloseReason(
                        CloseReason.Codes.VIOLATED_POLICY,
                        "Invalid sessionId"
                    )
                )
                return@webSocket
            }
            // The initial messages go out before any client frame is read, so the client receives
            // this state first.
            InitialHandle.sendInitialMessages(sessionId)
            try {
                // Only text frames are forwarded. Other frame types are ignored, and ping and pong
                // are handled by the WebSockets plugin.
                for (frame in incoming) {
                    when (frame) {
                        is Frame.Text -> {
                            val text = frame.readText()
                            WsSessionManager.onMessage(sessionId, text)
                        }
                        else -> {
                        }
                    }
                }
            } finally {
                Logger.d("LocalWebModule", "WebSocket 连接已关闭，sessionId=$sessionId")
                // Running this in finally unregisters the session on a normal close, an error or
                // cancellation alike.
                WsSessionManager.unregister(sessionId)
            }
        }
    }

    private fun mountProxy(route: Routing, proxyPath: String, targetHost: String) {
        route.route("$proxyPath/{...}") {
            handle {
                val url = targetHost.trimEnd('/') +
                        call.request.uri.removePrefix("/$proxyPath")
                // Reading the charset here makes a malformed Content-Type fail as a
                // BadRequestException (400) before anything is sent upstream.
                val charset = try {
                    call.request.contentCharset() ?: Charsets.UTF_8
                } catch (e: BadContentTypeFormatException) {
                    throw BadRequestException(
                        ("Illegal Content-Type format: "
                                + call.request.headers[HttpHeaders.ContentType]),
                        e
                    )
                }

                // The entire request body is buffered in memory, for every method including GET.
                val requestBody =
                    call.receiveNullable<ByteReadChannel>()?.toByteArray()
                        ?: throw CannotTransformContentToTypeException(
                            typeOf<ByteReadChannel>()
                        )
                val request = Request.Builder().apply {
                    url(url)
                    // OkHttp rejects a body on GET or HEAD. Every other method gets the buffered
                    // bytes, even if empty, which satisfies methods that OkHttp requires to carry
                    // a body.
                    val methodName = call.request.httpMethod.value
                    // GET/HEAD 请求不能携带请求体
                    method(
                        methodName,
                        if (methodName == "GET" || methodName == "HEAD") null else requestBody.toRequestBody()
                    )

                    // These headers are dropped because Host would name the local server and
                    // Connection applies only to this hop. Content-Length and Transfer-Encoding
                    // are derived by OkHttp from the body it sends.
                    val ignored = setOf(
                        HttpHeaders.Host,
                        HttpHeaders.ContentLength,
                        HttpHeaders.Connection,
                        HttpHeaders.TransferEncoding,
                    )
                    call.request.headers.forEach { name, values ->
                        if (name in ignored) return@forEach
                        for (v in values) {
                            addHeader(name, v)
                        }
                    }
                }.build()

                HttpClient.default.newCall(request).execute().use {
                    // The same framing headers are dropped from the upstream response because Ktor
                    // sets its own for the bytes it writes. safeOnly = false lets the remaining
                    // headers be appended even where Ktor treats them as reserved.
                    val ignored = setOf(
                        HttpHeaders.Host,
                        HttpHeaders.ContentLength,
                        HttpHeaders.Connection,
                        HttpHeaders.TransferEncoding,
                    )
                    for ((name, v) in it.headers) {
                        if (name in ignored) continue
                        call.response.headers.append(name, v, safeOnly = false)
                    }
                    // A missing body becomes an empty array, and a missing content type is passed
                    // as null. The upstream status is relayed as-is, so an upstream 404 reaches
                    // the client as 404.
                    val bytes = it.body?.bytes() ?: ByteArray(0)
                    val contentType = it.body?.contentType()?.toString()?.let { ContentType.parse(it) }
                    val status = HttpStatusCode.fromValue(it.code)
                    call.respondBytes(bytes, contentType, status)
                }

            }
        }
    }

}
