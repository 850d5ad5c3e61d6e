/*
 * Starts the panel's local web server and talks to it over a real Ktor websocket client. The
 * panel's other services are replaced by FakeService proxies that record each call. Each test logs
 * in, sends requests by method name and id, and checks both the error code in the reply and the
 * arguments the fake received. Services are set through ServiceManager fields or registered with
 * ServiceHub before or during a session, so a request sent while a service is null shows the
 * console's error for that case.
 */
package com.galrenex.localweb

import android.app.SmatekManager
import android.os.Binder
import android.os.SmatekService
import cloud.CloudStandIn
import com.galrenex.common.model.IPromiseCallback
import com.galrenex.common.model.ControlMode
import com.galrenex.common.service_manager.IMatterBridgeService
import com.galrenex.common.service_manager.ISyncDevicesToHAService
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.IZigbeeService
import com.galrenex.common.service_manager.MqttResponse
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ThermostatChangeSource
import com.galrenex.common.setting_config.SystemSettingManager
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.util.Collections
import kotlin.coroutines.Continuation

/** A bound service as the console sees it through its interface: each call is recorded (name, arguments) and answered by name, else with an empty value of its type. */
internal class FakeService<T : Any>(type: Class<T>, answer: (String, List<Any?>) -> Any? = { _, _ -> null }) {
    // Synchronized because the proxy is called from the server's threads while the test reads the
    // list; called() takes the same lock while filtering, so a concurrent add cannot break its
    // iteration.
    val calls: MutableList<Pair<String, List<Any?>>> = Collections.synchronizedList(mutableListOf())
    val service: T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
        val callArgs = args.orEmpty().filter { it !is Continuation<*> }
        // Object methods are answered here without being recorded, so a toString in a log or a
        // hash lookup does not add to calls.
        when (method.name) {
            "toString" -> "fake ${type.simpleName}"
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === callArgs.firstOrNull()
            else -> {
                calls.add(method.name to callArgs)
                // When answer gives null, an empty value of the return type is used instead. That
                // is false for a primitive boolean, since null would fail on unboxing, an empty
                // map or list for those types, and null for everything else.
                answer(method.name, callArgs) ?: when (method.returnType) {
                    java.lang.Boolean.TYPE -> false
                    Map::class.java -> emptyMap<Any, Any>()
                    List::class.java -> emptyList<Any>()
                    else -> null
                }
            }
        }
    })

    // Returns the argument lists of every call to name, in call order; a name never called gives
    // an empty list.
    fun called(name: String) = synchronized(calls) { calls.filter { it.first == name }.map { it.second } }
}

/** The console's requests that reach the panel's other services (Zigbee, thermostat, Matter bridge, HA) and the device (reboot), over a websocket on 127.0.0.1:8082. */
@RunWith(RobolectricTestRunner::class)
class LocalWebServicesTest {
    companion object {
        // One console per test JVM: its Zigbee handlers keep the first Zigbee service bound, so one fake serves the class.
        private val ok = MqttResponse(0, "ok", null)
        /**
         * updateZigbeeChannel answers ok only for channel 20; any other channel falls to null,
         * which the channel-25 request below sees as error 20014.
         */
        private val zigbee = FakeService(IZigbeeService::class.java) { name, a ->
            when (name) {
                "deleteDeviceByMac" -> ok
                "updateZigbeeChannel" -> if (a[0] == 20) ok else null
                else -> null
            }
        }
    }

    /**
     * Runs each test body in one websocket session: the client connects, logs in before the block
     * runs, and is closed once the socket block returns.
     */
    private fun session(block: suspend DefaultClientWebSocketSession.() -> Unit) = pumpingMain {
        val client = HttpClient(CIO) { install(WebSockets) }
        client.webSocket("ws://127.0.0.1:8082/api/v1/ws") {
            login()
            block()
        }
        client.close()
    }

    @Before
    fun setUp() {
        // The cloud base URL points at a local CloudStandIn before the server starts.
        System.setProperty("panel.cloud", CloudStandIn().baseUrl())
        // Both services start unbound, so a test can first see the error a missing service gives
        // and then bind a fake.
        ServiceManager.thermostatSystemService = null
        ServiceManager.syncToHAService = null
        // Bound as AppLauncher binds the Zigbee service.
        ServiceManager.zigbeeService = zigbee.service
        startServer()
    }

