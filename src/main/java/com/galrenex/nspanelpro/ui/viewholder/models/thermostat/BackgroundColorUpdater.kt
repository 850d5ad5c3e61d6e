/*
 * Sets the thermostat holder's container background from a UI style string by picking one of two
 * color resources.
 */
package com.galrenex.nspanelpro.ui.viewholder.models.thermostat

import android.view.View

import androidx.core.content.ContextCompat

import com.veltaFen.R

class BackgroundColorUpdater(
    private val holder: ThermostatViewHolder
) {
    suspend fun invoke(backgroundUiStyle: String) {
        val nightModeRes = R.color.transparentColor
        val dayModeRes = R.color.defaultScreenBgColor
        // Only the exact strings "classic" and "classic1" get the default screen color; every
        // other style gets the transparent color.
        val colorRes = when (backgroundUiStyle) {
            "classic", "classic1" -> dayModeRes
            else -> nightModeRes
        }
        val backgroundColor = ContextCompat.getColor(holder.tcContext, colorRes)
        val container: View = holder.container
        container.setBackgroundColor(backgroundColor)
    }
}
