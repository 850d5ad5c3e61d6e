/*
 * Extends SwitchFunction with per-outlet control. Each channel pairs an outlet index with a switch
 * string. Implementations report how many outlets a device has and build request maps that toggle
 * an outlet or set it on or off.
 */
package com.galrenex.common.protocol.functions

interface MultiSwitchFunction : SwitchFunction {
    data class SwitchChannel(val outlet: Int, val switch: String) {
        companion object {
            /**
             * A missing or non-numeric outlet becomes 0, and a missing or non-string switch
             * becomes "off". Number.toInt truncates, so {"outlet": 2.7} gives SwitchChannel(2,
             * "off").
             */
            fun fromMap(map: Map<*, *>): SwitchChannel {
                return SwitchChannel(
                    outlet = (map["outlet"] as? Number)?.toInt() ?: 0, switch = map["switch"] as? String ?: "off"
                )
            }

            /**
             * Writes the same two keys that fromMap reads, so fromMap(toMap(1, "on")) gives
             * SwitchChannel(1, "on").
             */
            fun toMap(
                outlet: Int,
                switch: String,
            ): Map<String, Any> {
                return mapOf(
                    "outlet" to outlet, "switch" to switch
                )
            }
        }
    }

    fun getSwitchCount(thingID: String? = null): Int

    /**
     * 获取切换状态参数
     * @param outlet 状态索引
     * @param thingID 设备id
     * @return 参数
     */
    fun getChannelToggleParams(thingID: String, outlet: Int): Map<String, Any?>

    /**
     * 获取通道单独开关控制参数
     * @param outlet 状态索引
     * @param turnOn 是否开启
     * @return 参数
     */
    fun getChannelTurnOnOffParams(thingID: String, outlet: Int, turnOn: Boolean): Map<String, Any?> {
        // The default ignores thingID and wraps one channel in a "switches" list, so outlet 3 with
        // turnOn true gives {"switches": [{"outlet": 3, "switch": "on"}]}.
        return mapOf(
            "switches" to listOf(mapOf(
            "outlet" to outlet, "switch" to if (turnOn) {
                "on"
            } else {
                "off"
            }
        ))
        )
    }

    /**
    * 判断通道是否支持温度系统执行设备
    * @param outlet   状态索引
    * @return 是否支持系统执行设备的温度功能
    * */
    fun isOutletSupportThermostatSystemExecDevice(thingID: String,outlet: Int): Boolean {
        // Unless an implementation overrides this, every outlet of every device reports support.
        return true
    }
}
