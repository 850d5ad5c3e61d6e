/*
 * Keeps jobMap in step with the thermostat remote-source relation list. Each change is diffed
 * against the previous list, listener jobs are cancelled or launched per jobKey, and then the
 * online-status listeners are reconciled.
 */
package com.galrenex.common.manager.binding_relation.adapter

import android.content.Context

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.binding_relation.BindingRelationManager
import com.galrenex.common.manager.binding_relation.BindingRelationUse
import com.galrenex.common.utils.pairwise

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

private suspend fun ThermostatRemoteSourceLinkageAdapter.observeRemoteSourceRelations(
    context: Context,
) = coroutineScope {
    // coroutineScope makes the launched listeners child coroutines, so this call suspends for as
    // long as they run.
    BindingRelationManager
        .getRemoteSourceRelationsFlow(BindingRelationUse.ThermostatRemoteSource)
        .distinctUntilChanged()
        .pairwise()
        .collect { (previous, current) ->
            val previousList = previous.orEmpty()
            // Both lines are list differences. For example, previous [A, B] and current [B, C]
            // give added [C] and removed [A].
            val added = current - previousList.toSet()
            val removed = previousList - current.toSet()

            removed.forEach { rel ->
                val key = jobKey(rel)
                jobMap.remove(key)?.cancel()
                Logger.i("ThermostatRemoteSourceLinkageAdapter", "取消远程温度源 $key 监听成功")
            }

            added.forEach { rel ->
                val key = jobKey(rel)
                // Keys already present in jobMap are skipped, so a duplicate relation never starts
                // a second listener.
                if (!jobMap.containsKey(key)) {
                    launch {
                        startSourceHumitureDataListener(context, rel)
                    }.also { jobMap[key] = it }
                    Logger.i("ThermostatRemoteSourceLinkageAdapter", "启动远程温度源 $key 监听成功")
                }
            }

            // 对线上状态监听做对齐：previous(旧) ↔ current(新)
            onlineStatusListeners.reconcile(
                previousList,
                current,
            )
        }
}
