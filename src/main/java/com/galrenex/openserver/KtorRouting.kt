/*
 * Builds the HTTP route tree for an embedded Ktor server on Android, handing most endpoints to
 * handler factories that receive the app Context. Several blocks repeat the same /open-api/v1/rest
 * prefix, and Ktor adds them all to the same subtree. The zeroconf catch-all is registered only
 * when a version check passes. The status, upload, download and listing handlers run inline. The
 * last three first check a request token, then work on one root directory: external app files, or
 * internal files when that is unavailable.
 */
package com.galrenex.openserver

import android.content.Context
import android.util.Log
import com.galrenex.common.utils.VersionUtils
import com.galrenex.openserver.routes.theme.MULTI_BKIM_DIR
import com.google.gson.Gson
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.content.MultiPartData
import io.ktor.http.content.forEachPart
import io.ktor.server.http.content.staticFiles
import io.ktor.server.request.receive
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondFile
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * KtorRouting定义了Ktor服务器的路由结构，处理所有类型的HTTP请求
 * 包括文件上传、文件下载和文件列表获取等操作
 */
fun Route.ktorRouting(context: Context) {
    // 添加证书上传路由
    route("/api") {
        route("/v1") {
            route("/rest") {
                route("/bridge") {
                    // Upload and delete both use the /upload segment and differ only by HTTP
                    // method. Delete adds the certificate type as an extra path segment.
                    route("/mqtt-tls-certificate") {
                        // POST /api/v1/rest/bridge/mqtt-tls-certificate/upload
                        post("/upload", uploadMqttTlsCertificate(context))
                        // DELETE /api/v1/rest/bridge/mqtt-tls-certificate/upload/:certificateType
                        delete("/upload/{certificateType}", deleteMqttTlsCertificate(context))
                    }
                }
            }
        }
    }
    // 添加/open-api/路由
    route("/open-api") {
        route("/v1") {
            route("/rest") {
                // GET /open-api/v1/rest/bridge - 获取桥接信息
                get("/bridge", getBridge(context))
                // GET /open-api/v1/rest/bridge/access_token - 获取令牌
                route("/bridge"){
                    get("access_token" , getAccessToken())
                    put("config" , putConfig())
                }
                route("/hardware"){
                    post("speaker", postSpeaker(context))
                    post("reboot", postReboot())
                }
                route("screen"){
                   put("brightness" , putBrightness())
                   put("display" , putDisplay())
                   route("display"){
                       post("wake-up", postWakeUp(context))
                   }
                }
            }
        }
    }
    // 添加/open-api/路由，温控器
    route("/open-api") {
        route("/v1") {
            route("/rest") {
                get("/thermostats", getThermostats(context))
                put("/thermostats/{tid}", putThermostat(context))
            }
        }
    }
    // 主题相关路由，静态文件来自应用的filesDir
    route("/theme") {
        // POST /theme/upload_main_bkim - 上传壁纸文件
        post("/upload_main_bkim", uploadMainBkim(context))
        // POST /theme/upload_screen_saver_image - 上传屏保图片文件
        post("/upload_screen_saver_image", uploadScreenSaverImage(context))
        // POST /theme/delete_screen_saver_image - 删除屏保图片文件
        post("/delete_screen_saver_image", deleteScreenSaverImage(context))
        // Wallpaper files are served straight from the ckimages folder. The screen saver folder
        // uses the shared MULTI_BKIM_DIR constant, so it matches whatever directory the theme
        // handlers write to.
        staticFiles("/wallpaper", File(context.filesDir, "ckimages"))
        // 静态文件服务
        staticFiles("/screen_saver", File(context.filesDir, MULTI_BKIM_DIR))
    }
    route("/audio") {
        route("/v2") {
            post("/upload", uploadAudio(context))
            delete("/delete/{id}", deleteAudio(context))
            post("/rename", renameAudio(context))
        }
        //系统音频上传接口
        post("/upload_system_audio", uploadSystemAudio(context))
    }
    route("/open-api") {
        route("/v1") {
            route("/sse") {
                // GET /open-api/v1/sse/bridge - 获取桥接SSE信息
                get("/bridge", sseBridge())
            }
        }
    }
    route("/open-api") {
        route("/v1") {
            route("/rest") {
                route("/security"){
                    // GET /open-api/v1/rest/security - 获取安全传感器信息
                    get(getSecurity(context))
                    // PUT /open-api/v1/rest/security/disable - 禁用安全传感器
                    put("/disable", disableSecurity(context))
                    // PUT /open-api/v1/rest/security/{security_id}/enable - 启用安全传感器
                    put("/{security_id}/enable", enableSecurity(context))
                }
            }
        }
    }
    route("/home-assistant") {
        route("/code/{from}") {
            get(homeAssistantCode())
        }
    }
    // 仅在278版本上注册zeroconf路由
    if (VersionUtils.is278()) {
        // The trailing {path...} matches any number of segments, so one POST handler covers every
        // nested zeroconf path.
        route("/zeroconf/{path...}") {
            post(zeroconf(context))
        }
    }
    // GET /api/status - 获取服务器状态
    get("/api/status") {
        try {
            // 获取请求中的所有头信息
            val headers = call.request.headers.entries().associate { it.key to (it.value.firstOrNull() ?: "") }
            call.respond(
                StatusResponse(
                    status = "running",
                    message = "服务器运行正常",
                    headers = Headers(headers)
                )
            )
        } catch (e: Exception) {
            // The error reply keeps the same StatusResponse shape, with an empty headers map, so
            // clients can parse both outcomes the same way.
            Log.e("KtorRouting", "处理状态请求失败", e)
            call.respond(
                StatusResponse(
                    status = "error",
                    message = "处理请求失败: ${e.message}",
                    headers = Headers(emptyMap())
                )
            )
        }
    }

    
    // POST /api/upload - 上传文件
    post("/api/upload") {
        try {
            // 与 open-api 路由相同，须携带已签发的 Bearer 令牌
            if (RequestValidator.getToken(call)?.let { verifyToken(it) } != true) {
                call.respond(mapOf("status" to "error", "message" to "令牌无效"))
                return@post
            }
            // If the body is not valid multipart, this throws. The outer catch then reports it as
            // an upload failure.
            val multipart = call.receive<MultiPartData>()
            var uploadedFile: File? = null
            
            // 获取应用的外部文件目录作为服务器根目录
            val serverRoot = context.getExternalFilesDir(null) ?: context.filesDir
            Log.i(TAG, "服务器根目录: ${serverRoot.absolutePath}")
            
            // Each part gets a new holder that savePart may fill in. Only a non-null result
            // replaces uploadedFile, so with several file parts the last saved one is reported.
            multipart.forEachPart { part -> Ref.ObjectRef<File?>().also { savePart(part, serverRoot, it) }.element?.let { uploadedFile = it } }
            
            // If no part produced a file, for example a form with only text fields, the request is
            // answered as an error.
            if (uploadedFile != null) {
                // 使用Map构建响应对象
                call.respond(mapOf(
                    "status" to "success",
                    "message" to "文件上传成功",
                    "file" to uploadedFile!!.absolutePath
                ))
            } else {
                call.respond(mapOf(
                    "status" to "error",
                    "message" to "未找到上传的文件"
                ))
            }
        } catch (e: Exception) {
            Log.e("KtorRouting", "处理文件上传失败", e)
            call.respond(mapOf(
                "status" to "error",
                "message" to "文件上传失败: ${e.message}"
            ))
        }
    }
    
    // GET /api/download/{fileName} - 下载文件
    get("/api/download/{fileName}") {
        try {
            // 与 open-api 路由相同，须携带已签发的 Bearer 令牌
            if (RequestValidator.getToken(call)?.let { verifyToken(it) } != true) {
                call.respond(mapOf("status" to "error", "message" to "令牌无效"))
                return@get
            }
            // 获取应用的外部文件目录作为服务器根目录
            val serverRoot = context.getExternalFilesDir(null) ?: context.filesDir
            Log.i(TAG, "服务器根目录: ${serverRoot.absolutePath}")
            
            val fileName = call.parameters["fileName"] ?: throw IllegalArgumentException("文件名不能为空")
            val file = File(serverRoot, fileName)
            
            // 只允许访问根目录内的文件
            if (file.exists() && file.canonicalPath.startsWith(serverRoot.canonicalPath + File.separator)) {
                call.response.header(HttpHeaders.ContentDisposition, "attachment; filename=\"$fileName\"")
                // The attachment header is set before the file is sent, so clients save the file
                // under the requested name instead of showing it inline.
                call.respondFile(file)
            } else {
                call.respond(mapOf(
                    "status" to "error",
                    "message" to "文件不存在"
                ))
            }
        } catch (e: Exception) {
            Log.e("KtorRouting", "处理文件下载失败", e)
            call.respond(mapOf(
                "status" to "error",
                "message" to "文件下载失败: ${e.message}"
            ))
        }
    }
    
    // GET /api/files - 获取根目录下的文件列表
    get("/api/files") {
        try {
            // 与 open-api 路由相同，须携带已签发的 Bearer 令牌
            if (RequestValidator.getToken(call)?.let { verifyToken(it) } != true) {
                call.respond(mapOf("status" to "error", "message" to "令牌无效"))
                return@get
            }
            // 获取应用的外部文件目录作为服务器根目录
            val serverRoot = context.getExternalFilesDir(null) ?: context.filesDir
            Log.i(TAG, "服务器根目录: ${serverRoot.absolutePath}")
            
            // Only entries directly under the root are listed, and subfolders are not searched.
            // listFiles returns null if the root is not a readable directory, which becomes an
            // empty list.
            val files = serverRoot.listFiles()?.map { file ->
                mapOf(
                    "name" to file.name,
                    "size" to file.length(),
                    "lastModified" to file.lastModified()
                )
            } ?: emptyList()
            
            // The reply is turned into JSON with Gson and sent with an explicit JSON content type,
            // instead of going through call.respond like the other replies.
            call.respondText(Gson().toJson(mapOf(
                "status" to "success",
                "files" to files
            )), ContentType.Application.Json)
        } catch (e: Exception) {
            Log.e("KtorRouting", "获取文件列表失败", e)
            call.respond(mapOf(
                "status" to "error",
                "message" to "获取文件列表失败: ${e.message}"
            ))
        }
    }
}
