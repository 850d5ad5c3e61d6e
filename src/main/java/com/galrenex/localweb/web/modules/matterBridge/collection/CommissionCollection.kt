/*
 * Subscribes to commission state changes from the Matter bridge service and forwards each one to
 * commissionNotify. An IO coroutine hands ServiceHub a registry listener; each time the service
 * registers, it subscribes an info listener, and unregistration destroys that subscription.
 * Changes are dropped while the manager reports no active client.
 */
package com.galrenex.localweb.web.modules.matterBridge.collection

import android.os.IBinder
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.model.CommissionInfo
import com.galrenex.common.model.IMatterBridgeCommissionInfoListener
import com.galrenex.common.model.IServiceRegistryListener
import com.galrenex.common.model.ISubscribeCallback
import com.galrenex.common.service_manager.IMatterBridgeService
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.WsMessageManager
import com.galrenex.localweb.web.modules.matterBridge.notifier.commissionNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 配对状态监听
 */
private const val TAG = "MatterBridgeModule.startCommissionCollection"
/**
 * The returned Job finishes once the registry listener is registered, and the listeners keep
 * running after it ends.
 */
fun CoroutineScope.startCommissionCollection(
    manager: WsMessageManager
): Job {
    return launch(Dispatchers.IO) {
        try {
            Logger.i(TAG, "监听 Matter Bridge 配对状态")

            // 配对状态监听器
            val commissionInfoListener =
                object : IMatterBridgeCommissionInfoListener.Stub() {
                    override fun onCommissionInfoChanged(commissionInfo: CommissionInfo) {
                        if (!manager.isActive.value) {
                            Log.d(TAG, "当前没有客户端，不执行通知")
                            return
                        }
                        // Runs commissionNotify in a new coroutine on the outer scope, so the
                        // Binder callback returns without waiting for it.
                        this@startCommissionCollection.launch {
                            commissionNotify(commissionInfo)
                        }
                    }
                }
            // Holds the handle from the latest registration so onUnregistered can destroy it, and
            // stays null until the service first registers.
            var subscribeCallback: ISubscribeCallback? = null
            val matterBridgeServiceRegistryListener =
                object : IServiceRegistryListener.Stub() {
                    override fun onRegistered(binder: IBinder) {
                        Logger.d(TAG, "MatterBridgeService 注册，开启配对状态监听")
                        val matterBridgeService = IMatterBridgeService.Stub.asInterface(binder)
                        subscribeCallback = matterBridgeService.registerCommissionInfoListener(commissionInfoListener)
                    }

                    override fun onUnregistered() {
                        subscribeCallback?.destroy()
                    }
                }
            val serviceHub = ServiceHub.getInstance(LocalWebModule.requireContext())
            serviceHub.registerServiceRegistryListener("MatterBridgeService", matterBridgeServiceRegistryListener)
        } catch (e: Exception) {
            // Only failures during setup land here, and exceptions thrown in the callbacks are not
            // caught by this block.
            Logger.e(TAG, "监听 Matter Bridge 配对状态失败: $e")
        }
    }
}
