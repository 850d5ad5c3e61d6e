/*
 * Pairs an Action with the integer result of executing it.
 */
package com.galrenex.common.model

import com.galrenex.common.db.entity.Action

data class OperationExecuteResult (
    val action: Action,
    val result : Int
)
