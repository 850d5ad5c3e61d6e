/*
 * Runs an Android bound service that exposes the Matter bridge interface through one binder
 * object, which is returned from onBind and also registered with ServiceHub when the service
 * starts. Most binder calls return at once and do their work in coroutines on the service's
 * lifecycle scope, so that work is cancelled when the service is destroyed. Other processes
 * register four helper binders, and each is stored in a shared companion CompletableDeferred. Code
 * in this module suspends on those deferreds through the companion getters, with a 10-second
 * limit. When a helper binder dies, its deferred is replaced, so later callers wait for the binder
 * to be registered again.
 */
package com.galrenex.matterbridge.service

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.IDeviceStatusManager
import com.galrenex.common.manager.fabric.FabricManager
import com.galrenex.common.manager.hardware.relay.IRelayManager
import com.galrenex.common.manager.related_devices.RelatedDevicesManager
import com.galrenex.common.manager.security.ISecurityManager
import com.galrenex.common.manager.support_matter_sub_devices.SupportMatterSubDevicesManager
import com.galrenex.common.model.BleRemoteDeviceMatterSyncPayload
import com.galrenex.common.model.CommissionInfo
import com.galrenex.common.model.IMatterBridgeCommissionInfoListener
import com.galrenex.common.model.IPromiseCallback
import com.galrenex.common.model.ISubDevicesMatterSyncResultCallback
import com.galrenex.common.model.ISubscribeCallback
import com.galrenex.common.model.SubDeviceMatterSyncPayload
import com.galrenex.common.repository.IDeviceRepository
import com.galrenex.common.service_manager.IMatterBridgeService
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.common.utils.CoroutineScopeUtils
import com.galrenex.matterbridge.business.bridge.MatterBridgeDeviceManager
import com.galrenex.matterbridge.business.bridge.MatterBridgeManager
import com.galrenex.matterbridge.business.bridge.SecurityMatterBridgeManager
import com.galrenex.matterbridge.business.device.DeviceStatusBridge
import com.galrenex.matterbridge.business.matter_certs.MatterCertsManager
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * Extends LifecycleService so that lifecycleScope exists and follows the service's create and
 * destroy events.
 */
class MatterBridgeService : LifecycleService() {

