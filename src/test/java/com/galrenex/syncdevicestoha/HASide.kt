package com.galrenex.syncdevicestoha

import java.util.concurrent.LinkedBlockingQueue
import org.eclipse.paho.mqttv5.client.IMqttToken
import org.eclipse.paho.mqttv5.client.MqttAsyncClient
import org.eclipse.paho.mqttv5.client.MqttCallback
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse
import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence
import org.eclipse.paho.mqttv5.common.MqttException
import org.eclipse.paho.mqttv5.common.MqttMessage
import org.eclipse.paho.mqttv5.common.packet.MqttProperties
import org.eclipse.paho.mqttv5.common.packet.UserProperty
import org.json.JSONObject

/** Home Assistant's side of the cube connector in tests: an MQTT client on the local broker that keeps what arrives. */
class HASide(private val clientId: String) {
    /**
     * Every client made here points at the local broker on port 1884; MemoryPersistence keeps
     * in-flight state in memory only, so nothing is left on disk between tests.
     */
    val client = MqttAsyncClient("tcp://127.0.0.1:1884", clientId, MemoryPersistence())
    val arrived = LinkedBlockingQueue<Pair<String, JSONObject>>()

    fun connect(vararg topics: String) {
        client.setCallback(object : MqttCallback {
            // Each payload is parsed as a JSON object; a payload that is not one makes the
            // constructor throw inside the callback.
            override fun messageArrived(topic: String, message: MqttMessage) { arrived.add(topic to JSONObject(String(message.payload))) }
            override fun disconnected(response: MqttDisconnectResponse?) {}
            override fun mqttErrorOccurred(exception: MqttException?) {}
            override fun deliveryComplete(token: IMqttToken?) {}
            override fun connectComplete(reconnect: Boolean, serverURI: String?) {}
            override fun authPacketArrived(reasonCode: Int, properties: MqttProperties?) {}
        })
        client.connect().waitForCompletion(5_000)
        // IntArray(topics.size) is all zeros, so every topic is subscribed at QoS 0.
        client.subscribe(arrayOf(*topics), IntArray(topics.size)).waitForCompletion(5_000)
    }

    /** Publishes [body] as a request carrying HA's sequence and client id; what was kept before is dropped. */
    fun publish(topic: String, body: JSONObject) {
        val message = MqttMessage(body.toString().toByteArray())
        message.properties = MqttProperties().apply { userProperties = listOf(UserProperty("reqSequence", "${System.nanoTime()}"), UserProperty("reqClientId", clientId)) }
        // Cleared before publishing, not after, so a reply that arrives quickly is not dropped
        // while older messages cannot be taken for the answer.
        arrived.clear()
        client.publish(topic, message).waitForCompletion(5_000)
    }

    fun close() {
        // Disconnect runs only on a connected client, and close comes after it, so close never
        // meets a live connection.
        if (client.isConnected) client.disconnect().waitForCompletion(3_000)
        client.close()
    }
}
