/*
 * Bridges this hub's devices and the HA side over MQTT, and reports what happens to the web socket
 * layer. initialize must run first: it stores the lifecycle scope that the query and connect-state
 * handlers later launch into, sets up certificates and registers a network listener that re-sends
 * the HA broker connection when the network changes. The query and sync methods turn HA's
 * serial-number lists into Zigbee device ids and back, through MQTTConfigManager and the Zigbee
 * service. The two on… callbacks parse MQTT payloads, start or stop NSPanel Pro syncing, and
 * report state to the web socket, the device info store and the event bus.
 */
package com.galrenex.syncdevicestoha

import android.content.Context
import android.util.Log

import androidx.lifecycle.LifecycleCoroutineScope

import com.galrenex.common.eventbus.HAWsEventBus
import com.galrenex.common.lan.net.NetworkInfo
import com.galrenex.common.lan.net.NetworkManager
import com.galrenex.common.log.Logger
import com.galrenex.common.model.HASyncDeviceItem
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.service_manager.ISyncDevicesToHAService
import com.galrenex.common.service_manager.MqttResponse
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.SyncNSPanelProToHAManager
import com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.audio.AudioManager
import com.galrenex.syncdevicestoha.certificate.CertificateManager
import com.galrenex.syncdevicestoha.mqtt.HAOfMQTTConnectState
import com.galrenex.syncdevicestoha.mqtt.HAOfMQTTSyncUpdated
import com.galrenex.syncdevicestoha.mqtt.HAReadDeviceListResponse
import com.galrenex.syncdevicestoha.mqtt.MQTTConfigManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

object SyncDevicesToHAManager {
    const val TAG = "SyncDevicesToHAManager"
    /**
     * Set only in initialize; reading it before that throws UninitializedPropertyAccessException,
     * so handleQueryHASupportDevice and onHAMQTTConnectState need initialize to have run.
     */
    private lateinit var lifecycleScope: LifecycleCoroutineScope

    fun initialize(context: Context, lifecycleScope: LifecycleCoroutineScope) {
        SyncDevicesToHAWebSocketManager.init(lifecycleScope)

        // The web socket manager is given the scope before this field is set, so anything it
        // triggers during init cannot yet use this object's scope.
        this.lifecycleScope = lifecycleScope

        // 初始化证书
        CertificateManager.getInstance(context).init()

        // 初始化网络监听
        initNetworkListener(context, lifecycleScope)
    }

    // 监听网络情况
    private var mLastNetworkInfo: NetworkInfo? = null
    /**
     * Called from initialize; a second call would add a second listener to NetworkManager.
     */
    fun initNetworkListener(context: Context, lifecycleScope: LifecycleCoroutineScope) {
        Logger.d(TAG, "initNetworkListener 网络变化监听")
        NetworkManager.getInstance(context).addListener(object : NetworkManager.NetworkStateListener {
            override fun onNetworkStateChanged(context: Context, scope: CoroutineScope, networkInfo: NetworkInfo) {
                // Compares by equals, so repeated callbacks with an equal NetworkInfo do nothing,
                // and only the first of them is acted on.
                if (mLastNetworkInfo != networkInfo) {
                    mLastNetworkInfo = networkInfo
                    Logger.d(TAG, "网络变化，重新连接 ha mqtt 服务: $networkInfo")

                    if (networkInfo.isConnected) {

                        // Only the connected case acts here; when MQTT is down, its reconnect is
                        // left to mqttManager itself.
                        val isHAMQTTConnected = MQTTConfigManager.mqttManager.isMqttConnected()
                        if (isHAMQTTConnected) {
                            //已连接，直接下发连接 ha broker
                            Logger.d(TAG, "mqtt 已经连接，直接下发连接 ha broker")
                            MQTTConfigManager.connectHABroker(context, lifecycleScope)
                        } else {
                            //未连接，直接让 mqttManager 处理
                            Logger.d(TAG, "mqtt 未连接，直接让 mqttManager 处理")
                        }
                    }
                }
            }
        })
    }

