/*
 * Runs the HA web-socket module. Request handlers are registered once at init. Coroutine
 * collections are started and cancelled around mount and service binding. Mounting starts two
 * collections directly and subscribes a listener for each of two services; each listener starts
 * four collections when its service binds and cancels them when it unbinds. Jobs sit in three
 * separate lists, so one unbind cancels only that service's collections, while unmount cancels all
 * three lists.
 */
package com.galrenex.localweb.web.modules.ha

import android.util.Log
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.localweb.web.WsMessageManager
import com.galrenex.localweb.web.modules.BaseWsModule
import com.galrenex.localweb.web.modules.ha.collection.startHAAuthStatusCollection
import com.galrenex.localweb.web.modules.ha.collection.startHADeviceLoadedStatusCollection
import com.galrenex.localweb.web.modules.ha.collection.startHAInfoCollection
import com.galrenex.localweb.web.modules.ha.collection.startHAMatterSyncUpdatedCollection
import com.galrenex.localweb.web.modules.ha.collection.startLanHACollection
import com.galrenex.localweb.web.modules.ha.collection.startMQTTBrokerConfigCollection
import com.galrenex.localweb.web.modules.ha.collection.startMQTTConnectedStateCollection
import com.galrenex.localweb.web.modules.ha.collection.startMQTTSyncUpdatedCollection
import com.galrenex.localweb.web.modules.ha.collection.startSessionAuthCollection
import com.galrenex.localweb.web.modules.ha.collection.startZigbeeDeviceCollection
import com.galrenex.localweb.web.modules.ha.handler.AuthHandler
import com.galrenex.localweb.web.modules.ha.handler.DelAuthHandler
import com.galrenex.localweb.web.modules.ha.handler.DelMQTTBrokerConfigHandler
import com.galrenex.localweb.web.modules.ha.handler.ScanLANForHAHandler
import com.galrenex.localweb.web.modules.ha.handler.SetMQTTBrokerConfigHandler
import com.galrenex.localweb.web.modules.ha.handler.SyncDevicesToHAHandler
import com.galrenex.localweb.web.modules.ha.handler.SyncDevicesToMatterHandler
import com.galrenex.localweb.web.util.cancelAll
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import java.util.concurrent.CopyOnWriteArrayList

class HAModule : BaseWsModule("HA") {
    /**
     * Collections started on mount. CopyOnWriteArrayList lets a callback append while cancelAll
     * iterates, without ConcurrentModificationException.
     */
    private val collectionJobs: CopyOnWriteArrayList<Job> = CopyOnWriteArrayList()
    /**
     * Jobs tied to the SyncDevicesToHAService binding, cancelled on its unbind or on unmount.
     */
    private val devicesToHACollectionJobs = CopyOnWriteArrayList<Job>()
    /**
     * Jobs tied to the SyncHAToMatterService binding, cancelled on its unbind or on unmount.
     */
    private val haToMatterCollectionJobs = CopyOnWriteArrayList<Job>()

    /**
     * Runs the base initialization first, then registers the seven request handlers this module
     * answers.
     */
    override suspend fun onInit(manager: WsMessageManager, scope: CoroutineScope) {
        super.onInit(manager, scope)
        registerRequest(SetMQTTBrokerConfigHandler())
        registerRequest(DelMQTTBrokerConfigHandler())
        registerRequest(SyncDevicesToHAHandler())
        registerRequest(AuthHandler())
        registerRequest(DelAuthHandler())
        registerRequest(SyncDevicesToMatterHandler())
        registerRequest(ScanLANForHAHandler())
    }

    override suspend fun onMount(manager: WsMessageManager, scope: CoroutineScope) {
        Log.d(TAG, "onMount")
        ServiceManager.registerServiceBindStateListener(
            ServiceType.SyncDevicesToHAService,
            devicesToHAServiceBoundListener
        )
        ServiceManager.registerServiceBindStateListener(
            ServiceType.SyncHAToMatterService,
            haToMatterServiceBoundListener
        )
        // These two collections run for the whole mount, whatever the state of either service
        // binding.
        collectionJobs.addAll(
            listOf(
                scope.startLanHACollection(),
                scope.startSessionAuthCollection()
            )
        )
    }

    /**
     * Listeners are unregistered before jobs are cancelled, so a bind callback arriving during
     * unmount cannot add fresh jobs after the lists are cancelled.
     */
    override suspend fun onUnMount() {
        Log.d(TAG, "onUnmount")
        ServiceManager.unregisterServiceBindStateListener(
            ServiceType.SyncDevicesToHAService,
            devicesToHAServiceBoundListener
        )
        ServiceManager.unregisterServiceBindStateListener(
            ServiceType.SyncHAToMatterService,
            haToMatterServiceBoundListener
        )
        collectionJobs.cancelAll()
        devicesToHACollectionJobs.cancelAll()
        haToMatterCollectionJobs.cancelAll()
    }

    /**
     * Launches on the module's inherited scope property, not the onMount parameter, because the
     * callback has no scope argument.
     */
    private val devicesToHAServiceBoundListener = object : ServiceBindStateListener {
        override fun onBound() {
            devicesToHACollectionJobs.addAll(
                listOf(
                    scope.startMQTTConnectedStateCollection(),
                    scope.startMQTTBrokerConfigCollection(),
                    scope.startMQTTSyncUpdatedCollection(),
                    scope.startZigbeeDeviceCollection()
                )
            )
        }

        override fun onUnbound() {
            // Cancels only the four MQTT and Zigbee collections; mount-level and Matter
            // collections keep running.
            devicesToHACollectionJobs.cancelAll()
        }
    }
    /**
     * Same pattern as the HA listener, but for the four HA-info, device, auth and Matter sync
     * collections.
     */
    private val haToMatterServiceBoundListener = object : ServiceBindStateListener {
        override fun onBound() {
            haToMatterCollectionJobs.addAll(
                listOf(
                    scope.startHAInfoCollection(),
                    scope.startHADeviceLoadedStatusCollection(),
                    scope.startHAAuthStatusCollection(),
                    scope.startHAMatterSyncUpdatedCollection()
                )
            )
        }

        override fun onUnbound() {
            // Cancels only the Matter-side collections, leaving the other two lists untouched.
            haToMatterCollectionJobs.cancelAll()
        }
    }

    companion object {
        private const val TAG: String = "HAModule"
    }
}
