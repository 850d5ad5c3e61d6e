/*
 * Passes a colour-mode value to the activity as text.
 */
package com.galrenex.nspanelpro.ui.details.matter

import android.util.Log

internal class LightModeValueUpdate(private val activity: MatterLightActivity) {
    suspend fun update(it: Any?) {
        Log.d("MatterLightActivity", "observeLightModeStatus: $it ")
        // Null is logged only; other values pass via toString().
        if (it != null) {
            activity.changeLightType(it.toString())
        }
    }
}
