/*
 * Describes an MQTT error by reason text, message and numeric code.
 */
package com.galrenex.matterbridge.constants

enum class MqttErrorReason(
    val reason: String,
    val msg: String,
    val error: Int
) {
    CommissionError("Commission error", "修改配对状态失败", 500);
}
