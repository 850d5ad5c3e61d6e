/*
 * Matches a device's bind-state report to a locally known remote-source relation and fills the
 * report's missing target and source ids from that relation. It then acts on the report.
 * onStateReported runs first with the enriched report, whatever it contains. After that, the
 * bindState value picks onRebind, onUnbind or an error log, or no action.
 */
package com.galrenex.common.manager.binding_relation

import com.galrenex.common.log.Logger

/**
 * 联动绑定事件处理器
 */
object LinkedCapabilityStateReportHandler {
    private const val TAG = "LinkedCapabilityStateReport"
    /**
     * These are states in which the device still considers itself bound, so reporting one when no
     * local relation matches leads to onUnbind.
     */
    private val BOUND_REPORT_STATES = setOf(
        BindStatus.Bound.value,
        BindStatus.LoseBound.value,
        BindStatus.Reconnect.value
    )
    /**
     * Unbound is added because it has its own branch; any bindState outside this set is logged as
     * unknown.
     */
    private val ALL_BIND_STATES = BOUND_REPORT_STATES + BindStatus.Unbound.value

    /**
     * 处理设备上报的绑定状态 DP。匹配绑定关系、补齐缺失标识，再按状态执行回调。
     */
    suspend fun handle(
        use: BindingRelationUse,
        report: LinkedCapabilityStateReport,
        onRebind: suspend (BindingRelation, LinkedCapabilityStateReport) -> Unit,
        onUnbind: suspend (LinkedCapabilityStateReport) -> Unit,
        onStateReported: suspend (BindingRelation?, LinkedCapabilityStateReport) -> Unit = { _, _ -> }
    ) {
        // A null id in the report matches any candidate, so a report with both ids null takes the
        // first relation of this use.
        val relation = BindingRelationManager.getRemoteSourceRelations(use)
            .firstOrNull { candidate ->
                val targetMatches = report.targetId == null ||
                        candidate.target == report.targetId
                val sourceMatches = report.sourceId == null ||
                        candidate.sourceSlots().contains(report.sourceId)
                targetMatches && sourceMatches
            }

        // A missing or non-numeric sensorId becomes null, which skips the slot lookup below.
        val sensorId = (report.state["sensorId"] as? Number)?.toInt()
        val report1 = report.copy(
            targetId = report.targetId ?: relation?.target,
            sourceId = report.sourceId
                ?: relation?.let {
                    if (sensorId != null) {
                        BindingRelationManager.getRelationSourceIdBySlotId(it, sensorId)
                            ?: it.sourceSlots().singleOrNull()
                    } else {
                        it.sourceSlots().singleOrNull()
                    }
                }
        )

        // 通知状态变化
        onStateReported(relation, report1)

        // A report without a numeric bindState ends here, after onStateReported has already run.
        val bindState = (report.state["bindState"] as? Number)
            ?.toInt()
            ?: return
        // Unbound without a relation, and bound states with a relation, match no branch and do
        // nothing.
        when {
            // 解绑了尝试重新绑定
            bindState == BindStatus.Unbound.value && relation != null -> {
                onRebind(relation, report1)
            }
            // 已绑定、断连或重连，但本地没有对应的绑定关系
            bindState in BOUND_REPORT_STATES && relation == null -> {
                // Since relation is null here, targetId can only come from the original report.
                if (report1.targetId != null) {
                    onUnbind(report1)
                } else {
                    Logger.e(
                        TAG,
                        "无法定位待解绑设备: capability=${report.capability}, source=${report.sourceId}, state=${report.state}"
                    )
                }
            }
            // 未知的绑定状态只记录日志
            bindState !in ALL_BIND_STATES -> {
                Logger.e(
                    TAG,
                    "忽略未知联动绑定状态: capability=${report.capability}, target=${report1.targetId}, source=${report1.sourceId}, bindState=$bindState"
                )
            }
        }
    }
}
