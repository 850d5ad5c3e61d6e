/*
 * Listens on the session event bus for authentication events and, for each one, pushes the current
 * Zigbee state to that session alone: devices, commissioning status, active OTA status, and
 * repeater pair and gateway snapshots. A single coroutine on the IO dispatcher handles events one
 * at a time, in arrival order.
 */
package com.galrenex.localweb.web.modules.zigbee.collection

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.localweb.web.SessionEventBus
import com.galrenex.localweb.web.modules.zigbee.notifier.activeOtaStatusNotify
import com.galrenex.localweb.web.modules.zigbee.notifier.commissionNotify
import com.galrenex.localweb.web.modules.zigbee.notifier.devicesNotify
import com.galrenex.localweb.web.modules.zigbee.notifier.repeaterGatewayNotifySnapshot
import com.galrenex.localweb.web.modules.zigbee.notifier.repeaterPairNotifySnapshot

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

/**
 * Cancelling the returned Job stops the collection.
 */
fun CoroutineScope.startSessionZigbeeAuthCollection(): Job =
    launch(Dispatchers.IO) {
        SessionEventBus.events
            .filterIsInstance<SessionEventBus.SessionAuthenticated>()
            .collect { event ->
                try {
                    // 会话认证后查询一次当前状态并推送给该连接
                    val zigbeeService = ServiceManager.zigbeeService!!
                    Logger.d("ZigbeeModule", "session authenticated, pushing zigbee state to sessionId=${event.sessionId}")
                    devicesNotify(zigbeeService, event.sessionId)
                    commissionNotify(zigbeeService.isSearchIng(), sessionId = event.sessionId)
                    activeOtaStatusNotify(zigbeeService, event.sessionId)
                    repeaterPairNotifySnapshot(event.sessionId)
                    repeaterGatewayNotifySnapshot(event.sessionId)
                } catch (e: CancellationException) {
                    // Rethrowing keeps coroutine cancellation from being logged as a push failure
                    // and lets the collector stop.
                    throw e
                } catch (e: Exception) {
                    // A failure here, including a null zigbeeService, skips the rest of the pushes
                    // for this session, but collection continues for later sessions.
                    Logger.d("ZigbeeModule", "zigbee state push failed for sessionId=${event.sessionId}: $e")
                }
            }
    }
