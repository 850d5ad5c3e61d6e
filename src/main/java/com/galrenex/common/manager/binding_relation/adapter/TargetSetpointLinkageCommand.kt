/*
 * Pairs target and source IDs with a bind state and optional setpoint.
 */
package com.galrenex.common.manager.binding_relation.adapter

internal data class TargetSetpointLinkageCommand(
    val targetId: String,
    val sourceId: String,
    val bindState: Int,
    val targetSetpoint: Float?,
)
