/*
 * Volume units selectable on the water-value screen, in option-key order.
 */
package com.galrenex.nspanelpro.ui.details.water_value

enum class VolumeUnit {
    L,
    GAL,
    IM_GAL
}
