/*
 * Gives a thing's relay separation flow and whether separation is enabled for one outlet.
 */
package com.galrenex.common.protocol.functions

import kotlinx.coroutines.flow.Flow

interface SeparationsFunction {
    fun getRelaySeparationFlow(thingID: String): Flow<Any?>

    fun isRelaySeparationEnabledForDevice(thingID: String, outlet: Int): Boolean
}
