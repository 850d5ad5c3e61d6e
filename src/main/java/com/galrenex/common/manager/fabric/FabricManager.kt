/*
 * Wraps a bound FabricManagerService in a lazily created, process-wide singleton and forwards
 * every call to its IFabricManager binder interface. getInstance binds the service once under a
 * mutex through createServiceInstance and keeps the resulting connection in conn so release can
 * unbind it. The binder-death callback logs and clears the cached instance, so the next
 * getInstance binds again. The two suspend removal methods turn the service's callback-style MQTT
 * calls into a Boolean result. release should follow a getInstance call that succeeded, because
 * conn is set only in create.
 */
package com.galrenex.common.manager.fabric

import android.content.Context
import android.content.ServiceConnection
import com.galrenex.common.db.entity.FabricEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.model.IFabricsChangedListener
import com.galrenex.common.model.ISubscribeCallback
import com.galrenex.common.model.OriginFabric
import com.galrenex.common.utils.CoroutineScopeUtils
import com.galrenex.common.utils.IAwaitBinderServiceConnection
import com.galrenex.common.utils.createServiceInstance
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The constructor is private, so instances come only from create, which wraps the raw binder with
 * IFabricManager.Stub.asInterface.
 */
class FabricManager private constructor(private val service: IFabricManager) {
    companion object {
        private const val TAG = "FabricManager"

        /**
         * Volatile lets the unlocked read in getInstance see an instance published by another
         * thread, and see the null written by the death callback or release.
         */
        @Volatile
        private var instance: FabricManager? = null
        private lateinit var conn: IAwaitBinderServiceConnection
        private val lock = Mutex()

        /**
         * Double-checked locking: the fast path skips the mutex once an instance exists, and the
         * second check inside the lock stops two concurrent first callers from both binding the
         * service.
         */
        suspend fun getInstance(context: Context): FabricManager {
            instance?.let {
                return it
            }

            return lock.withLock {
                instance?.let {
                    return@withLock it
                }

                return create(context).also {
                    instance = it
                }
            }
        }

        private suspend fun create(context: Context): FabricManager {
            val serviceInstance = createServiceInstance(
                context, FabricManagerService::class.java, {
                    FabricManager(
                        IFabricManager.Stub.asInterface(it)
                    )
                }, {
                    Logger.e(TAG, "FabricManagerService binder died")
                    // Clearing the cache makes the next getInstance call create again, which
                    // rebinds and overwrites conn.
                    instance = null
                })
            conn = serviceInstance.connection
            return serviceInstance.instance
        }

        fun release(context: Context) {
            Logger.i(TAG, " FabricManager 销毁")
            // Auto-report is stopped on the live instance before the reference is dropped; if no
            // instance is cached, this step is skipped.
            instance?.let {
                it.stopAutoReport()
            }
            instance = null

            try {
                // If create never ran, reading the lateinit conn throws inside this try, so the
                // failure is only logged.
                context.unbindService(conn as ServiceConnection)
            } catch (e: Exception) {
                Logger.i(TAG, "FabricManagerService unbind 失败：${e}")
            }
        }
    }

    /**
     * 启动 fabric 状态自动回报
     */
    fun startAutoReport() {
        service.startAutoReport()
    }

    /**
     * 停止 fabric 状态自动回报
     */
    fun stopAutoReport() {
        service.stopAutoReport()
    }

    /**
     * 获取所有 fabrics（包含隐藏的）
     */
    fun getFabrics(): List<FabricEntity> {
        return service.getFabrics()
    }

    /**
     * 获取可展示的 fabrics（排除隐藏的），用于 UI 展示
     */
    fun getShowableFabrics(): List<FabricEntity> {
        return service.getShowableFabrics()
    }

    /**
     * 判断 fabric 是否应该在 UI 中隐藏
     */
    fun isHiddenFabric(fabric: FabricEntity): Boolean {
        return service.isHiddenFabric(fabric)
    }

    /**
     * 处理新增 fabric
     */
    fun handleFabricAdded(fabric: OriginFabric) {
        service.handleFabricAdded(fabric)
    }

    /**
     * 处理删除 fabric
     */
    fun handleFabricDeleted(fabricId: String) {
        service.handleFabricDeleted(fabricId)
    }

    /**
     * 通过 MQTT 删除 fabric
     * @param fabricId 要删除的 fabric ID
     * @return true: 删除成功，false: 删除失败
     */
    suspend fun removeFabricViaMqtt(fabricId: String): Boolean = coroutineScope {
        // coroutineScope supplies the scope passed to launchWithAwaitResult and does not return
        // until every coroutine launched in it has finished.
        CoroutineScopeUtils.launchWithAwaitResult(this) { callback ->
            service.removeFabricViaMqtt(fabricId, callback)
        }
    }

    /**
     * 批量通过 MQTT 删除多个 fabric
     * @param fabricIds 要删除的 fabric ID 列表
     * @return true: 删除成功，false: 删除失败
     */
    suspend fun batchRemoveFabricsViaMqtt(fabricIds: List<String>): Boolean = coroutineScope {
        CoroutineScopeUtils.launchWithAwaitResult(this) { callback ->
            service.batchRemoveFabricsViaMqtt(fabricIds, callback)
        }
    }

    /**
     * 注册当前可展示的 fabric 列表变化监听器
     * @param listener 监听器实例
     * @return ISubscribeCallback 订阅回调，可用于取消订阅
     */
    fun registerShowableFabricsChanged(listener: IFabricsChangedListener): ISubscribeCallback {
        return service.registerShowableFabricsChanged(listener)
    }
}
