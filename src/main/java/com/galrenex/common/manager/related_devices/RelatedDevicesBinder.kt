/*
 * Keeps the list of related devices behind the bound service interface. Reads query the DAO
 * directly, but every write is handed to the service's serial write queue, so it runs later and in
 * order, off the caller's thread. Auto-report shares the service's lock, flag and job with
 * stopAutoReport and with the service's connect-status callback. It watches the ID flow and asks
 * the service to report the list once changes settle. Listener registrations collect the ID flows
 * and pass old and new lists to the remote listener.
 */
package com.galrenex.common.manager.related_devices

import com.galrenex.common.db.entity.RelatedDeviceEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.model.IRelatedDeviceIdsChangedListener
import com.galrenex.common.model.ISubscribeCallback
import com.galrenex.common.repository.ble_remote.BleRemoteDeviceRepository
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.common.utils.CoroutineScopeUtils
import com.galrenex.common.utils.ZigbeeUtils
import com.galrenex.common.utils.pairwise
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class RelatedDevicesBinder(private val service: RelatedDevicesManagerService) : IRelatedDevicesManager.Stub() {
    /**
     * A second call while the flag is set returns at once. If the WebSocket service is not bound
     * yet, the listener is registered and waits for the bind; otherwise onBound runs now to
     * install the connect-status callback.
     */
    override fun startAutoReport() {
        synchronized(service.autoReportLock) {
            if (service.autoReportStarted) return
            service.autoReportStarted = true

            Logger.d(TAG,"开启 relatedDevices 自动同步")
            if(ServiceManager.webSocketService == null) ServiceManager.registerServiceBindStateListener(ServiceType.WebSocketService, service.websocketServiceBindStateListener)
            else service.websocketServiceBindStateListener.onBound()

            // Cancels any job still left from an earlier start, so only one collector reports at a
            // time.
            service.autoReportJob?.cancel()
            service.autoReportJob = service.scope.launch {
                // drop(1) skips the first emission, which is the list already stored, so only
                // later changes report. debounce(300) merges bursts: a removeAll followed by an
                // add within 300 ms gives one report.
                relatedDeviceIdsFlow
                    .distinctUntilChanged()
                    .drop(1)
                    .debounce(300)
                    .collect {
                        Logger.i(TAG, "relatedDevices 变化，上报 relatedDevices 列表")
                        service.reportRelatedDevices()
                    }
            }
        }
    }

    /**
     * Clearing the flag also silences the connect-status callback, which checks it. The WebSocket
     * listener registrations stay in place.
     */
    override fun stopAutoReport(){
        synchronized(service.autoReportLock) {
            Logger.d(TAG,"停止 relatedDevices 自动同步")
            service.autoReportStarted = false
            service.autoReportJob?.cancel()
            service.autoReportJob = null
        }

    }

    /**
     * Reads do not wait for the write queue. For example, isDeviceRelated called right after
     * addRelateDevice can still return false.
     */
    override fun getRelatedDeviceIds(): List<String> = service.relatedDeviceDao.getAllRelatedDevices().map { it.id }

    override fun getRelatedDevices(): List<RelatedDeviceEntity> = service.relatedDeviceDao.getAllRelatedDevices()

    /**
     * Each access builds a new flow. Because only IDs are kept, a change to isZigbeeSubDevice
     * alone yields an equal list, which distinctUntilChanged then filters out.
     */
    val relatedDeviceIdsFlow: Flow<List<String>>
        get() = service.relatedDeviceDao.getAllRelatedDevicesFlow().map { it.map { it.id } }

    val nonZigbeeRelatedDeviceIdsFlow: Flow<List<String>>
        get() = service.relatedDeviceDao.getNonZigbeeRelatedDevicesFlow().map { it.map { it.id } }

    /**
     * Returns as soon as the task is queued. A failed insert is only logged by the writer, and the
     * caller is never told.
     */
    override fun addRelateDevice(id: String, isZigbeeSubDevice: Boolean) = service.enqueueWrite {
        service.relatedDeviceDao.insertRelatedDevice(RelatedDeviceEntity(id, isZigbeeSubDevice))
    }

    override fun removeRelateDevice(id: String) = service.enqueueWrite {
        service.relatedDeviceDao.deleteRelatedDeviceById(id)
    }

    override fun removeAllRelateDevices() = service.enqueueWrite {
        service.relatedDeviceDao.deleteAllRelatedDevices()
    }

    override fun isDeviceRelated(deviceId: String): Boolean = service.relatedDeviceDao.isDeviceIdExists(deviceId)

    override fun replaceAllRelatedDevices(relatedDevices: List<RelatedDeviceEntity>) = service.enqueueWrite {
        service.relatedDeviceDao.replaceAllRelatedDevices(relatedDevices)
    }

    /**
     * When pairwise gives no old value (null), the listener receives an empty list as the old
     * list. The collector is launched through launchWithDeathBinder with the listener's binder.
     */
    override fun registerNonZigbeeRelatedDeviceIdsChanged(listener: IRelatedDeviceIdsChangedListener): ISubscribeCallback =
        CoroutineScopeUtils.launchWithDeathBinder(service.scope, listener.asBinder()) {
            nonZigbeeRelatedDeviceIdsFlow.distinctUntilChanged().pairwise()
                .collect { (oldValue, newValue) -> listener.onChanged(oldValue ?: emptyList(), newValue) }
        }

    override fun registerRelatedDeviceIdsChanged(listener: IRelatedDeviceIdsChangedListener): ISubscribeCallback =
        CoroutineScopeUtils.launchWithDeathBinder(service.scope, listener.asBinder()) {
            relatedDeviceIdsFlow.distinctUntilChanged().pairwise()
                .collect { (oldValue, newValue) -> listener.onChanged(oldValue ?: emptyList(), newValue) }
        }

    /**
     * Runs inside the write queue, so no other queued write can interleave with this
     * read-modify-write.
     */
    override fun replaceRelatedDeviceMacsWithDeviceIds() = service.enqueueWrite {
        val allRelatedDevices = service.relatedDeviceDao.getAllRelatedDevices()
        // A MAC becomes its sub-device ID. Any other ID is looked up as a BLE address and replaced
        // by that device's ID, or kept as is when nothing is found. copy keeps isZigbeeSubDevice
        // unchanged.
        val processedRelatedDevices = allRelatedDevices.map {
            val isMac = ZigbeeUtils.isDeviceMac(it.id)
            val bleDeviceInfo = BleRemoteDeviceRepository.getBleRemoteDeviceInfoByAddress(it.id)
            it.copy(
                id = if(isMac) ZigbeeUtils.getSubDeviceIdByMac(it.id) else bleDeviceInfo?.deviceid ?: it.id
            )
        }
        Logger.i(TAG, "子设备注册上云，处理后的 relatedDevices: ${processedRelatedDevices.map { it.id }}")
        service.relatedDeviceDao.replaceAllRelatedDevices(processedRelatedDevices)
    }

    private companion object {
        private const val TAG = "RelatedDevicesManagerService"
    }
}
