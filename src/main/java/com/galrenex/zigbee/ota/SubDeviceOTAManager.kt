/*
 * Holds the coroutine scope shared by OTA work and routes app check and upgrade calls to Server.
 * init must run first, because until then scope is null and every launch is skipped.
 */
package com.galrenex.zigbee.ota

import android.content.Context
import com.galrenex.zigbee.AlarmHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

object SubDeviceOTAManager {
    var scope: CoroutineScope? = null
    fun init(lifecycleScope: CoroutineScope,context: Context) {
        scope = lifecycleScope
        Server.registerWSConnected()
        AlarmHelper.scheduleNext(context)
    }

    fun handleSubDeviceCheck(deviceid: String?): Map<String, Any> {
        return Server.handleCheck(deviceid, scope)
    }

    fun handleSubDeviceUpgrade(deviceid: String, params: JSONObject) {
        scope?.launch { 
            Server.handleUpgrade(deviceid,params)
        }
    }
}
