package com.galrenex.common.protocol.uiids

import kotlin.math.roundToInt

/** 升与英制加仑之间的换算，结果保留两位小数后取整 */
const val L_TO_IMPERIAL_GAL_RATE = 0.21996924f
/**
 * For example, 10 L gives 2.1996924, which becomes 2.2 and then 2.
 */
fun convertLToImperialGallons(l: Number) = roundTo(l.toFloat() * L_TO_IMPERIAL_GAL_RATE, 2).roundToInt()
fun convertImperialGallonsToL(imGallons: Number) = roundTo(imGallons.toFloat() / L_TO_IMPERIAL_GAL_RATE, 2).roundToInt()
