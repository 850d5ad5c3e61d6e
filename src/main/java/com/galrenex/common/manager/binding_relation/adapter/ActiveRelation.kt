/*
 * Pairs a binding relation with the coroutine Job kept alongside it.
 */
package com.galrenex.common.manager.binding_relation.adapter

import com.galrenex.common.manager.binding_relation.BindingRelation
import kotlinx.coroutines.Job

internal data class ActiveRelation(
    val relation: BindingRelation,
    val job: Job
)
