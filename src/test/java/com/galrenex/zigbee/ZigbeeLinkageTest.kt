package com.galrenex.zigbee

import com.galrenex.common.manager.binding_relation.BindingRelation
import com.galrenex.common.manager.binding_relation.BindingRelationUse
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import com.google.gson.Gson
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

/** Capability linkage: a bound sensor's last temperature is published to the receiving device's linkage topic. */
@RunWith(RobolectricTestRunner::class)
class ZigbeeLinkageTest {
    /** The entry whose state carries a temperature; entries stand in the order their states reached the cache. */
    private fun temperatureOf(linkage: JSONObject): JSONObject? {
        // Throws if the message has no linkagesDeviceStates array; optJSONObject lets entries
        // without a state be skipped.
        val states = linkage.getJSONArray("linkagesDeviceStates")
        return (0 until states.length()).map(states::getJSONObject).firstOrNull { it.optJSONObject("state")?.has("temperature") == true }
    }

    @Test
    fun boundSourceStateReachesTarget() {
        val linkages = CopyOnWriteArrayList<JSONObject>()
        // Subscribed before the rig starts, so no linkage publish after the start is missed. QoS
        // 0: a lost message is made up for by the resend loop below.
        val observer = MqttClient("tcp://127.0.0.1:1884", "zigbee-linkage-test", MemoryPersistence())
        observer.connect()
        observer.subscribe(arrayOf(MqttSubscription("zigbee/device/${ZigbeeRig.PLUG}/update/remote-capability-linkage", 0)),
            arrayOf(IMqttMessageListener { _, message -> linkages.add(JSONObject(String(message.payload))) }))
        val (bridge, service) = ZigbeeRig.start()
        try {
            ZigbeeRig.pumping { service.startDiscover() }
            // Both sensor and plug must be paired before a relation between them is sent.
            ZigbeeRig.waitUntil(40) { ZigbeeDeviceManager.getZigbeeDeviceMap().size == 3 }
            val relation = BindingRelation("remote-capability-linkage", BindingRelationUse.ThermostatRemoteSource.value,
                source = ZigbeeRig.SENSOR, target = ZigbeeRig.PLUG)
            // reported and sent again until the report has reached the linkage cache (the device topics may not be
            // subscribed yet, and the paired state is sent before)
            ZigbeeRig.waitUntil {
                bridge.report(ZigbeeRig.SENSOR, "temperature", """{"temperature":23.5}""")
                service.sendRemoteCapabilityLinkage(Gson().toJson(relation), 1, ZigbeeRig.SENSOR)
                // Gives the broker time to deliver before the check. Each round sends again, so
                // the list may gather several messages.
                Thread.sleep(300)
                linkages.any { temperatureOf(it)?.getJSONObject("state")?.optDouble("temperature") == 23.5 }
            }
            // The latest message carrying a temperature entry. The wait above proved one exists,
            // so last() does not throw.
            val state = linkages.mapNotNull { temperatureOf(it) }.last()
            // Compared as pairs so a failure shows both fields.
            assertEquals(ZigbeeRig.SENSOR to "temperature", state.getString("serialNumber") to state.getString("capability"))
            assertEquals(23.5, state.getJSONObject("state").getDouble("temperature"), 0.01)
        } finally {
            bridge.stop()
            observer.disconnect()
        }
    }
}
