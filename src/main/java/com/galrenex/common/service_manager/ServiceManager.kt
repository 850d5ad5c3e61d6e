/*
 * ServiceManager holds one volatile reference per service interface, each assigned from outside
 * and null until then, and maps each ServiceType to its field for lookup and bound checks.
 * Listeners are kept per type in a map that every shown access guards with synchronized(this).
 * onServiceBound and onServiceUnbound fan out to those listeners. runWhenServiceReady runs a block
 * at once if the service field is set; otherwise it suspends on a one-shot listener until
 * onServiceBound fires for that type or the timeout ends.
 */
package com.galrenex.common.service_manager

import com.galrenex.common.log.Logger
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.atomic.AtomicBoolean

object ServiceManager {

    const val TAG = "ServiceManager"

    /**
     * Volatile makes a field written on one thread visible to readers of getService,
     * isServiceBound and runWhenServiceReady without taking the lock.
     */
    @Volatile
    var webSocketService: IWebSocketService? = null
    @Volatile
    var eWeLinkLanService: IEWeLinkService? = null
    @Volatile
    var matterHubService: IMatterHubService? = null
    @Volatile
    var zigbeeService: IZigbeeService? = null
    @Volatile
    var localSceneService: ILocalSceneService? = null
    @Volatile
    var otaService: IOtaService? = null
    @Volatile
    var hueService: IHueService? = null
    @Volatile
    var groupService: IGroupService? = null
    @Volatile
    var syncToHAService: ISyncDevicesToHAService? = null
    @Volatile
    var syncHAToMatterService: ISyncHAToMatterService? = null
    @Volatile
    var openServerService: IOpenServerService? = null
    @Volatile
    var thermostatSystemService: IThermostatSystemService? = null
    @Volatile
    var btHomeService : IBTHomeService? = null
    /**
     * matterManager has no ServiceType branch in getService, isServiceBound or
     * runWhenServiceReady, so it is read only through the field itself.
     */
    @Volatile
    var matterManager: IMatterManager? = null

    /**
     * Each branch uses as?, so both a null field and a field whose type is not T give null instead
     * of throwing; T equal to Unit is rejected with IllegalStateException.
     */
    inline fun <reified T> getService(serviceType: ServiceType ): T? {
        if (T::class.java == Unit::class.java) throw IllegalStateException("传递的泛型找不到对应的服务类型")
        return  when (serviceType) {
            ServiceType.WebSocketService -> webSocketService as? T
            ServiceType.EWeLinkLanService -> eWeLinkLanService as? T
            ServiceType.MatterHubService -> matterHubService as? T
            ServiceType.ZigbeeService -> zigbeeService as? T
            ServiceType.LocalSceneService -> localSceneService as? T
            ServiceType.OtaService -> otaService as? T
            ServiceType.HueService -> hueService as? T
            ServiceType.GroupService -> groupService as? T
            ServiceType.SyncDevicesToHAService -> syncToHAService as? T
            ServiceType.SyncHAToMatterService -> syncHAToMatterService as? T
            ServiceType.OpenServerService -> openServerService as? T
            ServiceType.ThermostatSystemService -> thermostatSystemService as? T
            ServiceType.BTHomeService -> btHomeService as? T
        }
    }

    /**
     * Only nullness of the field is checked, so the result flips as soon as the field is assigned,
     * even before onServiceBound runs.
     */
    fun isServiceBound(serviceType: ServiceType): Boolean {
        return when (serviceType) {
            ServiceType.WebSocketService -> webSocketService != null
            ServiceType.EWeLinkLanService -> eWeLinkLanService != null
            ServiceType.MatterHubService -> matterHubService != null
            ServiceType.ZigbeeService -> zigbeeService != null
            ServiceType.LocalSceneService -> localSceneService != null
            ServiceType.OtaService -> otaService != null
            ServiceType.HueService -> hueService != null
            ServiceType.GroupService -> groupService != null
            ServiceType.SyncDevicesToHAService -> syncToHAService != null
            ServiceType.SyncHAToMatterService -> syncHAToMatterService != null
            ServiceType.OpenServerService -> openServerService != null
            ServiceType.ThermostatSystemService -> thermostatSystemService != null
            ServiceType.BTHomeService -> btHomeService != null
        }
    }

    fun onServiceBound(serviceType: ServiceType ) {
        Logger.i(TAG, "Service ${serviceType} 绑定")
        // The copy is taken under the lock and the callbacks run after it is released, so
        // callbacks never hold the lock while they run.
        synchronized(this) {
            _serviceBindStateListeners.get(serviceType)?.toList() //因为在CallBack中 删除了Listener导致 ConcurrentModificationException
        }?.forEach { listener ->
            listener.onBound()
        }
    }