    /**
     * Returns null for an unknown type, a null response, a non-zero error or a payload that is not
     * HAReadDeviceListResponse. For example, three items where one serial number is unknown, one
     * is supported with isSync and one is unsupported give supportDeviceIdToHA [id1],
     * notSupportDeviceIdToHA [id2] and syncSubDeviceToHA {id1}.
     */
    suspend fun handleQueryHASupportDevice(jsonObject: JSONObject): Map<Any, Any>? {
        Log.d(TAG, "handleQueryHASupportDevice " + jsonObject)
        var result: MqttResponse?
        val supportDeviceIdToHA = ArrayList<String>()
        val notSupportDeviceIdToHA = ArrayList<String>()
        // 存储最终需要同步的子设备，遍历更新后还需同步这个列表到终端。
        val syncSubDeviceToHA = mutableSetOf<String>()

        // A missing key gives an empty string, which falls to the else branch.
        val type = jsonObject.optString(ISyncDevicesToHAService.QUERY_HA_SUPPORT_DEVICE_ID,"")
        when (type) {
            "HA" -> {
                result = MQTTConfigManager.queryHASupportDevice()
            }

            else -> {
                Logger.e(TAG, "handleQueryHASupportDevice, unknown type: $type")
                return  null
            }
        }
       result?.let {
           Logger.d(TAG, "handleQueryHASupportDevice, result: $result")
           if (it.error != 0) {
               return  null
           }
           val data = it.data
           when(data) {
               is HAReadDeviceListResponse -> {
                   //HA ha 终端会直接返回设备的期望 需支持列表，但如果是终端需要同步那么就只需同步特定设备
                   val supportDevices = data.deviceList
                   Log.d(TAG, "handleQueryHASupportDevice: "  + supportDevices)
                   supportDevices.forEach {
                       val supported = it.supported
                       val serialNumber = it.serialNumber
                       // If zigbeeService is null, or the serial number has no device, the item is
                       // left out of all three collections.
                       var device = ServiceManager.zigbeeService?.getZigbeeDeviceByDeviceMac(serialNumber)
                       if (device != null) {
                           when (supported) {
                               true -> supportDeviceIdToHA.add(device.deviceid)
                               false -> notSupportDeviceIdToHA.add(device.deviceid)
                           }
                           if (it.isSync) {
                               syncSubDeviceToHA.add(device.deviceid)
                           }
                       }
                       // 如果查不到这个设备，可能排除掉
                   }
                   // ws 上报，由于后面子设备联动的同步，这个子设备列表是可能在中途被修改的，直接需要立马上报一下
                   lifecycleScope.launch(Dispatchers.IO) {
                       // Launched without waiting, so the caller may get the return value before
                       // this report is sent. The set drops duplicate ids; the two lists keep
                       // them.
                       SyncDevicesToHAWebSocketManager.reportWebSocketUpdate(mapOf("syncSubDeviceToHA" to syncSubDeviceToHA))
                   }

                   return mapOf("supportDeviceIdToHA" to supportDeviceIdToHA, "notSupportDeviceIdToHA" to notSupportDeviceIdToHA)
               }
           }
       }

        return  null
    }

    /**
     * Follows the same path as handleQueryHASupportDevice but returns HA's raw items. Every
     * failure becomes an empty list, so callers cannot tell an error from HA reporting no devices.
     */
    suspend fun queryHASupportDevice(type: String?): List<HASyncDeviceItem> {
        var result: MqttResponse?

        when (type) {
            "HA" -> {
                result = MQTTConfigManager.queryHASupportDevice()
            }
            else -> {
                Logger.e(TAG, "handleQueryHASupportDevice, unknown type: $type")
                return emptyList()
            }
        }

        result?.let {
            Logger.d(TAG, "queryHASupportDevice, result: $result")
            if (it.error != 0) {
                return emptyList()
            }
            val data = it.data
            when(data) {
                is HAReadDeviceListResponse -> {

                    return data.deviceList
                }
            }
        }
        return emptyList()

    }

