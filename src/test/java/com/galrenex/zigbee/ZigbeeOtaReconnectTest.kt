/*
 * Checks that a long-connection reconnect makes the Zigbee OTA server ask the bridge for exactly
 * one device-wide OTA check. A proxy IWebSocketService always reports connected and collects every
 * ConnectStatusCallback registered with it, while a plain MQTT observer on the bridge request
 * topic records each request's function name. The test waits for feature support's listener, which
 * is registered last, fires only the OTA server's callbacks, then publishes its own "end" request.
 * Because that request arrives after the panel's, everything counted was seen before "end".
 */
package com.galrenex.zigbee

import com.galrenex.common.service_manager.ConnectStatusCallback
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.zigbee.ota.Server
import org.eclipse.paho.mqttv5.client.IMqttMessageListener
import org.eclipse.paho.mqttv5.client.MqttClient
import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence
import org.eclipse.paho.mqttv5.common.MqttMessage
import org.eclipse.paho.mqttv5.common.MqttSubscription
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/** Sub-device OTA on reconnect: with the long connection service bound at start, a reconnect sends the bridge one silent check. */
@RunWith(RobolectricTestRunner::class)
class ZigbeeOtaReconnectTest {
    @Test
    fun reconnectChecksOnce() {
        // The bridge's proxy request topic, where the panel's requests go.
        val request = "cube-connector/core/v1/proxy/request"
        val functions = CopyOnWriteArrayList<String>()
        // A separate client, so the test sees requests exactly as the bridge receives them.
        val observer = MqttClient("tcp://127.0.0.1:1884", "zigbee-ota-reconnect-test", MemoryPersistence())
        observer.connect()
        observer.subscribe(arrayOf(MqttSubscription(request, 0)),
            arrayOf(IMqttMessageListener { _, message -> functions.add(JSONObject(String(message.payload)).optString("function")) }))
        // The long connection service is bound; it keeps the connect listeners registered with it.
        val listeners = CopyOnWriteArrayList<ConnectStatusCallback>()
        ServiceManager.webSocketService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWebSocketService::class.java)) { _, method, args ->
            when (method.name) {
                "isConnected" -> true
                "registerConnectStatusListener" -> { listeners.add(args[0] as ConnectStatusCallback); {} }
                else -> null
            }
        } as IWebSocketService
        // The service half of the rig is not needed here.
        val (bridge, _) = ZigbeeRig.start()
        try {
            // feature support registers its listener after the OTA server, in the same start-up step
            ZigbeeRig.waitUntil { listeners.any { it.connected.javaClass.name.contains("feature_support") } }
            // the connection comes back: the OTA server's listeners hear it
            ZigbeeRig.pumping { listeners.filter { it.connected.javaClass.name.startsWith(Server::class.java.name) }.forEach { it.connected() } }
            // a request sent after the panel's requests were answered reaches the observer after them
            observer.publish(request, MqttMessage("""{"function":"end"}""".toByteArray()))
            ZigbeeRig.waitUntil { "end" in functions }
            // Exactly one check; zero or a repeat both fail.
            assertEquals(1, functions.count { it == "handleCheckZigbeeAllDeviceOta" })
        } finally {
            bridge.stop()
            // The proxy is cleared so later tests do not inherit a connected long connection.
            ServiceManager.webSocketService = null
            observer.disconnect()
        }
    }
}
