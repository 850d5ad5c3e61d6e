package com.galrenex.localweb

import cloud.CloudStandIn
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.server.application.install
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.routing
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import io.ktor.server.cio.CIO as ServerCIO
import io.ktor.server.websocket.WebSockets as ServerWebSockets

/** The console's other jobs over a websocket on 127.0.0.1: pushes, settings, security, theme layouts, screen locks, and the zigbee-map server's /api proxy. */
@RunWith(RobolectricTestRunner::class)
class LocalWebJobsTest {

    /**
     * Skips replies and other pushes until one has this action and its data passes match. A push
     * without "data" fails the test here.
     */
    private suspend fun DefaultClientWebSocketSession.push(action: String, match: (JsonObject) -> Boolean = { true }): JsonObject {
        while (true) {
            val msg = Json.parseToJsonElement((incoming.receive() as Frame.Text).readText()).jsonObject
            if (msg["action"]?.jsonPrimitive?.content == action && match(msg["data"]!!.jsonObject)) return msg["data"]!!.jsonObject
        }
    }

    /** Sends a request and waits for both its reply and the push it causes, in whichever order they come; gives the reply's error. */
    private suspend fun DefaultClientWebSocketSession.requestWithPush(action: String, data: String, pushAction: String, match: (JsonObject) -> Boolean): Int {
        // seq is always 9; replies are matched by action name, so its value does not matter.
        send(Frame.Text("""{"action":"$action","seq":9,"data":$data}"""))
        var error: Int? = null
        var pushed = false
        // Order-free: a push that comes before the reply still counts. Once one push has matched,
        // later pushes are not checked again.
        while (error == null || !pushed) {
            val msg = Json.parseToJsonElement((incoming.receive() as Frame.Text).readText()).jsonObject
            when (msg["action"]?.jsonPrimitive?.content) {
                "${action}Rsp" -> error = msg.error()
                pushAction -> pushed = pushed || match(msg["data"]!!.jsonObject)
            }
        }
        return error
    }

    @Before
    fun setUp() {
        // Set before startServer, so the console reads this cloud base URL from its start.
        System.setProperty("panel.cloud", CloudStandIn().baseUrl())
        // The zigbee map's web bundle as InitManager leaves it once copied from /oem.
        val app = RuntimeEnvironment.getApplication()
        // Falls back to filesDir when there is no external files dir.
        File(app.getExternalFilesDir(null) ?: app.filesDir, "web-zigbee-map").apply { mkdirs() }
            .resolve("index.html").writeText("<html>map</html>")
        startServer()
    }

    @Test
    fun pushesAndSettings() = pumpingMain {
        val client = HttpClient(CIO) { install(WebSockets) }
        client.webSocket("ws://127.0.0.1:8082/api/v1/ws") {
            // This push comes before login, with a non-empty zone list.
            assertTrue(push("sys.timezoneInfoNotify")["timezoneInfos"]!!.jsonArray.isNotEmpty())
            login()
            val named = requestWithPush("sys.setName", """{"name":"Hall panel"}""", "sys.infoNotify") { it["name"]?.jsonPrimitive?.content == "Hall panel" }
            assertEquals(0, named)
            val zoned = requestWithPush("sys.setTimeZone", """{"timeZone":"Asia/Tokyo"}""", "sys.infoNotify") { it["timeZone"]?.jsonPrimitive?.content == "Asia/Tokyo" }
            assertEquals(0, zoned)
            // setTimeZone without a timeZone is refused with 10002.
            assertEquals(10002, request("sys.setTimeZone", 5, "{}").error())
        }
        client.close()
    }

    @Test
    fun securityModeNeedsTriggers() = pumpingMain {
        val client = HttpClient(CIO) { install(WebSockets) }
        client.webSocket("ws://127.0.0.1:8082/api/v1/ws") {
            login()
            val history = request("security.getSecurityHistory", 3, """{"pageNo":1,"pageSize":10}""")
            assertEquals(0, history["data"]!!.jsonObject["total"]!!.jsonPrimitive.int)
            // Arming type 2 before securitySetting2 has triggers is refused with 80000.
            assertEquals(80000, request("security.setSecurity", 4, """{"securityType":2}""").error())
            val setting = """{"securitySetting2":{"name":"Away","triggers":["door1"],"operation":{}}}"""
            assertEquals(0, request("security.setSecuritySetting", 5, setting).error())
            val armed = requestWithPush("security.setSecurity", """{"securityType":2}""", "security.securityTypeNotify") { it["securityType"]?.jsonPrimitive?.int == 2 }
            assertEquals(0, armed)
        }
        client.close()
    }

    @Test
    fun themeLayoutPushed() = pumpingMain {
        val client = HttpClient(CIO) { install(WebSockets) }
        client.webSocket("ws://127.0.0.1:8082/api/v1/ws") {
            login()
            val layout = """{"theme":"layout3","layout3":[{"type":"weather-time"},{"type":"security"}]}"""
            val set = requestWithPush("theme.setTheme", layout, "theme.themeNotify") {
                it["theme"]?.jsonPrimitive?.content == "layout3" && it["layout3"]?.jsonArray?.size == 2
            }
            assertEquals(0, set)
        }
        client.close()
    }

    @Test
    fun screenLockPushed() = pumpingMain {
        val client = HttpClient(CIO) { install(WebSockets) }
        client.webSocket("ws://127.0.0.1:8082/api/v1/ws") {
            login()
            // A pinCode lock without mainUnLockPinCode is refused with 90001.
            assertEquals(90001, request("screen.setScreenConfig", 3, """{"mainUnLockType":"pinCode"}""").error())
            val lock = """{"mainUnLockType":"pinCode","mainUnLockPinCode":"1234"}"""
            val set = requestWithPush("screen.setScreenConfig", lock, "screen.screenConfigNotify") {
                it["mainUnLockType"]?.jsonPrimitive?.content == "pinCode"
            }
            assertEquals(0, set)
        }
        client.close()
    }

    @Test
    fun zigbeeMapProxiesApi() = pumpingMain {
        // The bridge's own UI backend on 127.0.0.1:8083, echoing each frame.
        val upstream = embeddedServer(ServerCIO, port = 8083, host = "127.0.0.1") {
            install(ServerWebSockets)
            routing { webSocket("/api") { for (frame in incoming) send(Frame.Text("echo:" + (frame as Frame.Text).readText())) } }
        }.start(wait = false)
        val client = HttpClient(CIO) { install(WebSockets) }
        // Waits until 8080 serves the bundle written in setUp; only the 30 s limit of pumpingMain
        // ends this wait.
        while (runCatching { client.get("http://127.0.0.1:8080/").bodyAsText() }.getOrNull() != "<html>map</html>") kotlinx.coroutines.delay(200)
        // Frames on 8080's /api reach 8083's /api, and the echo comes back the same way.
        client.webSocket("ws://127.0.0.1:8080/api") {
            send(Frame.Text("hello"))
            assertEquals("echo:hello", (incoming.receive() as Frame.Text).readText())
        }
        client.close()
        // Grace period 100 ms and hard timeout 500 ms, so port 8083 is released quickly for later
        // runs.
        upstream.stop(100, 500)
    }
}
