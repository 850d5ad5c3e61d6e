/*
 * Picks the /zeroconf endpoint path for a LAN control request from which parameter keys it
 * carries; only the keys are read, never their values.
 */
package com.galrenex.ewelinklan

import com.galrenex.common.db.entity.DeviceEntity

class ProtocolParser {
    // 按第一个可识别的参数键返回对应的局域网接口路径
    fun getLanApiFromParams(params: Map<String, Any?>, deviceEntity: DeviceEntity): String? {
        // Keys are tried in the map's iteration order, so a map iterated as switch then brightness
        // gives /zeroconf/switch; brightness alone maps to /zeroconf/brightness only for uiId 277,
        // else /zeroconf/dimmable.
        params.forEach { (key, _) ->
            when (key) {
                "switch" -> return "/zeroconf/switch"
                "switches" -> return "/zeroconf/switches"
                "light" -> return "/zeroconf/light"
                "brightness" -> return if (deviceEntity.uiId == 277) "/zeroconf/brightness" else "/zeroconf/dimmable"
                "ltype" -> return "/zeroconf/dimmable"
                "setclose" -> return "/zeroconf/setclose"
                "location" -> return "/zeroconf/location"
                "percentageControl" -> return "/zeroconf/percentageControl"
                "getHoursKwh" -> return "/zeroconf/getHoursKwh"
                "autoControlEnabled" -> return "/zeroconf/autoControlEnabled"
                "history" -> return "/zeroconf/history"
                "hundredDaysKwh" -> return "/zeroconf/hundredDaysKwh"
                "fan" -> return "/zeroconf/fan"
                "h186DaysKwh" -> return "/zeroconf/h186DaysKwh"
                "motorTurn" -> return "/zeroconf/motorTurn"
                "electromotor" -> return "/zeroconf/electromotor"
                "lightSwitch" -> return "/zeroconf/lightSwitch"
                "lightMode" -> return "/zeroconf/lightMode"
                "rfChl" -> return "/zeroconf/transmit"
            }
        }
        // Reached for an empty map or when no key is listed.
        return null
    }
}
