/*
 * Allocates an all-null array with one slot for each given flow.
 */
package com.galrenex.thermostatsystem.manager

import kotlinx.coroutines.flow.Flow

private fun <T> combinedValuesArray(flows: Array<out Flow<*>>): Array<T?> {
    @Suppress("UNCHECKED_CAST")
    return arrayOfNulls<Any?>(flows.size) as Array<T?>
}
