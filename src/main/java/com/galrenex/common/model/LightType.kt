package com.galrenex.common.model

/**
 * The ids 0 to 4 are fixed per type, so reordering constants leaves them unchanged.
 */
enum class LightType(val id:Int) {
    CCT(0), // 调色温灯
    RGB(1),// 彩灯
    W(2),// 调亮度灯
    LightMode(3), // 灯效灯
    LightTempType(4);// 色温灯
}
