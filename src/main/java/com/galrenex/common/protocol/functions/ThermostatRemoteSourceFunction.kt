/*
 * Reads the humiture data that a device supplies as a remote source.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.model.SourceHumitureData

interface ThermostatRemoteSourceFunction {
    fun getSourceHumitureData(thingID: String): SourceHumitureData
}
