/*
 * Applies a temperature value to the picker.
 */
package com.galrenex.nspanelpro.ui.details.matter

import android.util.Log

internal class CctValueUpdate(private val activity: MatterLightActivity) {
    suspend fun update(it: Any?) {
        if (it != null) {
            Log.d("MatterLightActivity", "observeCCTStatus: $it ")
            if (it is Number) {
                // Non-numbers are only logged; fractions truncate, e.g. 4000.7 gives 4000.
                activity.cctPicker.setTemperature(it.toInt())
            }
        }
    }
}
