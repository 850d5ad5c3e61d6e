/*
 * Pairs a selected item with its index in the source list.
 */
package com.galrenex.nspanelpro.utils

data class ClosestSlotResult<T>(
    val index: Int,
    val item: T
)
