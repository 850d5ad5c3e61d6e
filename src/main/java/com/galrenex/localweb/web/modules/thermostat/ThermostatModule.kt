/*
 * Registers the thermostat request handlers and keeps the thermostat service's data collections
 * running only while that service is bound. Init registers one handler for each entry in three
 * action groups, and each handler gets a lambda that reads ServiceManager at call time. Mount
 * subscribes to bind events. On bind, old collection jobs are cancelled, new ones start on the
 * module scope, and a snapshot is sent through the manager. Unbind and unmount cancel the shared
 * job list.
 */
package com.galrenex.localweb.web.modules.thermostat

import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.localweb.web.WsMessageManager
import com.galrenex.localweb.web.modules.BaseWsModule
import com.galrenex.localweb.web.modules.thermostat.collection.sendThermostatSnapshot
import com.galrenex.localweb.web.modules.thermostat.collection.startThermostatCollections
import com.galrenex.localweb.web.modules.thermostat.handler.ThermostatConfigHandler
import com.galrenex.localweb.web.modules.thermostat.handler.ThermostatControlHandler
import com.galrenex.localweb.web.modules.thermostat.handler.ThermostatCurrentSystemHandler
import com.galrenex.localweb.web.modules.thermostat.handler.ThermostatHandlerActions
import com.galrenex.localweb.web.util.cancelAll

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ThermostatModule : BaseWsModule("thermostat") {
    /**
     * A CopyOnWriteArrayList lets the bind callbacks and onUnMount cancel and add jobs without
     * extra locking.
     */
    private val collectionJobs = CopyOnWriteArrayList<Job>()
    private val serviceBindStateListener = object : ServiceBindStateListener {
        override fun onBound() {
            // If no service is available, this returns before cancelling anything, so jobs from an
            // earlier bind keep running.
            val service = ServiceManager.thermostatSystemService ?: return
            // Cancelling first means a repeated onBound never leaves two sets of collections
            // running.
            collectionJobs.cancelAll()
            collectionJobs.addAll(scope.startThermostatCollections(service, manager))
            scope.launch { sendThermostatSnapshot(service, manager) }
        }

        override fun onUnbound() {
            collectionJobs.cancelAll()
        }
    }

    override suspend fun onInit(manager: WsMessageManager, scope: CoroutineScope) {
        super.onInit(manager, scope)
        // The provider lambda reads the service on each call, so a handler may get null after an
        // unbind.
        ThermostatHandlerActions.CONFIG.forEach { action -> registerRequest(ThermostatConfigHandler(action) { ServiceManager.thermostatSystemService }) }
        ThermostatHandlerActions.CONTROL.forEach { action -> registerRequest(ThermostatControlHandler(action) { ServiceManager.thermostatSystemService }) }
        // The action value is not passed here, so each DISPLAY entry builds an identical
        // ThermostatCurrentSystemHandler.
        ThermostatHandlerActions.DISPLAY.forEach { action -> registerRequest(ThermostatCurrentSystemHandler { ServiceManager.thermostatSystemService }) }
    }

    override suspend fun onMount(manager: WsMessageManager, scope: CoroutineScope) {
        ServiceManager.registerServiceBindStateListener(ServiceType.ThermostatSystemService, serviceBindStateListener)
    }

    override suspend fun onUnMount() {
        ServiceManager.unregisterServiceBindStateListener(ServiceType.ThermostatSystemService, serviceBindStateListener)
        // Jobs are cancelled after unregistering, so no later bind callback can restart them.
        collectionJobs.cancelAll()
    }
}
