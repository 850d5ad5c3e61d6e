/*
 * Records one local scene run: its trigger, per-operation results, time and optional payload.
 */
package com.galrenex.common.model

import com.galrenex.common.db.entity.TriggerSource

data class LocalSceneLog(
    val relatedId: String,
    val trigger: TriggerSource,
    val triggerType: String,
    val operationExecuteResults:List<OperationExecuteResult>,
    val time: Long,
    val payload:Map<String,Any>? = null
)
