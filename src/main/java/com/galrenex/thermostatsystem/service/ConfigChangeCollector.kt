/*
 * Handles each config-change signal for one listen lease by diffing the lease's stored config
 * snapshot against the current one, reporting the in-scope changes, and then either ending the
 * lease or advancing its snapshot. Signals for stale leases are skipped by generation checks.
 * Lease state is changed only under the manager's mutex, after the generation is checked again.
 */
package com.galrenex.thermostatsystem.service

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.withLock

internal class ConfigChangeCollector(
    private val manager: ThermostatAppProtocolManager,
    private val lease: ThermostatAppProtocolManager.ListenLease,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        val generation = lease.generation
        // The emitted value carries nothing, so a lease whose generation is no longer current
        // drops the signal before any snapshot is read.
        if (!manager.isCurrent(generation)) return

        val target = lease.request.target
        val current = manager.service.getConfigSnapshot(target.systemId)
        val changes = manager.diffConfig(lease.configSnapshot, current)
        val relevant = changes.filter { manager.changeInScope(target, it) }
        // This is the first in-scope change that deletes the listened target; if there is one, the
        // lease is ended after the reports are sent.
        val closing = relevant.firstOrNull { manager.deletesTarget(target, it) }
        // Room deletions are also reported for system-scoped status listens, whether or not their
        // resource was requested.
        val syntheticRoomClosing = relevant.filter {
            ThermostatAppProtocolManager.ListenResource.STATUS in lease.request.resources &&
                target.scope == ThermostatAppProtocolManager.ListenScope.SYSTEM &&
                it.objectType == "room" && it.change == "delete"
        }
        // distinct() stops a change that matched more than one of these rules from being reported
        // twice.
        val outbound = (
            relevant.filter { manager.resourceFor(it) in lease.request.resources } +
                listOfNotNull(closing)
            ).let { it + syntheticRoomClosing }.distinct()
        outbound.forEach { change ->
            val report = buildMap {
                put("object", change.objectType)
                put("change", change.change)
                put("systemId", change.systemId)
                if (change.roomId != null) put("roomId", change.roomId)
                if (change.objectId != null) put("objectId", change.objectId)
            }
            val currentGeneration = lease.generation
            manager.reportForLease(currentGeneration, mapOf("thermostatConfigChanged" to report))
        }
        if (closing != null) {
            manager.mutex.withLock {
                if (manager.lease?.generation == lease.generation) manager.endLeaseLocked()
            }
            return
        }
        manager.mutex.withLock {
            if (manager.lease?.generation == lease.generation) {
                // The snapshot advances only on the live lease, so the next diff starts from what
                // was just reported.
                lease.configSnapshot = current
                if (ThermostatAppProtocolManager.ListenResource.STATUS in
                    lease.request.resources &&
                    relevant.any { manager.affectsRuntimeCollectors(it) }
                ) {
                    // The old runtime collectors are cancelled and cleared before new ones are
                    // installed, so no collector runs twice for this lease.
                    lease.collectorJobs.forEach { it.cancel() }
                    lease.collectorJobs.clear()
                    manager.installRuntimeCollectors(lease)
                }
            }
        }
    }

}
