/*
 * Launches an IO coroutine that turns fabric-list change callbacks into a flow and passes each new
 * list to fabricInfoNotify. The listener is registered when collection starts and destroyed
 * through awaitClose when the job is cancelled or collection fails. Repeated identical lists are
 * dropped, and nothing is sent while manager reports no active client.
 */
package com.galrenex.localweb.web.modules.matterBridge.collection

import android.util.Log
import com.galrenex.common.db.entity.FabricEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.fabric.FabricManager
import com.galrenex.common.model.IFabricsChangedListener
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.WsMessageManager
import com.galrenex.localweb.web.modules.matterBridge.notifier.fabricInfoNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

private const val TAG = "MatterBridgeModule.startFabricInfoCollection"

fun CoroutineScope.startFabricInfoCollection(
    manager: WsMessageManager
): Job = launch(Dispatchers.IO) {
    try {
        Logger.i(TAG, "监听 Fabric 信息")
        val context = LocalWebModule.requireContext()
        val fabricManager = FabricManager.getInstance(context)
        // callbackFlow adapts the listener-based registration into a cold flow, so the
        // registration exists only while this collect runs.
        val flow = callbackFlow {
            val callback = fabricManager.registerShowableFabricsChanged(
                object : IFabricsChangedListener.Stub() {
                    override fun onChanged(oldList: MutableList<FabricEntity>, newList: MutableList<FabricEntity>) {
                        // trySend does not suspend the callback thread; if the flow's buffer is
                        // full the list is dropped.
                        trySend(newList)
                    }
                }
            )
            // Suspends until the collector is cancelled, then unregisters the listener so no
            // callback outlives the job.
            awaitClose { callback.destroy() }
        }.distinctUntilChanged()
        flow.collect { fabrics ->
            // Skip notifying when no client is connected
            if (!manager.isActive.value) {
                Log.d(TAG, "当前没有客户端，不执行通知")
                // A list skipped here is still recorded by distinctUntilChanged, so if the same
                // list arrives again after a client connects, it is filtered out and not sent.
                return@collect
            }
            Logger.i(TAG, "Fabric 信息更新 $fabrics")
            fabricInfoNotify(fabrics)
        }
    } catch (e: Exception) {
        // Failures are logged and end the collection; nothing restarts the listener.
        Logger.e(TAG, "监听 Fabric 信息失败: $e")
    }
}
