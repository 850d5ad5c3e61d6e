/*
 * Sends requests through HttpClient and ApiService to a local JDK HttpServer and checks the
 * headers and logging that result. pingServer starts a server on a free port with one /v2/d/ping
 * handler, which reports each request's headers and answers with a success envelope. Each test
 * stops the server in finally. The requests are anonymous BaseRequest subclasses aimed at that
 * port, and the package's version name is set before each request is built.
 */
package com.galrenex.common.http

import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.BaseResponse
import com.galrenex.common.http.base.HttpMethod
import com.google.gson.JsonObject
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.lang.reflect.Type
import java.net.InetSocketAddress

/** HttpClient sends a request with the panel's signed headers and reads the cloud's answer. */
@RunWith(RobolectricTestRunner::class)
class HttpClientTest {
    @Test
    fun sendsSignedRequest() {
        // Written on the server's handler thread and read after execute returns; by then the
        // handler has run, because it reports the headers before sending the reply.
        var received: Headers? = null
        val server = pingServer { received = it }
        try {
            val context = RuntimeEnvironment.getApplication()
            shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "1.0.0"
            // Only the URL and response type are overridden, so the method, body and headers are
            // BaseRequest's defaults.
            val request = object : BaseRequest<BaseResponse>(context) {
                override fun getUrl() = "http://127.0.0.1:${server.address.port}/v2/d/ping"
                override fun getResponseType(): Type = BaseResponse::class.java
            }

            val result = runBlocking { HttpClient.getInstance().execute(request) }

            assertTrue(result.isSuccess)
            // Only the Sign prefix of the Authorization header is checked, not the signature
            // value.
            assertTrue(received!!.getFirst("Authorization").startsWith("Sign "))
            // No licence on this machine, so the panel sends no device id.
            assertEquals("", received!!.getFirst("X-CK-Deviceid"))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun apiServiceLeavesDebugModeWhenAskedTo() {
        val server = pingServer()
        try {
            val context = RuntimeEnvironment.getApplication()
            shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "1.0.0"
            val request = object : BaseRequest<BaseResponse>(context) {
                override fun getUrl() = "http://127.0.0.1:${server.address.port}/v2/d/ping"
                override fun getMethod() = HttpMethod.POST
                // A JSON body is given so that there is a body for a debug-mode client to log
                // again.
                override fun getJsonBody() = JsonObject().apply { addProperty("name", "Lamp") }
                override fun getResponseType(): Type = BaseResponse::class.java
            }

            // Debug mode is switched off before execute, so the log check below sees what a
            // non-debug client writes.
            ApiService.setDebugMode(false)
            val result = runBlocking { ApiService.execute(request) }

            assertTrue(result.isSuccess)
            // Only a client in debug mode logs the JSON body a second time at verbose level.
            assertTrue(ShadowLog.getLogsForTag("HttpClient").none { it.msg.startsWith("JSON请求体内容") })
        } finally {
            server.stop(0)
        }
    }

    /** A local cloud that answers /v2/d/ping with success and hands each request's headers to [onRequest]. */
    private fun pingServer(onRequest: (Headers) -> Unit = {}) = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // The context matches every path under /v2/d/ping; any other path gets the server's
        // default 404.
        createContext("/v2/d/ping") { exchange ->
            onRequest(exchange.requestHeaders)
            val body = """{"error":0,"message":"ok","data":{}}""".toByteArray()
            // The length is passed up front, so the reply goes out with a fixed Content-Length
            // rather than chunked.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
}
