/*
 * Keeps one coroutine per relation target, use and source that watches that source's online flow
 * and dispatches Reconnect or LoseBound for the relation as it currently stands. Jobs live in a
 * concurrent map under string keys. reconcile diffs old and new relation lists to start and stop
 * them, and each job removes its own entry when it completes.
 */
package com.galrenex.common.manager.binding_relation.adapter

import com.galrenex.common.manager.binding_relation.BindStatus
import com.galrenex.common.manager.binding_relation.BindingRelation
import com.galrenex.common.manager.binding_relation.sourceSlots
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop

internal class RemoteSourceOnlineStatusListenerRegistry(
    private val scope: CoroutineScope,
    private val observeOnline: (String) -> Flow<Boolean>,
    private val currentRelation: (String) -> BindingRelation?,
    private val isSupported: (BindingRelation) -> Boolean,
    private val dispatch: (BindingRelation, String, Int) -> Unit,
) {
    /**
     * A key maps only to the job currently registered for it. Entries leave through stop or
     * through the job's own completion handler.
     */
    private val jobs = ConcurrentHashMap<String, Job>()

    suspend fun reconcile(
        oldRelations: List<BindingRelation>,
        newRelations: List<BindingRelation>,
    ) {
        val oldRegistrations = sourceRelations(oldRelations)
        val newRegistrations = sourceRelations(newRelations)
        // Only keys in the old list but not the new one are stopped, so pairs present in both keep
        // their running listener.
        stop(oldRegistrations.keys - newRegistrations.keys)
        newRegistrations.keys.filterNot(oldRegistrations::containsKey).forEach { key ->
            val (relation, sourceId) = newRegistrations.getValue(key)
            start(relation, sourceId)
        }
    }

    suspend fun stop(relation: BindingRelation, sourceId: String? = null) {
        // Without a source ID, every listener for this target and use is stopped by prefix match.
        val keys = if (sourceId == null) {
            val prefix = onlineJobPrefix(relation)
            jobs.keys.filter { it.startsWith(prefix) }
        } else {
            listOf(onlineJobKey(relation, sourceId))
        }
        stop(keys)
    }

    fun activeKeys(): Set<String> = jobs.keys.toSet()

    private suspend fun stop(keys: Collection<String>) {
        // Keys with no job give null and are skipped, and joinAll suspends until every cancelled
        // job has finished.
        keys.mapNotNull { jobs.remove(it) }.onEach { it.cancel() }.joinAll()
    }

    /**
     * toMap keeps the last pair when two relations produce the same key.
     */
    private fun sourceRelations(relations: List<BindingRelation>): Map<String, Pair<BindingRelation, String>> =
        relations.flatMap { relation ->
            relation.sourceSlots().map { sourceId ->
                onlineJobKey(relation, sourceId) to (relation to sourceId)
            }
        }.toMap()

    private fun start(relation: BindingRelation, sourceId: String) {
        val key = onlineJobKey(relation, sourceId)
        // The lazy start keeps the collector from running before the job is registered in the map
        // below.
        val job = scope.launch(start = CoroutineStart.LAZY) {
            // Skip the current state; only react to later online/offline changes.
            observeOnline(sourceId).drop(1).collectLatest { online ->
                val latestRelation = currentRelation(relation.target) ?: return@collectLatest
                if (!latestRelation.sourceSlots().contains(sourceId) || !isSupported(latestRelation)) {
                    return@collectLatest
                }
                dispatch(
                    latestRelation,
                    sourceId,
                    if (online) BindStatus.Reconnect.value else BindStatus.LoseBound.value,
                )
            }
        }
        // The two-argument remove deletes the entry only while it still holds this job, so a newer
        // job under the same key survives.
        job.invokeOnCompletion { jobs.remove(key, job) }
        // If a listener already holds the key, this new job is cancelled unstarted and the
        // existing one keeps running.
        if (jobs.putIfAbsent(key, job) == null) {
            job.start()
        } else {
            job.cancel()
        }
    }

    private fun onlineJobPrefix(relation: BindingRelation) =
        "online_target_${relation.target}_use_${relation.use}_source_"

    /**
     * For example target "t", use "u" and source "s" give "online_target_t_use_u_source_s".
     */
    private fun onlineJobKey(relation: BindingRelation, sourceId: String) =
        "${onlineJobPrefix(relation)}$sourceId"
}
