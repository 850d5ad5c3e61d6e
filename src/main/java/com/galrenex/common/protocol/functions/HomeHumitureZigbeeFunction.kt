/*
 * Declares a per-thing flow of humiture readings, which may be null.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.model.Humiture

import kotlinx.coroutines.flow.Flow

interface HomeHumitureZigbeeFunction {

    fun getHumitureFlow(thingID: String): Flow<Humiture?>

}
