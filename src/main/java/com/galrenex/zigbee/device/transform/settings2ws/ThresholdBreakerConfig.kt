/*
 * Links each power, current and voltage threshold key used on the MQTT side to its websocket value
 * key and its min and max range keys, with lookups in either direction.
 */
package com.galrenex.zigbee.device.transform.settings2ws

enum class ThresholdBreakerConfig(val mqttKey: String, val wsKey: String, val wsMinKey: String, val wsMaxKey: String) {
    LowerPower("lowerPower", "minAP", "pLowRangeMin", "pLowRangeMax"),
    UpperPower("upperPower", "maxAP", "pUpRangeMin", "pUpRangeMax"),
    LowerElectricCurrent("lowerElectricCurrent", "minC", "cLowRangeMin", "cLowRangeMax"),
    UpperElectricCurrent("upperElectricCurrent", "maxC", "cUpRangeMin", "cUpRangeMax"),
    LowerVoltage("lowerVoltage", "minV", "vLowRangeMin", "vLowRangeMax"),
    UpperVoltage("upperVoltage", "maxV", "vUpRangeMin", "vUpRangeMax");
    companion object {
        /**
         * Matches by equality against Any?, so a non-String or unknown key returns null.
         */
        fun fromMqttKey(mqttKey: Any?): ThresholdBreakerConfig? {
            return ThresholdBreakerConfig.entries.find { it.mqttKey == mqttKey }
        }
        fun fromWsKey(wsKey: Any?): ThresholdBreakerConfig? {
            return ThresholdBreakerConfig.entries.find { it.wsKey == wsKey }
        }
    }
}
