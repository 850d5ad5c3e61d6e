/*
 * Routes one sub-device's WebSocket parameter map to the transform for the first matching key
 * pattern, and returns that MQTT message or null. The checks run in a fixed order and the first
 * match returns. A map carrying keys for two features is therefore handled only by the earlier
 * check, and reordering the checks changes the routing. Irrigation and a few other transforms
 * receive the whole SubDevice, while the rest get only its mac.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.device.MqttControlMessage
import com.galrenex.zigbee.device.DistributeRepeatedWSKeyMap

fun handelWebSocket2MqttTransform(
    subDevice : SubDevice,
    websocketParams: Map<String, Any>
) : MqttControlMessage? {

    // The contains call matches substrings, so any key holding "cancelWater", such as a suffixed
    // one, qualifies. Only uiid 7048 gets the multi-channel irrigation transform, and every other
    // uiid gets the channel variant.
    if(websocketParams.keys.any { it.contains("cancelWater") }){
        if(subDevice.uiid == 7048){
            return transformIrrigationMultiPowerWithChannelWebSocket2Mqtt(subDevice, websocketParams)
        }else{
            return transformIrrigationPowerWithChannelWebSocket2Mqtt(subDevice, websocketParams)
        }
    }

    // This is a substring match, so "schedule_" anywhere in a key routes here.
    if(websocketParams.keys.any { it.contains("schedule_") }){
        return transformIrrigationScheduleWebSocket2Mqtt(subDevice, websocketParams)
    }

    if(websocketParams.keys.any { it.contains("manualRainDelayTime") }){
        return transformRainDelayWebSocket2Mqtt(subDevice, websocketParams)
    }

    if(websocketParams.keys.any { it.contains("defaultManualMode") }){
        return transformManualDefaultSettingsWebSocket2Mqtt(subDevice, websocketParams)
    }

    if(websocketParams.keys.any { it.contains("adjustBySeason") }){
        return transformSeasonalAdjustmentWebSocket2Mqtt(subDevice, websocketParams)
    }

    // These are exact key matches, unlike the substring tests above.
    if(websocketParams.keys.any { listOf("adjustByRain", "adjustByHumidity", "adjustByTemp").contains(it) }){
        return transformWeatherAdjustmentWebSocket2Mqtt(subDevice, websocketParams)
    }

    if(websocketParams.containsKey("history")){
        // The "history" key is shared by several device types, so the handler is looked up per
        // uiid; an unknown uiid gives null.
        return DistributeRepeatedWSKeyMap["history"]?.get(subDevice.uiid)?.invoke(subDevice, websocketParams)
    }

    if(websocketParams.containsKey("geo")){
        return transformGeoLocationWebSocket2Mqtt(subDevice, websocketParams)
    }

    if(websocketParams.keys.any { listOf("waterShortage", "waterShortageClose", "waterLeakage", "frostProtection").contains(it) }){
        return transformAlarmSettingsWebSocket2Mqtt(subDevice, websocketParams)
    }

    if(websocketParams.containsKey("planDelayFromScene")){
        return transformPlanDelayFromSceneWebSocket2Mqtt(subDevice, websocketParams)
    }

    if(websocketParams.containsKey("autoStop")){
        return transformAutoStopWebSocket2Mqtt(subDevice, websocketParams)
    }

    // "getMaintenceInfo" is tested twice. "get" is routed here and "reset" at a later check, while
    // any other value falls through.
    if(websocketParams["getMaintenceInfo"] == "get"){
        return transformMaintenanceRuntimeGetWebSocket2Mqtt(subDevice.mac, websocketParams)
    }

    // A "threshold" key wins over every power, cost and maintenance check below it.
    if(websocketParams.containsKey("threshold")){
        return transformDeviceNotificationWebSocket2Mqtt(subDevice.mac, websocketParams)
    }

    // Either direction key alone is enough to select the voltage transform.
    if(websocketParams.containsKey("uploadVoltageUp") || websocketParams.containsKey("uploadVoltageDown")){
        return transformVoltageWebSocket2Mqtt(subDevice.mac, websocketParams)
    }

    if(websocketParams.containsKey("uploadCostDay") || websocketParams.containsKey("uploadCostMonth")){
        return transformElectricCostUploadThresholdWebSocket2Mqtt(subDevice.mac, websocketParams)
    }

    if(websocketParams.keys.any { listOf("cycleAlert", "cycleEndOff", "standByPower", "standByDuration").contains(it) }){
        return transformElectricPowerSceneWebSocket2Mqtt(subDevice.mac, websocketParams)
    }

    if(websocketParams.containsKey("maintenance")){
        return transformMaintenanceReminderWebSocket2Mqtt(subDevice.mac, websocketParams)
    }

    if(websocketParams["getMaintenceInfo"] == "reset"){
        return transformMaintenanceRuntimeResetWebSocket2Mqtt(subDevice.mac, websocketParams)
    }

    // Only the value "getHistory" matches. Other oneKwh values continue down and may end in null.
    if(websocketParams["oneKwh"] == "getHistory"){
        return transformOneKwhWebSocket2Mqtt(subDevice.mac, websocketParams)
    }

    // A map holding both "tariff" and "tariffNew" goes to the older transform, because it is
    // checked first.
    if(websocketParams.containsKey("tariff")){
        return transformElectricCostWebSocket2Mqtt(subDevice.mac, websocketParams)
    }

    if(websocketParams.containsKey("tariffNew")){
        return transformElectricCostNewWebSocket2Mqtt(subDevice.mac, websocketParams)
    }

    // Only a "reset" value routes here, and other totalKwh values fall through.
    if(websocketParams["totalKwh"] == "reset"){
        return transformResetElectricConsumptionWebSocket2Mqtt(subDevice.mac, websocketParams)
    }

    // This transform takes the whole SubDevice rather than only its mac.
    if(websocketParams.containsKey("overload_00")){
        return transformOverload00WebSocket2Mqtt(subDevice, websocketParams)
    }

    if(websocketParams.containsKey("readElectricCost")){
        return transformReadElectricCostWebSocket2Mqtt(subDevice.mac, websocketParams)
    }

    if(websocketParams.containsKey("resetSetting")){
        return transformResetSettingWebSocket2Mqtt(subDevice.mac, websocketParams)
    }

    if(websocketParams.containsKey("comfortIndex")){
        return transformComfortIndexWebSocket2Mqtt(subDevice.mac, websocketParams)
    }

    // Either bound key triggers the transform. The same 10.0f argument is passed to the overheat
    // temperature transform below.
    if(websocketParams.containsKey("temControlMaxValue") || websocketParams.containsKey("temControlMinValue")){
        return transform7050TempCorrectionWebSocket2Mqtt(subDevice.mac, websocketParams, 10.0f)
    }

    // Either output key alone selects the relay output transform.
    if(websocketParams.containsKey("floorHeatingOutput") || websocketParams.containsKey("dryContactOutput")){
        return transformRelayOutputWebSocket2Mqtt(subDevice.mac, websocketParams)
    }

    if(websocketParams.containsKey("overheatEnable")){
        return transformOverheatEnableWebSocket2Mqtt(subDevice.mac, websocketParams)
    }

    // A Celsius or Fahrenheit key selects the same transform with the 10.0f argument.
    if(websocketParams.containsKey("overheatTemp") || websocketParams.containsKey("overheatTempF")){
        return transformOverheatTempWebSocket2Mqtt(subDevice.mac, websocketParams, 10.0f)
    }

    if(websocketParams.containsKey("screenSetting")){
        return transformScreenBrightnessWebSocket2Mqtt(subDevice.mac, websocketParams)
    }

    if(websocketParams.containsKey("radarSetting")){
        return transformRadarDetectionWebSocket2Mqtt(subDevice.mac, websocketParams)
    }

    // Null means no pattern matched, so callers must treat it as an unhandled parameter set.
    return null
}
