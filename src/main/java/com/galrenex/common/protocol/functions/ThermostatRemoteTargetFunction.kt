/*
 * Turns source humiture data into update parameters, or null when an implementation returns none.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.model.SourceHumitureData

interface ThermostatRemoteTargetFunction {
    fun getSourceHumitureUpdatedParams(sourceHumitureData: SourceHumitureData): Map<String, Any?>?
}
