/*
 * Keeps thermostat target-setpoint linkages in step: for each binding relation it watches the
 * target device's current target setpoint and sends it, with a bind state, to every source device
 * through the Zigbee service. initialize must run first. It stores the application context and
 * keeps a map of per-target coroutine jobs matched to the manager's relation flow, while onBound
 * and onUnbound add or remove single relations and start or stop their jobs.
 * handleLinkedStateReported routes device reports: it resends bind or unbind commands where the
 * logs mark a mismatch with local relations, and forwards reported setpoints to the cloud over the
 * WebSocket service.
 */
package com.galrenex.common.manager.binding_relation.adapter

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.binding_relation.BindStatus
import com.galrenex.common.manager.binding_relation.BindingRelation
import com.galrenex.common.manager.binding_relation.BindingRelationAdapter
import com.galrenex.common.manager.binding_relation.BindingRelationManager
import com.galrenex.common.manager.binding_relation.BindingRelationUse
import com.galrenex.common.manager.binding_relation.DeviceDeletionKind
import com.galrenex.common.manager.binding_relation.LinkedCapabilityStateReport
import com.galrenex.common.manager.binding_relation.LinkedCapabilityStateReportHandler
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.ThermostatLinkageTargetSetpointFunction
import com.galrenex.common.protocol.functions.ThermostatTargetSetpointProviderFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.UIIDCommonConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

object ThermostatTargetSetpointLinkageAdapter : BindingRelationAdapter {
    override val use: BindingRelationUse = BindingRelationUse.ThermostatTargetSetpoint
    override val usesRemoteCapabilityLinkage: Boolean = false
    private const val TAG = "ThermostatTargetSetpointLinkageAdapter"

    private lateinit var appContext: Context
    @Volatile
    private var initialized = false
    /**
     * SupervisorJob lets one relation job fail without cancelling the reconcile collector or the
     * other relation jobs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Keyed by relationKey, so each target gets at most one running job for this use. The value
     * pairs the relation with the job that is streaming it.
     */
    private val activeRelations = ConcurrentHashMap<String, ActiveRelation>()

    /**
     * Double-checked so that only the first caller stores the context and starts the collector.
     * Until then, ensureActive and handleLinkedStateReported return silently, because appContext
     * is still unset.
     */
    fun initialize(context: Context) {
        if (initialized) {
            return
        }
        synchronized(this) {
            if (initialized) {
                return
            }
            appContext = context.applicationContext
            initialized = true
        }
        // Launched outside the lock. This is safe from duplicates because only the caller that
        // flipped initialized gets this far.
        scope.launch {
            BindingRelationManager.getRemoteSourceRelationsFlow(use)
                .distinctUntilChanged()
                .collect { relations ->
                    reconcileRelations(relations)
                }
        }
    }

    override suspend fun onBound(context: Context, relation: BindingRelation): Boolean {
        Logger.i(TAG, "绑定温控目标温度联动: $relation")
        // The relation is stored before its job starts, so the reconcile collector sees it as
        // desired and keeps the job.
        BindingRelationManager.addBindingRelation(relation)
        ensureActive(relation)
        return true
    }

    override suspend fun onUnbound(relation: BindingRelation): Boolean {
        Logger.i(TAG, "解绑温控目标温度联动: $relation")
        // The relation is removed first, so a reconcile pass does not restart the job that
        // deactivateAndUnbind is about to stop.
        BindingRelationManager.removeBindingRelation(relation)
        deactivateAndUnbind(relation)
        return true
    }

    override suspend fun onDeviceDeleted(
        context: Context,
        relation: BindingRelation,
        deletedDeviceId: String,
        kind: DeviceDeletionKind
    ) = Unit

    /**
     * Runs check-and-replace under the map lock. A job is kept only if it is still active and its
     * relation is equal to the new one. Otherwise the old job is cancelled and a new one is
     * launched, for example when the source list changes. A job that ended early, such as one
     * whose device was not found, is relaunched on the next call.
     */
    fun ensureActive(relation: BindingRelation) {
        if (!initialized) {
            return
        }
        val key = relationKey(relation)
        synchronized(activeRelations) {
            val existing = activeRelations[key]
            if (existing != null && existing.relation == relation && existing.job.isActive) {
                return
            }
            existing?.job?.cancel()
            activeRelations[key] = ActiveRelation(relation, scope.launch {
                runRelation(relation)
            })
        }
    }