    /**
     * 对外提供的 Matter Bridge 服务 binder
     */
    private val binder = object : IMatterBridgeService.Stub() {

        /**
         * 检验子设备是否支持 Matter 同步
         */
        override fun checkZigbeeDeviceMatterSyncSupport(subDevice: SubDevice?) {
            // A null sub-device is only logged, and no coroutine is launched; the caller gets no
            // result either way, because this method returns nothing.
            if (subDevice == null) {
                Logger.e(TAG, "检验子设备是否支持同步到 Matter 时，找不到子设备信息")
                return
            }
            // The check runs on the IO dispatcher so that the binder thread is released at once.
            lifecycleScope.launch(Dispatchers.IO) {
                checkZigbeeDeviceMatterSyncSupportTask(subDevice)
            }
        }

        /**
         * 处理设备 Matter 同步
         */
        override fun handleDeviceMatterSync(
            deviceId: String,
            isSyncMatter: Boolean,
            promise: IPromiseCallback
        ) {
            // with(CoroutineScopeUtils) brings launchWithPromise into scope as an extension on
            // lifecycleScope; the task's outcome is reported through promise, not through a return
            // value.
            with(CoroutineScopeUtils) {
                lifecycleScope.launchWithPromise(promise) {
                    handleDeviceMatterSyncTask(deviceId, isSyncMatter)
                }
            }
        }

        /**
         * 批量处理设备 Matter 同步逻辑
         */
        override fun handleDeviceMatterSyncBatch(
            deviceIds: List<String>,
            isSyncMatter: Boolean,
            promise: IPromiseCallback
        ) {
            with(CoroutineScopeUtils) {
                lifecycleScope.launchWithPromise(promise) {
                    handleDeviceMatterSyncBatchTask(deviceIds, isSyncMatter)
                }
            }
        }

        /**
         * 处理安防设备 Matter 同步
         */
        override fun handleSecurityMatterSync(
            isSyncMatter: Boolean,
            promise: IPromiseCallback
        ) {
            with(CoroutineScopeUtils) {
                lifecycleScope.launchWithPromise(promise) {
                    handleSecurityMatterSyncTask(isSyncMatter)
                }
            }
        }

        /**
         * 批量同步 Zigbee 设备到 Matter
         */
        override fun syncZigbeeDevicesToMatterBySerialNumbers(
            payload: SubDeviceMatterSyncPayload,
            callback: ISubDevicesMatterSyncResultCallback
        ) {
            // Results come back through callback from inside the task, since the binder call
            // returns as soon as the coroutine is launched.
            lifecycleScope.launch(Dispatchers.IO) {
                syncZigbeeDevicesToMatterBySerialNumbersTask(payload, callback)
            }
        }

        /**
         * 批量同步 BLE Remote 设备到 Matter
         */
        override fun syncBleRemoteDevicesToMatterBySerialNumbers(
            payload: BleRemoteDeviceMatterSyncPayload,
            callback: ISubDevicesMatterSyncResultCallback
        ) {
            lifecycleScope.launch(Dispatchers.IO) {
                syncBleRemoteDevicesToMatterBySerialNumbersTask(payload, callback)
            }
        }

        /**
         * 根据设备移除状态，处理相关动作
         */
        override fun handleDeviceDeletedEffect(
            deviceId: String,
            promise: IPromiseCallback
        ) {
            with(CoroutineScopeUtils) {
                lifecycleScope.launchWithPromise(promise) {
                    handleDeviceDeletedEffectTask(deviceId)
                }
            }
        }

        /**
         * 开启或关闭 Matter 配对
         */
        override fun handleCommission(
            commission: Boolean,
            countdown: Int,
            promise: IPromiseCallback
        ) {
            with(CoroutineScopeUtils) {
                lifecycleScope.launchWithPromise(promise) {
                    handleCommissionTask(commission, countdown)
                }
            }
        }

        /**
         * 获取 Matter 二维码
         */
        override fun getMatterQrCode(): String? {
            // This getter and the three after it run synchronously on the calling binder thread,
            // each fetching the MatterCertsManager instance again with the service as context.
            return MatterCertsManager.getInstance(this@MatterBridgeService).getMatterQrCode()
        }

        /**
         * 获取 Matter 配对码
         */
        override fun getMatterManualCode(): String? {
            return MatterCertsManager.getInstance(this@MatterBridgeService).getMatterManualCode()
        }

        /**
         * 获取 Matter 厂商名称
         */
        override fun getMatterVendorName(): String? {
            return MatterCertsManager.getInstance(this@MatterBridgeService).getMatterVendorName()
        }

        /**
         * 获取产品名称
         */
        override fun getMatterProductName(): String? {
            return MatterCertsManager.getInstance(this@MatterBridgeService).getMatterProductName()
        }

        /**
         * 获取 Matter 配对开始时间，未开始时返回 -1
         */
        override fun getMatterPairTs(): Long {
            // A null start timestamp, meaning no commission window has started, is reported as -1
            // so the AIDL return can stay a primitive Long.
            return MatterBridgeManager.getCommissionStartTimeStamp() ?: -1
        }

        /**
         * 获取 Matter 配对状态
         */
        override fun getCommissionInfo(): CommissionInfo {
            // Returns the manager's current commissionInfo object as it is at the moment of the
            // call.
            return MatterBridgeManager.commissionInfo
        }

        /**
         * 通知 Matter 进行 Fabric 移除
         */
        override fun sendRemoveFabric(
            fabricId: String,
            promise: IPromiseCallback
        ) {
            with(CoroutineScopeUtils) {
                lifecycleScope.launchWithPromise(promise) {
                    sendRemoveFabricTask(fabricId)
                }
            }
        }

        /**
         * 注册配对信息监听器
         */
        override fun registerCommissionInfoListener(listener : IMatterBridgeCommissionInfoListener): ISubscribeCallback? {
            // The listener's own binder is handed over together with the registration task, so the
            // subscription is tied to the listener's process.
            return CoroutineScopeUtils.launchWithDeathBinder(lifecycleScope, listener.asBinder()) {
                registerCommissionInfoListenerTask(listener)
            }
        }

        /**
         * 注册设备状态管理类 Binder
         */
        override fun registerDeviceStatusManagerBinder(binder: IBinder) {
            try {
                // The recipient holds the registered binder. On death it cancels the deferred only
                // while it is still active, that is, while no binder has completed it yet. It then
                // installs a fresh deferred and unlinks itself, so getDeviceStatusManager waits
                // again instead of returning a dead binder.
                val deathRecipient: IBinder.DeathRecipient =
                    object : IBinder.DeathRecipient {
                        override fun binderDied() {
                            Logger.e(TAG, "DeviceStatusManager binder died")
                            deviceStatusManagerBinderDeferred.apply {
                                if (isActive) cancel()
                            }
                            deviceStatusManagerBinderDeferred = CompletableDeferred()
                            binder.unlinkToDeath(this, 0)
                        }
                    }
                // Linking comes before complete, so a binder that is already dead makes
                // linkToDeath throw into the catch, and the deferred is never completed with it.
                binder.linkToDeath(deathRecipient, 0)
                // If the deferred already holds a binder, complete returns false and the earlier
                // binder stays in use.
                deviceStatusManagerBinderDeferred.complete(binder)
                Logger.i(TAG, "注册设备状态管理类 Binder")
            } catch (e: Exception) {
                Logger.e(TAG, "注册设备状态管理类 Binder 异常: $e")
            }
        }

        /**
         * 注册设备仓库 Binder
         */
        override fun registerDeviceRepositoryBinder(binder: IBinder) {
            try {
                // Works the same way as the device status manager registration, but for the device
                // repository deferred read by getDeviceRepository.
                val deathRecipient: IBinder.DeathRecipient =
                    object : IBinder.DeathRecipient {
                        override fun binderDied() {
                            Logger.e(TAG, "DeviceRepository binder died")
                            deviceRepositoryBinderDeferred.apply {
                                if (isActive) cancel()
                            }
                            deviceRepositoryBinderDeferred = CompletableDeferred()
                            binder.unlinkToDeath(this, 0)
                        }
                    }
                binder.linkToDeath(deathRecipient, 0)
                deviceRepositoryBinderDeferred.complete(binder)
                Logger.i(TAG, "注册设备仓库 Binder")
            } catch (e: Exception) {
                Logger.e(TAG, "注册设备状态管理类 Binder 异常: $e")
            }
        }

        /**
         * 注册继电器管理类 Binder
         */
        override fun registerRelayManagerBinder(binder: IBinder) {
            try {
                // Works the same way as the device status manager registration, but for the relay
                // manager deferred read by getRelayManager.
                val deathRecipient: IBinder.DeathRecipient =
                    object : IBinder.DeathRecipient {
                        override fun binderDied() {
                            Logger.e(TAG, "RelayManager binder died")
                            relayManagerBinderDeferred.apply {
                                if (isActive) cancel()
                            }
                            relayManagerBinderDeferred = CompletableDeferred()
                            binder.unlinkToDeath(this, 0)
                        }
                    }
                binder.linkToDeath(deathRecipient, 0)
                relayManagerBinderDeferred.complete(binder)
                Logger.i(TAG, "注册继电器管理类 Binder")
            } catch (e: Exception) {
                Logger.e(TAG, "注册继电器管理类 Binder 异常: $e")
            }
        }

        /**
         * 注册安防设备管理类 Binder
         */
        override fun registerSecurityManagerBinder(binder: IBinder) {
            try {
                // Works the same way as the device status manager registration, but for the
                // security manager deferred read by getSecurityManager.
                val deathRecipient: IBinder.DeathRecipient =
                    object : IBinder.DeathRecipient {
                        override fun binderDied() {
                            Logger.e(TAG, "SecurityManager binder died")
                            securityManagerBinderDeferred.apply {
                                if (isActive) cancel()
                            }
                            securityManagerBinderDeferred = CompletableDeferred()
                            binder.unlinkToDeath(this, 0)
                        }
                    }
                binder.linkToDeath(deathRecipient, 0)
                securityManagerBinderDeferred.complete(binder)
                Logger.i(TAG, "注册安防管理类 Binder")
            } catch (e: Exception) {
                Logger.e(TAG, "注册安防管理类 Binder 异常: $e")
            }
        }
    }

