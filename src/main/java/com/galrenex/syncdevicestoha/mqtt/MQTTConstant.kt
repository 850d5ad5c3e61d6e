/*
 * Fixed connection values; MQTTConfigManager reads URL, CLIENT_ID and USER_NAME.
 */
package com.galrenex.syncdevicestoha.mqtt

object MQTTConstant {
    const val URL = "tcp://127.0.0.1:1884"
    const val CLIENT_ID = "galrenex_ha_mqtt"
    const val USER_NAME = "app_dev_1"
    const val PASSWORD = "12345678"

}
