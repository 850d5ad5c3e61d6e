/*
 * Applies an r/g/b map to the colour picker.
 */
package com.galrenex.nspanelpro.ui.details.matter

import android.util.Log
import com.galrenex.common.model.RGBColor

internal class RgbValueUpdate(private val activity: MatterLightActivity) {
    suspend fun update(value: Map<*, *>?) {
        val color = activity.colorPicker.getColor()
        Log.d("MatterLightActivity", "observeRGBStatus: $value $color ")

        val r = value?.get("r")
        val g = value?.get("g")
        val b = value?.get("b")
        // A null map or any missing or non-numeric channel leaves the picker as it is.
        if (r is Number && g is Number && b is Number) {
            val newColor = RGBColor(r.toInt(), g.toInt(), b.toInt())
            // Equal colours are not set again, e.g. {r=255,g=0,b=0} arriving twice sets the picker
            // once.
            if (activity.colorPicker.getColor() != newColor) {
                activity.colorPicker.setColor(newColor)
            }
        }
    }
}
