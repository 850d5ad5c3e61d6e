/*
 * Ties websocket connection events and app OTA requests to the zigbee cube adapter, which it
 * reaches by publishing JSON requests over MQTT. registerWSConnected attaches a connect listener.
 * Each time the websocket connects and MQTT is up, that listener runs a silent check and then
 * reports current info. If the websocket service is not bound yet, the same listener is attached
 * later from the bind event. handleCheck marks a device as checking in Cube's OTA table before it
 * publishes its request. handleUpgrade and handleAppUpgrade publish an upgrade request, keyed by
 * the device mac rather than the app's deviceid.
 */
package com.galrenex.zigbee.ota

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ConnectStatusCallback
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.zigbee.CUBE_CONNECTOR_REQUEST_TOPIC
import com.galrenex.zigbee.ZigbeeManager
import com.galrenex.zigbee.cubeconnector.CubeRequestBody
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.UUID

object Server {

    /**
     * When webSocketService is null, the ?. call registers nothing and the bind listener below
     * takes over.
     */
    fun registerWSConnected() {
        ServiceManager.webSocketService
            ?.registerConnectStatusListener(ConnectStatusCallback({
                if (!ZigbeeManager.isMqttConnected()) {
                    return@ConnectStatusCallback
                }
                Cube.silentCheck()
                Cube.reportCurrentInfo()
            }))

        // If the service is not bound yet, registration waits for the bind event; otherwise the
        // listener registered above already covers it.
        if (ServiceManager.webSocketService == null) {
            ServiceManager.registerServiceBindStateListener(
                ServiceType.WebSocketService,
                websocketServiceBindStateListener
            )
        }
    }

    /**
     * Because of lazy, one listener instance is created on first use and then reused.
     */
    private val websocketServiceBindStateListener by lazy {
        object : ServiceBindStateListener {
            /**
             * This listener tests MQTT first, like the one registered above.
             */
            override fun onBound() {
                ServiceManager.webSocketService?.registerConnectStatusListener(
                    ConnectStatusCallback({
                        Logger.i(TAG, "长连接连接")
                        if (!ZigbeeManager.isMqttConnected()) {
                            return@ConnectStatusCallback
                        }
                        Cube.silentCheck()
                        Cube.reportCurrentInfo()
                    }))
            }
        }
    }



    /**
     * The reply reports only whether the request was queued, not the adapter's answer. An unknown
     * deviceid gives error 400. A mac that is already checking gives error 400 with config reason
     * 11. Otherwise the reply is error 0.
     */
    fun handleCheck(deviceid: String?, scope: CoroutineScope?) : Map<String, Any> {
        var deviceMap: Map<String, Any>
        val childDevice = ZigbeeDeviceManager.getSubDeviceByDeviceid(deviceid)
        if (childDevice == null) {
            Logger.d(TAG, "有异常，App 要检查更新的 deviceid 找不到对应设备 $deviceid")
            deviceMap = mapOf("error" to 400)
            return deviceMap
        } else {
            
            var i = Cube.getOTAInfo(childDevice.mac)
            if (i != null && i.isChecking) {
                Logger.d(TAG, " 设备正在检测中 $deviceid")
                deviceMap = mapOf("error" to 400, "config" to mapOf("reason" to 11))
                return deviceMap
            } else {
                // The flag is set before publishing, so a second call for the same mac gets the
                // reason-11 reply while its OTAInfo stays checking.
                Cube.addOTAInfo(childDevice.mac, OTAInfo(true, null))
            }
        }
        val ucpId = UUID.randomUUID().toString()
        val cubeRequestBody = CubeRequestBody(
            id = ucpId,
            params = mapOf("deviceId" to childDevice.mac),
            namespace = "cube-adapter-zigbee",
            function = "handleCheckZigbeeDeviceOta"
        )
        // With a null scope, the publish is skipped, yet the device stays marked and error 0 is
        // still returned.
        scope?.launch {
            ZigbeeManager.mqttManager.publish(
                CUBE_CONNECTOR_REQUEST_TOPIC,
                Gson().toJson(cubeRequestBody)
            )
        }

        return mapOf("error" to 0)
    }

    
    /**
     * Only a request without a binList array is forwarded. When a binList is present, the call
     * does nothing.
     */
    suspend fun handleUpgrade(deviceid: String, params: JSONObject) {
        val version = params.optString("version")
        val binList = params.optJSONArray("binList")
        if(binList == null) {
            handleAppUpgrade(deviceid,version)
        }
    }

    
    /**
     * This is a suspend function, so it must run inside a coroutine, such as the one
     * SubDeviceOTAManager launches. An unknown deviceid is only logged, and nothing is published.
     */
    suspend fun handleAppUpgrade(deviceid: String, version: String){
        val childDevice = ZigbeeDeviceManager.getSubDeviceByDeviceid(deviceid)
        if (childDevice == null) {
            Logger.d(TAG, "有异常，App 要升级的 deviceid 找不到对应设备 $deviceid")
            return
        }
        val ucpId = UUID.randomUUID().toString()
        val cubeRequestBody = CubeRequestBody(
            id = ucpId,
            params = mapOf("deviceId" to childDevice.mac),
            namespace ="cube-adapter-zigbee",
            function = "handleZigbeeDeviceUpgrade"
        )
        ZigbeeManager.mqttManager.publish(
            CUBE_CONNECTOR_REQUEST_TOPIC,
            Gson().toJson(cubeRequestBody)
        )
    }
}
