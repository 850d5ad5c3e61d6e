/*
 * Forwards a linkedStateReported report to the shared report handler, tagged with the thermostat
 * remote-source use.
 */
package com.galrenex.common.manager.binding_relation.adapter

import com.galrenex.common.manager.binding_relation.BindingRelationUse
import com.galrenex.common.manager.binding_relation.LinkedCapabilityStateReport
import com.galrenex.common.manager.binding_relation.LinkedCapabilityStateReportHandler

/**
 * 处理 linkedStateReported 状态上报通知
 */
private suspend fun handleLinkedStateReported(report: LinkedCapabilityStateReport) {
    // The three function references are passed as callbacks, and the handler decides which of them
    // runs for a given report.
    LinkedCapabilityStateReportHandler.handle(
        BindingRelationUse.ThermostatRemoteSource,
        report,
        ::restoreBoundLinkage,
        ::clearUnboundLinkage,
        ::syncLinkedHumiture
    )
}
