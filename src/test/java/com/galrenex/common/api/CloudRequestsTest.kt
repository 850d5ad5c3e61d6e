/*
 * Checks that each cloud request class sends the path, method and JSON body the cloud expects. The
 * client is pointed at a local JDK HttpServer that records every call it receives. The server's
 * handler turns each exchange into one string of method, URI and reparsed body, and answers with a
 * success envelope so the client sees a good reply. The base address is given through the
 * panel.cloud system property for the duration of the first test, and the second test parses a
 * pressure-history reply straight from a string.
 */
package com.galrenex.common.api

import com.galrenex.common.http.HttpClient
import com.galrenex.common.protocol.api.MonthlyData
import com.galrenex.common.repository.city_info.TempHumHistoryRequest
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.setting_config.TestKeyStore
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Each cloud request goes out with its path, method and body, to the cloud this machine stands in for. */
@RunWith(RobolectricTestRunner::class)
class CloudRequestsTest {
    @Test
    fun beansSendTheirUrlAndBody() {
        // Filled by the server's handler thread. Each execute is awaited before the next one
        // starts inside runBlocking, so the order of entries matches the order of the calls below.
        val seen = mutableListOf<String>()
        // Port 0 lets the OS pick a free port, which is read back from server.address to build the
        // base URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            // Reparsing the body with JsonParser prints it in compact form, so the expected
            // strings do not depend on the client's spacing. A request with no body, such as the
            // GET and DELETE below, leaves a trailing space that trim removes.
            seen += "${exchange.requestMethod} ${exchange.requestURI} ${if (body.isEmpty()) "" else JsonParser.parseString(body)}".trim()
            val answer = """{"error":0,"message":"ok","data":{}}""".toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
        // The requests reach the local server only through this property, so it is set before any
        // of them runs.
        System.setProperty("panel.cloud", "http://127.0.0.1:${server.address.port}")
        try {
            val context = RuntimeEnvironment.getApplication()
            // The test key store is installed before SecureConfigManager is initialized, which
            // must happen before any request is built.
            TestKeyStore.install()
            SecureConfigManager.initialize(context)
            shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "1.0.0"
            runBlocking {
                val http = HttpClient.getInstance()
                // deviceNum and groupNum become the two num fields and deviceBegin becomes begin;
                // the key lists and include flags are fixed by the request itself.
                http.execute(AllThingListRequest(context, deviceBegin = "d9", deviceNum = 2, groupNum = 1))
                http.execute(UpdateDeviceTagsRequest(context, "d1", mapOf("room" to "hall")))
                http.execute(NsproRelationRequest(context, "add", listOf(mapOf("deviceid" to "d1"))))
                http.execute(SupportUiidsRequest(context, "zigbee", "2"))
                http.execute(MyScenesRequest(context, page = 1, size = 10))
                // Only the name comes from the caller here, and deviceid is sent empty on this
                // machine.
                http.execute(UpdateNSPInfoRequest(context, "Hall panel"))
                // The expected line has no id after /v2/d/ and no body.
                http.execute(DeletePanelRequest(context))
            }
            // The device key list used in the expected all-thing-list body; the group block
            // carries its own key list inline.
            val keys = """["deviceid","uiid","name","familyid","familyName","tags","online"]"""
            assertEquals(listOf(
                """POST /v2/device/all-thing-list {"device":{"num":2,"begin":"d9","keys":$keys,"includeSharedDevice":true,"includeSharedFamilyDevice":true,"includeNSProBetaUpgradeInfo":false},"group":{"num":1,"keys":["id","uiid","name","familyName","mainDeviceId"],"includeSharedFamilyGroup":true}}""",
                """POST /v2/device/tags {"deviceid":"d1","type":"replace","tags":{"room":"hall"}}""",
                """POST /v2/d/nspro-relation {"relation":[{"deviceid":"d1"}],"type":"add"}""",
                """GET /v2/d/support-uiids?type=zigbee&version=2""",
                """POST /v2/smartscene2/my-scene {"page":1,"size":10,"project":[]}""",
                """POST /v2/device/update-info {"deviceid":"","name":"Hall panel"}""",
                """DELETE /v2/d/""",
            ), seen)
        } finally {
            // Cleared in finally, so a failed assertion cannot leave later tests pointed at the
            // stopped server.
            System.clearProperty("panel.cloud")
            server.stop(0)
        }
    }

    @Test
    fun monthlyPressureParsesAsMonthlyRecords() {
        val context = RuntimeEnvironment.getApplication()
        TestKeyStore.install()
        SecureConfigManager.initialize(context)
        // The monthly list holds one empty object, so only the element type built by the parser is
        // checked, not any field values.
        val response = TempHumHistoryRequest(context).parseResponse("""{"error":0,"pressure":{"hourly":[1013.0],"monthly":[{}]}}""")
        assertEquals(MonthlyData::class.java, response.pressureHistory!!.monthly.single().javaClass)
    }
}