    /**
     * The job is stopped before Unbound is sent with a null setpoint. This keeps the collector
     * from sending a later Bound update for the same relation.
     */
    suspend fun deactivateAndUnbind(relation: BindingRelation) {
        stopRelation(relation)
        dispatchRelationState(
            relation = relation,
            bindState = BindStatus.Unbound.value,
            targetSetpoint = null
        )
    }

    fun handleLinkedStateReported(report: LinkedCapabilityStateReport) {
        if (!initialized) {
            return
        }
        scope.launch {
            LinkedCapabilityStateReportHandler.handle(
                use,
                report,
                { relation, reportState ->
                    val sourceId = reportState.sourceId ?: return@handle
                    Logger.i(
                        TAG,
                        "设备上报未绑定但本地存在关系，重新同步绑定: target=${relation.target}, source=$sourceId"
                    )
                    syncBoundStateFromCurrentTargetSetpoint(relation, sourceId)
                },
                { reportState ->
                    val targetId = reportState.targetId ?: return@handle
                    val sourceId = reportState.sourceId ?: return@handle
                    // The bind state is read only for the log line. The command below always sends
                    // Unbound.
                    val bindState = (reportState.state["bindState"] as Number).toInt()
                    Logger.i(
                        TAG,
                        "设备上报已绑定但本地不存在关系，重新同步解绑: target=$targetId, source=$sourceId, bindState=$bindState"
                    )
                    dispatch(
                        TargetSetpointLinkageCommand(
                            targetId = targetId,
                            sourceId = sourceId,
                            bindState = BindStatus.Unbound.value,
                            targetSetpoint = null
                        )
                    )
                },
                { relation, reportState ->
                    if (relation != null) {
                        // The setpoint is forwarded only when the handler found a relation.
                        reportCurrentTargetSetpoint(reportState)
                    }
                }
            )
        }
    }

    private suspend fun reportCurrentTargetSetpoint(report: LinkedCapabilityStateReport) {
        val sourceId = report.sourceId ?: return
        // The setpoint is accepted as a number or a numeric string. Anything else, or a string
        // that does not parse, ends the call without effect.
        val targetSetpoint = when (val value = report.state["targetSetpoint"]) {
            is Number -> value.toFloat()
            is String -> value.toFloatOrNull()
            else -> null
        } ?: return
        val sourceDevice = DeviceRepository.getInstance(appContext).getDeviceById(sourceId) ?: return
        val function = UIIDCommonConfig.createProtocol(sourceDevice.uiId) as? ThermostatLinkageTargetSetpointFunction ?: return
        val params = function.getCurrentTargetTempParams(targetSetpoint)
        // The local status is updated before the cloud report, so it stays updated even if the
        // WebSocket service is missing or the report fails.
        DeviceStatusManager.updateStatusProperties(sourceId, params)
        val webSocketService = ServiceManager.webSocketService ?: return
        try {
            val json: JSONObject =
                webSocketService.reportDeviceMessage(sourceId, IWebSocketService.ReportType.Update, params)
            // The report counts as failed when the error field is non-zero. The failure is only
            // logged and not retried.
            if (json.getInt("error") != 0) {
                Logger.e(
                    TAG,
                    "远程目标温度上报失败: source=$sourceId, targetSetpoint=$targetSetpoint, error=${json.getInt("error")}"
                )
            }
        } catch (e: Exception) {
            Logger.e(TAG, "远程目标温度上报失败: source=$sourceId, error=$e")
        }
    }

    private fun reconcileRelations(relations: List<BindingRelation>) {
        // associateBy keeps the last relation for each key, so two relations with the same target
        // reduce to one. For example, if {A, B} are active and [B', C] arrives, A is cancelled, B
        // is restarted only if B' differs from B, and C is started.
        val desiredRelations = relations.associateBy(::relationKey)
        val staleKeys = activeRelations.keys.toList().filter { it !in desiredRelations }
        staleKeys.forEach { key ->
            activeRelations.remove(key)?.job?.cancel()
        }
        desiredRelations.values.forEach(::ensureActive)
    }

    private fun stopRelation(relation: BindingRelation) {
        activeRelations.remove(relationKey(relation))?.job?.cancel()
    }

