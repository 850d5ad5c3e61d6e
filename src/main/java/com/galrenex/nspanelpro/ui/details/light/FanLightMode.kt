/*
 * Bundles a mode type with its normal, selected and offline icons and text.
 */
package com.galrenex.nspanelpro.ui.details.light

data class FanLightMode(
    val type: Int,
    val iconRes: Int,
    val selectedIconRes: Int,
    val textRes: Int,
    val offlineIconRes: Int
)
