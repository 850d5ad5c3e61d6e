/*
 * Offers other processes read access to Zigbee sub-devices and default device names through an
 * IZigbeeProxyService binder. Each binder call reads ZigbeeDeviceManager or UIID_DEFAULT_NAME_MAP.
 * startZigbeeProxyService registers the binder with ServiceHub in the background.
 */
package com.galrenex.zigbee

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IZigbeeProxyService
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.config.UIID_DEFAULT_NAME_MAP
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ZigbeeProxyService {
    private const val TAG = "ZigbeeProxyService"

    private val binder = object : IZigbeeProxyService.Stub() {
        override fun getSubDeviceByDeviceId(deviceId: String): SubDevice? {
            return ZigbeeDeviceManager.getSubDeviceByDeviceid(deviceId)
        }

        override fun getZigbeeDeviceMap(): HashMap<String, SubDevice> {
            Logger.d(TAG, "getZigbeeDeviceMap")
            // Returns a new HashMap copy, so callers get the device map as it was at call time.
            return HashMap(ZigbeeDeviceManager.getZigbeeDeviceMap())
        }

        override fun getZigbeeDefaultEnName(uiid: Int): String? {
            Logger.d(TAG, "getZigbeeDefaultEnName: uiid=$uiid")
            // The lookup uses the uiid as a string key and returns null when no entry exists.
            return UIID_DEFAULT_NAME_MAP[uiid.toString()]?.en
        }

        override fun getZigbeeDefaultZhName(uiid: Int): String? {
            Logger.d(TAG, "getZigbeeDefaultZhName: uiid=$uiid")
            return UIID_DEFAULT_NAME_MAP[uiid.toString()]?.zh
        }
    }

    fun startZigbeeProxyService(context: Context) {
        Logger.d(TAG, "ZigbeeProxyService startService")
        // Registration runs on a Default-dispatcher coroutine, so this method returns before the
        // binder is registered.
        CoroutineScope(Dispatchers.Default).launch {
            val serviceHub = ServiceHub.getInstance(context)
            serviceHub.registerZigbeeProxyService(binder)
        }
    }
}
