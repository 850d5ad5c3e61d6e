package com.galrenex.common.manager.related_devices

import android.content.Context
import android.os.RemoteException
import com.galrenex.common.log.Logger
import com.galrenex.common.model.IRelatedDeviceIdsChangedListener
import com.galrenex.common.model.ISubscribeCallback
import com.galrenex.common.utils.IAwaitBinderServiceConnection
import com.galrenex.common.utils.createServiceInstance
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class RelatedDevicesManager private constructor(
    private val service: IRelatedDevicesManager,
) {
    companion object {
        private const val TAG = "RelatedDevicesManager"

        @Volatile
        private var instance: RelatedDevicesManager? = null

        private lateinit var conn: IAwaitBinderServiceConnection

        private val lock = Mutex()

        suspend fun getInstance(context: Context): RelatedDevicesManager {
            // Fast path without the lock; the volatile field makes an instance set by another
            // coroutine visible here.
            instance?.let { return it }
            return lock.withLock {
                // Checked again under the lock so that concurrent first calls bind the service
                // only once.
                instance ?: create(context).also { instance = it }
            }
        }

        private suspend fun create(context: Context): RelatedDevicesManager {
            val serviceInstance = createServiceInstance(
                context,
                RelatedDevicesManagerService::class.java,
                { RelatedDevicesManager(IRelatedDevicesManager.Stub.asInterface(it)!!) },
                {
                    Logger.e(TAG, "RelatedDevicesManagerService binder died")
                    // Clearing it makes the next getInstance bind a fresh service instead of
                    // returning the dead one.
                    instance = null
                }
            )
            // Each create replaces this, so release unbinds only the most recent connection.
            conn = serviceInstance.connection
            return serviceInstance.instance
        }

        fun release(context: Context) {
            Logger.i(TAG, " RelatedDevicesManager 销毁")
            instance?.stopAutoReport()
            instance = null
            // Any unbind failure, including release called before any create has set conn, is
            // logged and swallowed.
            try {
                context.unbindService(conn)
            } catch (e: Exception) {
                Logger.i(TAG, " RelatedDevicesManagerService unbind 失败：$e")
            }
        }
    }

    @Throws(RemoteException::class)
    fun startAutoReport() {
        service.startAutoReport()
    }

    @Throws(RemoteException::class)
    fun stopAutoReport() {
        service.stopAutoReport()
    }

    fun getRelatedDeviceIds(): List<String> {
        return service.relatedDeviceIds
    }

    fun addRelateDevice(id: String, isZigbeeSubDevice: Boolean) {
        service.addRelateDevice(id, isZigbeeSubDevice)
    }

    fun removeRelateDevice(id: String) {
        service.removeRelateDevice(id)
    }

    fun removeAllRelateDevices() {
        service.removeAllRelateDevices()
    }

    fun isDeviceRelated(deviceId: String): Boolean {
        return service.isDeviceRelated(deviceId)
    }

    fun registerRelatedDeviceIdsChanged(listener: IRelatedDeviceIdsChangedListener): ISubscribeCallback {
        return service.registerRelatedDeviceIdsChanged(listener)
    }

    fun registerNonZigbeeRelatedDeviceIdsChanged(listener: IRelatedDeviceIdsChangedListener): ISubscribeCallback {
        return service.registerNonZigbeeRelatedDeviceIdsChanged(listener)
    }

    fun replaceRelatedDeviceMacsWithDeviceIds() {
        service.replaceRelatedDeviceMacsWithDeviceIds()
    }
}
