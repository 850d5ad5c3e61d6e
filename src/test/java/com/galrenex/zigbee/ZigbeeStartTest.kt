package com.galrenex.zigbee

import com.galrenex.common.utils.DateTimeUtil
import org.eclipse.paho.mqttv5.client.IMqttMessageListener
import org.eclipse.paho.mqttv5.client.MqttClient
import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence
import org.eclipse.paho.mqttv5.common.MqttSubscription
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

/** Service start: the panel connects to the broker, sees the bridge come online and sends it the time zone. */
@RunWith(RobolectricTestRunner::class)
class ZigbeeStartTest {
    @Test
    fun bridgeOnlineGetsTimeZone() {
        val requests = CopyOnWriteArrayList<JSONObject>()
        val observer = MqttClient("tcp://127.0.0.1:1884", "zigbee-start-test", MemoryPersistence())
        observer.connect()
        // Subscribed before start, so the time-zone request sent when the bridge comes online is
        // not missed.
        observer.subscribe(arrayOf(MqttSubscription("cube-connector/core/v1/proxy/request", 0)),
            arrayOf(IMqttMessageListener { _, message -> requests.add(JSONObject(String(message.payload))) }))
        val (bridge, _) = ZigbeeRig.start()
        try {
            // Other proxy requests pass through this topic too; only handleSetTimeZone is looked
            // for.
            ZigbeeRig.waitUntil { requests.any { it.optString("function") == "handleSetTimeZone" } }
            val params = requests.first { it.optString("function") == "handleSetTimeZone" }.getJSONObject("params")
            // The zone sent must be the panel's own zone id.
            assertEquals(DateTimeUtil.getTimeZoneID().id, params.getString("timeZone"))
        } finally {
            bridge.stop()
            observer.disconnect()
        }
    }
}
