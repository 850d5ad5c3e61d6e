package com.galrenex.common.protocol.uiids

/**
 * Pairs individual hue and saturation values, or gives null if either is missing
 */
class IndividualRgbPairFunction {
    
    /**
     * Returns null if either argument is null; zero counts as present.
     */
    suspend operator fun invoke(hue: Int?, sat: Int?): Pair<Int, Int>? {
        return if (hue != null && sat != null) {
            hue to sat
        } else {
            null
        }
    }
}
