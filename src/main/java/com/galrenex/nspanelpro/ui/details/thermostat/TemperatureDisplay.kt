/*
 * Formats a raw temperature reading for the fragment's origin temperature label.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

import android.util.Log
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import java.util.Locale

internal fun showTemperature(fragment: TRVFragment, value: Any?, protocol: BaseProtocol) {
    Log.d("TRVFragment", "observeTemperature > temperature: " + value)
    // Numbers are divided by the protocol's threshold, so the protocol must be a
    // SensorTemperatureFunction; 215 over 10 gives "21.5". Null or non-numbers show "--".
    val text = if (value is Number) {
        // Locale.US keeps a dot as the decimal separator.
        String.format(
            Locale.US,
            "%.1f",
            value.toFloat() /
                (protocol as SensorTemperatureFunction).currentTemperatureThreshold,
        )
    } else {
        "--"
    }
    fragment.originTempText.text = "${text}℃"
}