    @Test
    fun zigbeeActionsReachTheZigbeeService() = session {
        assertEquals(0, request("zigbee.setCommissionState", 3, """{"enable":true}""").error())
        // Enabling commissioning shows up as exactly one startDiscover call with no arguments.
        assertEquals(listOf(emptyList<Any>()), zigbee.called("startDiscover"))
        assertEquals(0, request("zigbee.delDevices", 4, """{"deviceList":["00124b0029a1b2c1"]}""").error())
        // Deleting devices is passed on as deviceLeft with the MAC list.
        assertEquals(listOf(listOf("00124b0029a1b2c1")), zigbee.called("deviceLeft"))
        assertEquals(0, request("zigbee.channelSwitch", 5, """{"channel":20}""").error())
        // The fake gives no answer for channel 25, and the console replies 20014.
        assertEquals(20014, request("zigbee.channelSwitch", 6, """{"channel":25}""").error())
    }

    @Test
    fun thermostatActionsReachTheThermostatService() = session {
        val mode = """{"systemId":"s1","roomId":"r1","mode":"manual"}"""
        // With no thermostat service bound yet, the same request returns 100000.
        assertEquals(100000, request("thermostat.setRoomMode", 3, mode).error())
        // deleteRoom throws, which the console turns into 100001 below; the other methods answer
        // null.
        val thermostat = FakeService(IThermostatSystemService::class.java) { name, _ -> if (name == "deleteRoom") throw NoSuchElementException("Room r9") else null }
        ServiceManager.thermostatSystemService = thermostat.service
        assertEquals(0, request("thermostat.setRoomMode", 4, mode).error())
        assertEquals(0, request("thermostat.setManualTargetTemperature", 5, """{"systemId":"s1","roomId":"r1","targetTemp":21.5}""").error())
        assertEquals(100001, request("thermostat.deleteRoom", 6, """{"systemId":"s1","roomId":"r9"}""").error())
        val web = ThermostatChangeSource.LOCAL_WEB
        // The string mode arrives as ControlMode.MANUAL, and each call carries LOCAL_WEB as its
        // change source.
        assertEquals(listOf(listOf("s1", "r1", ControlMode.MANUAL, web)), thermostat.called("setRoomMode"))
        assertEquals(listOf(listOf("s1", "r1", 21.5f, web)), thermostat.called("setManualTargetTemperature"))
    }

    @Test
    fun matterBridgeAndHaActionsReachTheirServices() {
        val app = RuntimeEnvironment.getApplication()
        val binder = Binder()
        val bridge = FakeService(IMatterBridgeService::class.java) { name, a ->
            when (name) {
                "handleCommission" -> (a[2] as IPromiseCallback).onResolve()
                "asBinder" -> binder
                else -> null
            }
        }
        // asBinder returns this same Binder, and attachInterface makes queryLocalInterface on it
        // with the bridge's descriptor hand back the fake itself.
        binder.attachInterface(bridge.service, IMatterBridgeService.DESCRIPTOR)
        session {
            ServiceHub.getInstance(app).registerService(ServiceHub.MATTER_BRIDGE_SERVICE, binder)
            assertEquals(0, request("matterBridge.setCommissionState", 3, """{"enable":true}""").error())
            // Only the first two arguments are compared: true and 900.
            assertEquals(true to 900, bridge.called("handleCommission").single().let { it[0] to it[1] })

            val devices = """{"syncSerialNumberList":["00124b0029a1b2c1"]}"""
            // No HA service is bound yet, which gives 50011.
            assertEquals(50011, request("HA.syncDevicesToHA", 4, devices).error())
            val ha = FakeService(ISyncDevicesToHAService::class.java) { name, _ -> if (name == "handleSyncHADevice") true else null }
            ServiceManager.syncToHAService = ha.service
            assertEquals(0, request("HA.syncDevicesToHA", 5, devices).error())
            assertEquals(listOf(listOf(listOf("00124b0029a1b2c1"))), ha.called("handleSyncHADevice"))
            val broker = """{"server":"mqtt://127.0.0.1:1884","username":"ha","password":"pw","authEnabled":true,"enable":true}"""
            assertEquals(0, request("HA.setMQTTBrokerConfig", 6, broker).error())
            // The first argument is left out of the comparison. The rest must be server, username,
            // password, an empty string and the two flags, in that order.
            assertEquals(listOf("mqtt://127.0.0.1:1884", "ha", "pw", "", true, true), ha.called("handleLocalWebConfigMQTTBroker").single().drop(1))
        }
    }

    @Test
    fun rebootGoesToTheDevice() {
        val app = RuntimeEnvironment.getApplication()
        var rebooted = false
        val rom = object : SmatekService() {
            // Records the call before handing it on to SmatekService.reboot.
            override fun reboot() { rebooted = true; super.reboot() }
        }
        // The ROM's "smatek" system service, as the panel's MainApplication finds it at start.
        shadowOf(app).setSystemService("smatek", SmatekManager(app, rom))
        SystemSettingManager.initialize(app)
        session { assertEquals(0, request("sys.reboot", 3).error()) }
        // Checked after the session has closed and the reply has come back.
        assertTrue(rebooted)
    }
}