    fun onServiceUnbound(serviceType: ServiceType ) {
        synchronized(this) {
            _serviceBindStateListeners.get(serviceType)?.toList()
        }?.forEach { listener ->
            listener.onUnbound()
        }
    }

    /**
     * Lists allow duplicates: registering the same listener twice makes it receive every callback
     * twice.
     */
    private val _serviceBindStateListeners
            : MutableMap<ServiceType, MutableList<ServiceBindStateListener>> = mutableMapOf()

    /**
     * The bound check runs after the lock is released, so if onServiceBound fires between the add
     * and the check, the listener gets onBound twice; the listener in runWhenServiceReady guards
     * against this with its resumed flag.
     */
    fun registerServiceBindStateListener
                ( serviceType: ServiceType, listener: ServiceBindStateListener ) {
        synchronized(this) {
            val listeners = _serviceBindStateListeners.getOrPut(serviceType) { mutableListOf() }
            listeners.add(listener)
        }
        if (isServiceBound(serviceType)) {
            listener.onBound()
        }
    }

    /**
     * A null listener clears every listener for the type; an unseen type gets an empty list
     * created by getOrPut.
     */
    fun unregisterServiceBindStateListener
                ( serviceType : ServiceType, listener: ServiceBindStateListener? = null) {
        synchronized(this){
            val listeners = _serviceBindStateListeners.getOrPut(serviceType) { mutableListOf() }
            if (listener == null) listeners.clear() else listeners.remove(listener)
        }
    }

    /**
     * With the default timeout of 10000 ms, a service bound after 3 s lets block run and returns
     * its value, while no bind within 10 s returns null without running block; a block that
     * returns null gives the same null.
     */
    suspend inline fun <reified T : Any, U> runWhenServiceReady(
        serviceType: ServiceType,
        timeout: Long = 10000L,
        crossinline block: () -> U?
    ): U? {
        //检测用户是否传递了泛型以及服务类型 TODO 判断泛型和serviceType是否匹配，这里目前没有写，泛型传错 后面逻辑就混了
        if (T::class.java == Unit::class.java) throw IllegalStateException("传递的泛型找不到对应的服务类型")

        val service: T? = when(serviceType) {
            ServiceType.WebSocketService -> webSocketService as? T
            ServiceType.EWeLinkLanService -> eWeLinkLanService as? T
            ServiceType.MatterHubService -> matterHubService as? T
            ServiceType.ZigbeeService -> zigbeeService as? T
            ServiceType.LocalSceneService -> localSceneService as? T
            ServiceType.OtaService -> otaService as? T
            ServiceType.HueService -> hueService as? T
            ServiceType.GroupService -> groupService as? T
            ServiceType.SyncDevicesToHAService -> syncToHAService as? T
            ServiceType.SyncHAToMatterService -> syncHAToMatterService as? T
            ServiceType.OpenServerService -> openServerService as? T
            ServiceType.ThermostatSystemService -> thermostatSystemService as? T
            ServiceType.BTHomeService -> btHomeService as? T
        }
        Logger.i(TAG, "获取的 Service 类型 ${T::class.java}")
        // Presence is decided once here; a service bound later is picked up only through the
        // listener below.
        return if (service != null) {
            Logger.i(TAG, "直接执行")
            block()
        } else {
            // On timeout, withTimeoutOrNull cancels the wait, which runs the invokeOnCancellation
            // handler and removes the listener so it is not left in the map.
            withTimeoutOrNull(timeout) {  //此挂起函数调用时会判断协程是否取消
                //即阻塞协程直到绑定服务
                suspendCancellableCoroutine<Unit> { cont ->
                    val resumed = AtomicBoolean(false)
                    val listener = object : ServiceBindStateListener {
                        override fun onBound() {
                            // Only the first onBound removes the listener and resumes the
                            // continuation; a later bind or a repeated call from registration
                            // returns early.
                            if (!resumed.compareAndSet(false, true)) return
                            unregisterServiceBindStateListener(serviceType, this)
                            cont.resume(Unit, null)
                        }
                    }

                    // If the service became bound after the lookup above, registration calls
                    // onBound right away and the continuation resumes before suspension.
                    registerServiceBindStateListener( serviceType, listener )

                    cont.invokeOnCancellation {
                        Logger.i(TAG, "超时")
                        unregisterServiceBindStateListener(serviceType, listener)
                    }
                }
                // block is not a suspend function, so once it starts it runs to completion without
                // cancellation checks inside it.
                Logger.i(TAG, "绑定成功后执行")
                block()
            }
        }
    }
}
