/*
 * Turns a nullable temperature stream into value-and-timestamp pairs, logging each reading with
 * the room's temperature source device id before passing it on.
 */
package com.galrenex.thermostatsystem.datasource

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector

internal class CurrentTemperatureMappedCollector(
    private val collector: FlowCollector<Pair<Float?, Long>>,
    private val source: NonTrvRoomDataSource,
) : FlowCollector<Float?> {
    override suspend fun emit(value: Float?) {
        Log.d(source.TAG, "${source.room.temperatureSourceDeviceId} final temp: >> $value")
        // The timestamp is the wall-clock time at emission, so a null reading still carries a
        // time.
        collector.emit(value to System.currentTimeMillis())
    }
}
