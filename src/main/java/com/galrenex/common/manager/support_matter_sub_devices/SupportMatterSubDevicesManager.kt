/*
 * Gives callers one shared proxy to a bound service and forwards each instance method straight to
 * its remote interface. getInstance returns the cached proxy or builds it through
 * createServiceInstance, which also supplies the connection kept for unbinding. A binder death
 * clears the cache so the next getInstance binds again, and release stops auto reporting, clears
 * the cache and unbinds.
 */
package com.galrenex.common.manager.support_matter_sub_devices

import android.content.Context
import android.os.RemoteException
import com.galrenex.common.log.Logger
import com.galrenex.common.model.ISubscribeCallback
import com.galrenex.common.model.ISupportMatterSubDevicesChangedListener
import com.galrenex.common.utils.IAwaitBinderServiceConnection
import com.galrenex.common.utils.createServiceInstance
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SupportMatterSubDevicesManager private constructor(
    private val service: ISupportMatterSubDevicesManager,
) {
    companion object {
        private const val TAG = "SupportMatterSubDevicesManager"

        @Volatile
        private var instance: SupportMatterSubDevicesManager? = null

        private lateinit var conn: IAwaitBinderServiceConnection

        private val lock = Mutex()

        suspend fun getInstance(context: Context): SupportMatterSubDevicesManager {
            // Lock-free fast path; the @Volatile field makes a proxy stored by another thread
            // visible here.
            instance?.let { return it }

            return lock.withLock {
                // Checks again under the mutex so concurrent first callers bind only once, and
                // later waiters get the proxy stored by the first.
                instance ?: create(context).also { instance = it }
            }
        }

        private suspend fun create(context: Context): SupportMatterSubDevicesManager {
            val serviceInstance = createServiceInstance(
                context = context,
                serviceClass = SupportMatterSubDevicesManagerService::class.java,
                proxyFactory = {
                    val manager = ISupportMatterSubDevicesManager.Stub.asInterface(it)
                    SupportMatterSubDevicesManager(manager!!)
                },
                binderDiedCallback = {
                    Logger.e(
                        TAG,
                        "SupportMatterSubDevicesManagerService binder died"
                    )
                    instance = null
                }
            )
            // Each create overwrites conn, so release unbinds only the latest connection.
            conn = serviceInstance.connection
            return serviceInstance.instance
        }

        @Throws(RemoteException::class)
        fun release(context: Context) {
            Logger.i(TAG, " SupportMatterSubDevicesManager 销毁")
            // This call is outside the try, so if it throws, the exception propagates before the
            // cache is cleared and before unbinding.
            instance?.stopAutoReport()
            instance = null
            try {
                // If create never ran, reading the lateinit conn throws here and is caught and
                // logged like an unbind failure.
                context.unbindService(conn)
            } catch (e: Exception) {
                Logger.i(
                    TAG,
                    " SupportMatterSubDevicesManagerService unbind 失败：$e"
                )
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

    fun getSupportMatterSubDevices(): List<String> {
        return service.supportMatterSubDevices
    }

    @Throws(RemoteException::class)
    fun addSupportMatterSubDevice(id: String) {
        service.addSupportMatterSubDevice(id)
    }

    fun removeSupportMatterSubDevice(id: String) {
        service.removeSupportMatterSubDevice(id)
    }

    fun isSupportMatterSync(id: String): Boolean {
        // Fetches the whole list over the binder on every call and matches the id exactly.
        return getSupportMatterSubDevices().contains(id)
    }

    fun registerSupportMatterSubDevicesChanged(listener: ISupportMatterSubDevicesChangedListener): ISubscribeCallback {
        return service.registerSupportMatterSubDevicesChanged(listener)
    }

    @Throws(RemoteException::class)
    fun replaceSupportMatterSubDeviceMacsWithDeviceIds() {
        service.replaceSupportMatterSubDeviceMacsWithDeviceIds()
    }

    @Throws(RemoteException::class)
    fun replaceAllDeviceIds(ids: List<String>) {
        service.replaceAllDeviceIds(ids)
    }
}
