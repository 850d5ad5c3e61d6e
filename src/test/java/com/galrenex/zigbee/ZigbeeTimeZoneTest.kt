package com.galrenex.zigbee

import android.os.Looper
import com.galrenex.common.model.LocalTimeZoneInfo
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import org.eclipse.paho.mqttv5.client.IMqttMessageListener
import org.eclipse.paho.mqttv5.client.MqttClient
import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence
import org.eclipse.paho.mqttv5.common.MqttSubscription
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.time.Duration
import java.time.Instant
import java.util.concurrent.CopyOnWriteArrayList

/** Time zone change: a zone set on the panel is reported to the cloud and sent to the bridge (once the long connection service is there), and the cloud's next DST switch is sent when it comes. */
@RunWith(RobolectricTestRunner::class)
class ZigbeeTimeZoneTest {
    @Test
    fun zoneWithoutDstDropsEarlierDstSwitch() {
        val zones = CopyOnWriteArrayList<String>()
        val observer = MqttClient("tcp://127.0.0.1:1884", "zigbee-timezone-test", MemoryPersistence())
        observer.connect()
        observer.subscribe(arrayOf(MqttSubscription("cube-connector/core/v1/proxy/request", 0)),
            arrayOf(IMqttMessageListener { _, message ->
                val request = JSONObject(String(message.payload))
                if (request.optString("function") == "handleSetTimeZone") zones.add(request.getJSONObject("params").getString("timeZone"))
            }))
        val (bridge, _) = ZigbeeRig.start()
        // A zone set while the long connection service is not there is not reported, and the sync goes on with the next zone.
        CommonDataRepository.setLocalTimeZoneInfo(LocalTimeZoneInfo(true, "America/New_York", "America/New_York", "America/New_York"))
        shadowOf(Looper.getMainLooper()).idle()
        // The cloud's answer to a time zone report: Berlin switches to summer time in an hour, Tokyo has no DST.
        val dst = Instant.now().plus(Duration.ofHours(1))
        ServiceManager.webSocketService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWebSocketService::class.java)) { _, method, args ->
            when (method.name) {
                "isConnected" -> false
                "reportDeviceMessage" -> {
                    val tz = if ((args[2] as Map<*, *>)["TZ"] == "Europe/Berlin") JSONObject().put("nextDst", dst.toString()).put("nextOffset", 120) else JSONObject()
                    JSONObject().put("error", 0).put("config", JSONObject().put("TZ", tz))
                }
                else -> null
            }
        } as IWebSocketService
        try {
            for (zone in listOf("Europe/Berlin", "Asia/Tokyo")) {
                CommonDataRepository.setLocalTimeZoneInfo(LocalTimeZoneInfo(true, zone, zone, zone))
                ZigbeeRig.waitUntil { zone in zones }
            }
            zones.clear()
            // Berlin's switch time passes; then the bridge is sent a zone of the test's own, which comes after anything the switch sent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2))
            ZigbeeRig.pumping { ZigbeeManager.synchronizeTimeZone("Pacific/Chatham", 765) }
            ZigbeeRig.waitUntil { "Pacific/Chatham" in zones }
            assertEquals(listOf("Pacific/Chatham"), zones.toList())
        } finally {
            bridge.stop()
            observer.disconnect()
            ServiceManager.webSocketService = null
        }
    }
}
