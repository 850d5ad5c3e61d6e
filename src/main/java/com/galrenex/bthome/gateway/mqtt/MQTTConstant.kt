/*
 * Broker address and credentials that MqttClient.init passes to MqttManager.
 */
package com.galrenex.bthome.gateway.mqtt

object MQTTConstant {
    const val URL = "tcp://127.0.0.1:1884"
    const val CLIENT_ID = "galrenex_bthome_mqtt"
    const val USER_NAME = "app_dev_1"
    const val PASSWORD = "<mqtt-password>"
}
