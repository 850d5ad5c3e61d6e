/*
 * Converts each hue/saturation pair to RGB via ColorUtils.hsvToRgb and emits it downstream as a
 * map keyed "r", "g", "b", after recording the pair on the shared protocol.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.model.RGBColor
import com.galrenex.common.utils.ColorUtils
import kotlinx.coroutines.flow.FlowCollector

class RgbColorMapCollector(
    private val collector: FlowCollector<Map<String, Int>>,
    private val protocol: UIID7009Protocol
) : FlowCollector<Pair<Int, Int>> {
    
    override suspend fun emit(value: Pair<Int, Int>) {
        val (hue, sat) = value
        // Set before emitting, so these values persist even if the downstream emit throws.
        protocol.latestHue = hue
        protocol.latestSaturation = sat
        
        val rgb: RGBColor = ColorUtils.hsvToRgb(hue, sat)
        val map = mapOf(
            "r" to rgb.r,
            "g" to rgb.g,
            "b" to rgb.b
        )
        collector.emit(map)
    }
}
