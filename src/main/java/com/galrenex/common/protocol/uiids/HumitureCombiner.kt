/*
 * Combines temperature and humidity strings into a Humiture, adjusting each value via the
 * protocol.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.model.Humiture

internal class HumitureCombiner(private val protocol: UIID266Protocol) {
    /**
     * Each text starts with U+200E, the left-to-right mark, followed by the adjusted value and its
     * unit suffix.
     */
    suspend operator fun invoke(tempValue: String, tempValueF: String, humiValue: String) = Humiture(
        "\u200e${protocol.adjustedValue(tempValue)}℃",
        "\u200e${protocol.adjustedValue(tempValueF)}℉",
        "\u200e${protocol.adjustedValue(humiValue)}%RH"
    )
}
