/*
 * Exposes the fabric store through a binder interface. Reads go straight to the service's
 * fabricDao, writes are handed to service.enqueueWrite, and MQTT removals run on service.scope and
 * answer through an IPromiseCallback. The showable list is the DAO flow with hidden fabrics
 * filtered out. It drives both the debounced auto-report and the per-listener callbacks.
 * Auto-report state lives on the service and is guarded by autoReportLock.
 */
package com.galrenex.common.manager.fabric

import com.galrenex.common.db.entity.FabricEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.model.IFabricsChangedListener
import com.galrenex.common.model.IPromiseCallback
import com.galrenex.common.model.ISubscribeCallback
import com.galrenex.common.model.OriginFabric
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.common.utils.CoroutineScopeUtils
import com.galrenex.common.utils.pairwise

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

private const val TAG = "FabricManagerService"

class FabricManagerServiceBinder(
    private val service: FabricManagerService
) : IFabricManager.Stub() {

    /**
     * A repeat call returns early until stopAutoReport clears the flag. If the WebSocket service
     * already exists, the bind listener's onBound runs at once; otherwise the listener is
     * registered for WebSocketService. Any previous job is then cancelled and replaced.
     */
    override fun startAutoReport() {
        synchronized(service.autoReportLock) {
            if (service.autoReportStarted) {
                return
            }
            service.autoReportStarted = true

            val webSocketService = ServiceManager.webSocketService
            if (webSocketService == null) {
                ServiceManager.registerServiceBindStateListener(
                    ServiceType.WebSocketService,
                    service.websocketServiceBindStateListener
                )
            } else {
                Logger.i(TAG, "WebSocketService 已经 bind 过，直接执行 onBound")
                service.websocketServiceBindStateListener.onBound()
            }

            service.autoReportJob?.cancel()
            service.autoReportJob = service.scope.launch {
                getShowableFabricsFlow().debounceFabrics()
            }
        }
    }

    /**
     * The first distinct list, which is the state at subscription, is dropped, so only later
     * changes report. Bursts within 300 ms collapse into one reportFabrics call. Example: lists A,
     * A, B, C arriving 100 ms apart become B, C after dropping, and report once, 300 ms after C.
     */
    private suspend fun Flow<List<FabricEntity>>.debounceFabrics() {
        distinctUntilChanged()
            .drop(1)
            .debounce(300)
            .collect {
                Logger.i(TAG, "showableFabrics 变化，上报 fabrics 列表")
                service.reportFabrics()
            }
    }

    /**
     * Clearing the flag lets a later startAutoReport run again.
     */
    override fun stopAutoReport(): Unit = synchronized(service.autoReportLock) {
        Logger.d(TAG, "停止 fabricList 自动同步")
        service.autoReportStarted = false
        service.autoReportJob?.cancel()
        service.autoReportJob = null
    }

    override fun getFabricById(fabricId: String): FabricEntity? {
        return service.fabricDao.getFabricById(fabricId)
    }

    override fun getFabrics(): List<FabricEntity> {
        return service.fabricDao.getAllFabrics()
    }

    override fun registerShowableFabricsChanged(
        listener: IFabricsChangedListener
    ): ISubscribeCallback {
        // Collection runs in service.scope through launchWithDeathBinder with the listener's
        // binder. distinctUntilChanged and then pairwise turn the showable lists into pairs of
        // previous and current. A null first element marks the initial list, which is always
        // delivered, even if it is empty.
        return CoroutineScopeUtils.launchWithDeathBinder(service.scope, listener.asBinder()) {
            getShowableFabricsFlow().distinctUntilChanged().pairwise().collect { showableFabricsPair ->
                fun logChanged(showableFabrics: List<FabricEntity>) {
                    val shortStringList = showableFabrics.map { fabric ->
                        fabric.shortString()
                    }
                    Logger.i(TAG, "showableFabrics changed: $shortStringList")
                }

                suspend fun callInservice(showableFabrics: List<FabricEntity>) {
                    logStart(shortString = "list = ${showableFabrics.size}, listener = ${listener.shortString()}") {
                        logChanged(showableFabrics = showableFabrics)
                        notifyInservice(listener = listener, showableFabrics = showableFabrics)
                    }
                }

                if (showableFabricsPair.first == null) {
                    callInservice(showableFabricsPair.second)
                } else {
                    // For later changes, NORMAL_USER listeners are skipped when the new list is
                    // empty, while other client types still receive it. Example: [A] then []
                    // reaches a NORMAL_USER listener only as [A].
                    if (listener.type() == ClientType.NORMAL_USER &&
                        showableFabricsPair.second.isEmpty()
                    ) {
                        Logger.i(TAG, "回调的 showableFabricsPair.second 是空的，跳过调用")
                    } else {
                        callInservice(showableFabricsPair.second)
                    }
                }
            }
        }
    }

    /**
     * Applies the same isHiddenFabric filter as getShowableFabrics, once for each DAO emission.
     */
    private fun getShowableFabricsFlow(): Flow<List<FabricEntity>> {
        return service.fabricDao.getAllFabricsFlow().map { fabrics ->
            fabrics.filter { fabric -> !isHiddenFabric(fabric) }
        }
    }

    override fun getShowableFabrics(): List<FabricEntity> {
        return getFabrics().filter { fabric -> !isHiddenFabric(fabric) }
    }

    // Fabrics with this vendor id are not shown
    override fun isHiddenFabric(fabric: FabricEntity): Boolean {
        return fabric.vendorId == "4996"
    }

    /**
     * This and each mutator below hand their work to service.enqueueWrite instead of calling the
     * service inline.
     */
    override fun insertFabric(fabricEntity: FabricEntity) {
        service.enqueueWrite { service.insertFabric(fabricEntity) }
    }

    override fun deleteFabricById(fabricId: String) {
        service.enqueueWrite { service.deleteFabricById(fabricId) }
    }

    override fun handleFabricAdded(fabric: OriginFabric) {
        service.enqueueWrite { service.handleFabricAdded(fabric) }
    }

    override fun handleFabricDeleted(fabricId: String) {
        service.enqueueWrite {
            // Unlike the other writes, this one also passes this binder to the service.
            service.handleFabricDeleted(
                fabricId = fabricId,
                binder = this,
            )
        }
    }

    override fun removeFabricViaMqtt(fabricId: String, promise: IPromiseCallback) {
        service.scope.launch {
            try {
                val matterBridgeService =
                    ServiceHub.getInstance(service).getMatterBridgeService()
                    ?: error("matterBridgeService 为 null")
                // launchWithAwaitResult hands sendRemoveFabric a callback argument and yields a
                // Boolean. A false result is turned into an exception, so every failure, including
                // a null bridge service, ends in the single onReject path.
                val mqttOk = CoroutineScopeUtils.launchWithAwaitResult(this) {
                    matterBridgeService.sendRemoveFabric(fabricId, it)
                }
                if (!mqttOk) {
                    error("mqtt failed")
                }
                promise.onResolve()
            } catch (e: Exception) {
                Logger.e(TAG, "removeFabricViaMqtt Failed: $e")
                promise.onReject()
            }
        }
    }

    /**
     * The batch work is delegated with the launched coroutine's scope and this binder.
     */
    override fun batchRemoveFabricsViaMqtt(fabricIds: List<String>, promise: IPromiseCallback) {
        service.scope.launch {
            runBatchRemoveFabricsViaMqtt(this, this@FabricManagerServiceBinder, fabricIds, promise)
        }
    }
}
