/*
 * Settings for a popup window: width in dp, elevation, touch and dismiss behaviour, background,
 * animation.
 */
package com.galrenex.nspanelpro.ui.layout

class PopupWindowConfig(
    val widthDp: Int = 326,
    val elevation: Float = 10f,
    val outsideTouchable: Boolean = true,
    val dismissOnItemClick: Boolean = true, // 控制item点击后是否自动关闭popup
    val backgroundDrawable: Int = android.R.color.transparent,
    val animationStyle: Int? = null
)