    /**
     * The deferreds are vars because a death recipient swaps in a new instance. A caller that read
     * the old instance before the swap sees it cancelled.
     */
    companion object {
        private const val TAG: String = "MatterBridgeService"
        /**
         * 上下文信息
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var applicationContext : Context
        /**
         * 设备状态管理类 Binder 的延时对象
         */
        internal var deviceStatusManagerBinderDeferred: CompletableDeferred<IBinder> =
            CompletableDeferred()

        /**
         * 设备仓库 Binder 的延时对象
         */
        internal var deviceRepositoryBinderDeferred: CompletableDeferred<IBinder> =
            CompletableDeferred()

        /**
         * 继电器管理类 Binder 的延时对象
         */
        internal var relayManagerBinderDeferred: CompletableDeferred<IBinder> =
            CompletableDeferred()

        /**
         * 安防管理类 Binder 的延时对象
         */
        internal var securityManagerBinderDeferred: CompletableDeferred<IBinder> =
            CompletableDeferred()

        /**
         * 获取设备状态管理类
         */
        suspend fun getDeviceStatusManager() : IDeviceStatusManager {
            // Waits at most 10 * 1000 = 10,000 ms. If no device status binder is registered within
            // that time, withTimeout throws TimeoutCancellationException to the caller.
            return withTimeout(10 * 1000L) {
                fetchDeviceStatusManager()
            }
        }

        /**
         * 获取设备仓库类
         */
        suspend fun getDeviceRepository() : IDeviceRepository {
            // Uses the same 10,000 ms limit; the wait fails with TimeoutCancellationException
            // while the repository binder is unregistered.
            return withTimeout(10 * 1000L) {
                fetchDeviceRepository()
            }
        }

        /**
         * 获取继电器管理类
         */
        suspend fun getRelayManager() : IRelayManager {
            // Uses the same 10,000 ms limit, applied to the relay manager binder.
            return withTimeout(10 * 1000L) {
                fetchRelayManager()
            }
        }

        /**
         * 获取安防管理类
         */
        suspend fun getSecurityManager() : ISecurityManager {
            // Uses the same 10,000 ms limit, applied to the security manager binder.
            return withTimeout(10 * 1000L) {
                fetchSecurityManager()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        Logger.d(TAG, " MatterBridge 服务创建!")
    }

    /**
     * Initialization runs on every start command, not only the first, because a started service
     * can receive onStartCommand many times.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        Logger.d(TAG, "MatterBridge 服务启动")
        // Stores the service instance itself, not the application object, in the static field.
        // Reading applicationContext before this line has run throws
        // UninitializedPropertyAccessException.
        MatterBridgeService.applicationContext = this

        // 初始化项目资源 + 注册 binder 服务
        lifecycleScope.launch {
            // The steps run in order: binder registration, then certificates, then the bridge
            // manager, then the three auto-reporting managers. An exception in any step skips
            // every step after it and is only logged.
            try {
                // Registering first makes the binder reachable through ServiceHub even if a later
                // step fails.
                ServiceHub.getInstance(this@MatterBridgeService).registerMatterBridgeService(binder)
                // 加载 Matter 证书
                MatterCertsManager.getInstance(this@MatterBridgeService).loadMatterCerts()
                Logger.i(TAG, "加载 Matter 证书")
                // 初始化 Matter 管理类
                MatterBridgeManager.initialize(this@MatterBridgeService)
                Logger.i(TAG, "初始化 Matter Bridge 管理类")
                FabricManager.getInstance(this@MatterBridgeService).startAutoReport()
                Logger.i(TAG, "FabricManager 初始化")
                RelatedDevicesManager.getInstance(this@MatterBridgeService).startAutoReport()
                Logger.i(TAG, "RelatedDevicesManager 初始化")
                SupportMatterSubDevicesManager.getInstance(this@MatterBridgeService).startAutoReport()
                Logger.i(TAG, "SupportMatterSubDevicesManager 初始化")
            } catch (e : Exception){
                Logger.e(TAG, "MatterBridgeService 资源初始化失败: $e")
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed. The system then
        // calls onStartCommand again, possibly with a null intent, which repeats the
        // initialization.
        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder {
        // LifecycleService needs super.onBind to dispatch its start event, so the call must stay
        // even though its return value is ignored.
        super.onBind(intent)
        Logger.i(TAG, "MatterBridgeService onBind")
        return binder
    }

    override fun onDestroy() {
        // Calling super first lets LifecycleService dispatch the destroy event, which cancels
        // lifecycleScope and its pending binder tasks before the managers are torn down.
        super.onDestroy()
        Logger.d(TAG, "MatterBridge 服务销毁")
        // All teardown calls share one try block, so if one of them throws, the calls after it do
        // not run.
        try {
            MatterBridgeManager.destroy()
            MatterBridgeDeviceManager.destroy()
            SecurityMatterBridgeManager.destroy()
            DeviceStatusBridge.destroy()
            FabricManager.release(this)
            RelatedDevicesManager.release(this)
            SupportMatterSubDevicesManager.release(this@MatterBridgeService)
        } catch (e : Exception) {
            Logger.e(TAG, "MatterBridgeService onDestroy Fail: $e")
        }
    }
}
