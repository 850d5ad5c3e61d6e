/*
 * Publishes a binder that answers device-information queries by passing them to whatever BTHome
 * service `ServiceManager` currently holds, and registers that binder with `ServiceHub`. Lookups
 * return null while no BTHome service is set, because of the safe call.
 */
package com.galrenex.bthome

import android.content.Context

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.BTHomeDeviceInformation
import com.galrenex.common.service_manager.IBTHomeProxyService
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.common.service_manager.ServiceManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object BTHomeProxyService {

    private const val TAG = "BTHomeProxyService"

    // Forwards device lookups to the BTHome service registered with the ServiceManager
    private val binder = object : IBTHomeProxyService.Stub() {
        override fun getInformationByDeviceId(deviceId: String): BTHomeDeviceInformation? {
            return ServiceManager.btHomeService?.getInformationByDeviceId(deviceId)
        }
    }

    /**
     * Registration runs in a fresh coroutine scope on `Dispatchers.Default`, so this returns at
     * once; nothing waits for, tracks or cancels the registration.
     */
    fun startBTHomeProxyService(context: Context) {
        Logger.d(TAG, "启动 BTHome 代理服务")
        CoroutineScope(Dispatchers.Default).launch {
            ServiceHub.getInstance(context).registerBTHomeProxyService(binder)
        }
    }
}
