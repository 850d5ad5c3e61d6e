/*
 * Builds condition flows from a trigger source's device parameters and runs that source's actions
 * whenever all of them hold at once. With no flows, it logs a warning and returns without
 * collecting.
 */
package com.galrenex.localscene.models

import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.log.Logger
import com.galrenex.localscene.models.trigger_executors.SelfSceneConditionFlowBuilder
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

suspend fun LocalSceneExecutor.collectDeviceSelfConditions(triggerSource: TriggerSource) {
    val flows = SelfSceneConditionFlowBuilder.buildConditionFlows(triggerSource.deviceParams)
    if (flows.isEmpty()) {
        Logger.w("LocalSceneExecutor", "没有可用的条件流，不处理")
        return
    }
    // Merge every condition flow; only the newest combined result is handled
    val combinedFlow = combine(flows) { conditions -> conditions.all { it } }
    // A newer combined value cancels any acceptActions call still running for an older one, and
    // false values run nothing.
    combinedFlow.collectLatest { matched ->
        if (matched) {
            acceptActions(triggerSource)
        }
    }
}
