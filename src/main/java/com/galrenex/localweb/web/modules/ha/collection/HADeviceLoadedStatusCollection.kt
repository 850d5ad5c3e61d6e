/*
 * Starts an IO coroutine that watches the service's device-loaded flow and calls authDevicesNotify
 * only on true values; false values are only logged.
 */
package com.galrenex.localweb.web.modules.ha.collection

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.localweb.web.modules.ha.notifier.authDevicesNotify
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private const val TAG = "HAModule.HADeviceLoadedStatusCollection"

fun CoroutineScope.startHADeviceLoadedStatusCollection(): Job = launch(Dispatchers.IO) {
    try {
        // If syncHAToMatterService is null, the !! throws NullPointerException before collection
        // starts; the Exception catch logs it and the job ends without collecting.
        ServiceManager.syncHAToMatterService!!.haDeviceLoadedStateFlow.collect { isReady ->
            Logger.d(TAG, "HA 设备准备状态: $isReady")
            if (isReady) authDevicesNotify()
        }
    } catch (e: CancellationException) {
        Log.w(TAG, "关闭 HA 设备准备状态监听")
    } catch (e: Exception) {
        Logger.e(TAG, "HA 鉴权状态监听失败", e)
    }
}
