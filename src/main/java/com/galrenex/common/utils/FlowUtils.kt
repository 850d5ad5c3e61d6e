/*
 * Flow operators: pairwise pairs each value with the one before it (null for the first), and
 * emitAfterInitWhenChanged uses those pairs to pass on only changed values once initialized.
 */
package com.galrenex.common.utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

fun <T> Flow<T>.pairwise(): Flow<Pair<T?, T>> {
    val source = this
    return flow {
        var previous: T? = null
        source.collect {
            emit(previous to it)
            previous = it
        }
    }
}

fun <T> Flow<T>.emitAfterInitWhenChanged(
    isInitialized: () -> Boolean,
    areEqual: (prev: T, curr: T) -> Boolean = { prev, curr -> prev == curr },
): Flow<T> {
    val pairwiseFlow = this@emitAfterInitWhenChanged.pairwise()
    val filteredPairwiseFlow = pairwiseFlow.filter {
        val prev = it.first
        val curr = it.second
        // The first value is always dropped; with isInitialized true, 1, 1, 2 emits only 2.
        prev != null && isInitialized() && !areEqual(prev, curr)
    }
    return filteredPairwiseFlow.map { it.second }
}