    private suspend fun runRelation(relation: BindingRelation) {
        // If the device is not found or has the wrong protocol, the job ends without dispatching
        // anything. Its inactive job is then replaced on the next ensureActive.
        val targetDevice = DeviceRepository.getInstance(appContext).getDeviceById(relation.target)
        if (targetDevice == null) {
            Logger.e(TAG, "找不到目标温度联动 target=${relation.target}")
            return
        }
        val provider = UIIDCommonConfig.createProtocol(targetDevice.uiId) as? ThermostatTargetSetpointProviderFunction
        if (provider == null) {
            Logger.e(TAG, "target 不支持目标温度联动 target=${relation.target}, uiid=${targetDevice.uiId}")
            return
        }
        // Each distinct setpoint, including null, is sent as Bound to all sources of the relation.
        currentTargetSetpointFlow(provider, relation.target)
            .distinctUntilChanged()
            .collect { targetSetpoint ->
                dispatchRelationState(
                    relation = relation,
                    bindState = BindStatus.Bound.value,
                    targetSetpoint = targetSetpoint
                )
            }
    }

    /** 本地重新绑定时，仅补发一次当前目标温度。 */
    private suspend fun syncBoundStateFromCurrentTargetSetpoint(
        relation: BindingRelation,
        sourceId: String
    ) {
        // first() suspends until the target emits, and while the target is offline it may wait
        // indefinitely.
        val targetDevice = DeviceRepository.getInstance(appContext).getDeviceById(relation.target) ?: return
        val provider = UIIDCommonConfig.createProtocol(targetDevice.uiId) as? ThermostatTargetSetpointProviderFunction
            ?: return
        val currentTargetSetpoint = currentTargetSetpointFlow(provider, relation.target).first()
        // This check runs after the wait, because the relation may have been removed or lost this
        // source in the meantime. A Bound command is sent only if a local relation still links
        // this target and source.
        if (BindingRelationManager.getRemoteSourceRelations(use).none { localRelation ->
                localRelation.target == relation.target && localRelation.sourceList.orEmpty().contains(sourceId)
            }
        ) {
            return
        }
        dispatch(
            TargetSetpointLinkageCommand(
                targetId = relation.target,
                sourceId = sourceId,
                bindState = BindStatus.Bound.value,
                targetSetpoint = currentTargetSetpoint
            )
        )
    }

    private fun currentTargetSetpointFlow(
        provider: ThermostatTargetSetpointProviderFunction,
        targetId: String
    ): Flow<Float?> {
        // transformLatest cancels the previous provider flow whenever the online status changes.
        // While the target is offline nothing is emitted, so downstream keeps the last setpoint it
        // saw.
        return DeviceStatusManager.observeAllOnlineStatus(targetId)
            .distinctUntilChanged()
            .transformLatest { onlineStatus ->
                if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) {
                    emitAll(emptyFlow())
                } else {
                    emitAll(
                        provider.getCurrentTargetSetpointFlow(onlineStatus, targetId) ?: emptyFlow()
                    )
                }
            }
    }

    private suspend fun dispatchRelationState(
        relation: BindingRelation,
        bindState: Int,
        targetSetpoint: Float?
    ) {
        // Sources are deduplicated and sent to in parallel, and the call returns once all have
        // finished. Inside coroutineScope, one failing dispatch cancels the others and rethrows
        // the error.
        coroutineScope {
            val sourceIds = relation.sourceList.orEmpty().distinct()
            val deferredDispatches = sourceIds.map { sourceId ->
                async {
                    dispatch(
                        TargetSetpointLinkageCommand(
                            targetId = relation.target,
                            sourceId = sourceId,
                            bindState = bindState,
                            targetSetpoint = targetSetpoint
                        )
                    )
                }
            }
            deferredDispatches.awaitAll()
        }
    }

    private suspend fun dispatch(command: TargetSetpointLinkageCommand) {
        // Without a Zigbee service the command is silently dropped.
        ServiceManager.zigbeeService?.updateThermostatTargetSetpointLinkage(
            sourceId = command.sourceId,
            targetId = command.targetId,
            bindState = command.bindState,
            targetSetpoint = command.targetSetpoint
        )
    }

    /**
     * The key combines use.value, an underscore and the target id. It ignores the sources, so
     * relations that differ only in sources replace each other.
     */
    private fun relationKey(relation: BindingRelation): String = "${use.value}_${relation.target}"
    private fun key(command: TargetSetpointLinkageCommand): String = commandKey(command.targetId, command.sourceId)
    private fun commandKey(targetId: String, sourceId: String): String = "$targetId|$sourceId"
}
