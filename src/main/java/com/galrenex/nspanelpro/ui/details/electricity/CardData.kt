package com.galrenex.nspanelpro.ui.details.electricity

/**
 * 卡片数据类
 * 存储UI卡片显示所需的数据
 */
data class CardData(
    val iconRes: Int? = null,
    val leftValue: ValueData,
    val centerValue: ValueData,
    val rightValue: ValueData
)