    suspend fun handleSyncHADevice(jsonObject: JSONObject) {
        try {
            // The JSON array is turned back into a string and parsed with Gson into List<String>.
            val listType = object : TypeToken<List<String>>() {}.type
            val gson = Gson()
            val syncSubDeviceToHAString = jsonObject.optJSONArray(ISyncDevicesToHAService.SYNC_HA_DEVICE_LIST)?.toString()
            // When the array is missing, the string is null and Gson returns null. The !! below
            // then throws, and the catch only logs it, so nothing is synced.
            val syncSubDeviceToHAList: List<String>? = gson.fromJson(syncSubDeviceToHAString, listType)

            val res = MQTTConfigManager.syncHASupportDevice(syncSubDeviceToHAList!!)
            Log.d(TAG, "handleSyncHADevice: res " + res)
        } catch (e: Exception) {
            Logger.d(TAG, "handleSyncHADevice, error: $e")
        }

    }

    /**
     * True only when a response came back and its error is 0; a null response counts as failure.
     */
    suspend fun handleSyncHADevice(syncSerialNumberList: List<String>): Boolean {
        val response = MQTTConfigManager.syncHASupportDeviceByMac(syncSerialNumberList)
        return response?.error == 0
    }

    /**
     * State 0 means connected (see the comment in the branch below); for state 1 the reason is
     * added to the map. Any other value is reported with the state only.
     */
    fun onHAMQTTConnectState(payload: String) {
        Log.d(TAG, "onHAMQTTConnectState payload: $payload")
        val gson = Gson()
        val haOfMQTTConnectState = gson.fromJson(payload, HAOfMQTTConnectState::class.java)

        val stateMap = mutableMapOf("state" to "${haOfMQTTConnectState.state}")

        if (haOfMQTTConnectState.state == 1) {
            stateMap["reason"] = haOfMQTTConnectState.reason.toString()
        }

        if (haOfMQTTConnectState.state == 0) {
            // These four calls run one after another on IO, after the synchronous report and store
            // below have most likely already happened.
            lifecycleScope.launch(Dispatchers.IO) {
                // 连接成功
                SyncNSPanelProToHAManager.sendSecuritySyncUpdated()
                SyncNSPanelProToHAManager.startListening()
                SyncNSPanelProToHAManager.sendNSPanelProInformation()

                // 下发音频信息
                AudioManager.sendAudioInformation()
            }
        } else {
            lifecycleScope.launch(Dispatchers.IO) {
                SyncNSPanelProToHAManager.stopListening()
            }
        }

        // The same map is reported to the web socket and saved as JSON under "connectedState", so
        // both hold the same state.
        SyncDevicesToHAWebSocketManager.reportMQTTConnectStatus(stateMap)

        DeviceInfoRepository.setDeviceInfoParam("connectedState", Gson().toJson(stateMap))
    }

    fun onHAMQTTDeviceSyncResUpdated(payload: String) {
        Log.d(TAG, "onHAMQTTDeviceSyncResUpdated: $payload")
        val gson = Gson()
        val haOfMQTTSyncUpToDate = gson.fromJson(payload, HAOfMQTTSyncUpdated::class.java)

        // Each serial number with a known Zigbee device becomes its deviceid; the rest stay as
        // they are. For example ["A1","B2"], where only A1 maps to "x", becomes ["x","B2"].
        val formattedDeviceIds = haOfMQTTSyncUpToDate.deviceIds.map { serialNumber ->
            val device = ServiceManager.zigbeeService?.getZigbeeDeviceByDeviceMac(serialNumber)
            device?.deviceid ?: serialNumber
        }

        SyncDevicesToHAWebSocketManager.reportMQTTSyncDeviceList(mapOf("syncSubDeviceToHA" to formattedDeviceIds))

        // 发布事件到 EventBus
        HAWsEventBus.publish(HAWsEventBus.HAEvent.MQTTSyncUpdated(haOfMQTTSyncUpToDate.deviceIds))
    }

}
