package com.galrenex.nspanelpro.utils

import android.content.res.Resources
import android.util.DisplayMetrics

object UICoverUtils {
    /**
     * System resources reflect the device display, not a per-Activity configuration. The metrics
     * are read once and cached, so later density or font-scale changes are not seen.
     */
    private val displayMetrics: DisplayMetrics by lazy {
        // Example: with density 2.0, dpToPx(16f) is 32f and pxToDp(32f) is 16f.
        Resources.getSystem().displayMetrics
    }

    /**
     * dp 转 px
     * @param dp 输入的密度无关像素值
     * @return 转换后的像素值（浮点数，保留小数部分以提高精度）
     */
    fun dpToPx(dp: Float): Float = dp * displayMetrics.density

    /**
     * dp 转 px（返回整数，截断小数部分）
     * @param dp 输入的密度无关像素值
     * @return 转换后的像素值（整数）
     */
    fun dpToIntPx(dp: Float): Int = (dp * displayMetrics.density).toInt()

    /**
     * px 转 dp
     * @param px 输入的像素值
     * @return 转换后的密度无关像素值
     */
    fun pxToDp(px: Float): Float = px / displayMetrics.density

    /**
     * sp 转 px（文字大小专用）
     * @param sp 输入的缩放无关像素值
     * @return 转换后的像素值
     */
    fun spToPx(sp: Float): Float = sp * displayMetrics.scaledDensity

    /**
     * px 转 sp（文字大小专用）
     * @param px 输入的像素值
     * @return 转换后的缩放无关像素值
     */
    fun pxToSp(px: Float): Float = px / displayMetrics.scaledDensity

    // -------------------- Kotlin 扩展函数（更简洁的调用方式） --------------------
    /**
     * 扩展：dp 转 px（浮点数）
     */
    fun dpToPxExt(dp: Float): Float = dpToPx(dp)

    /**
     * 扩展：px 转 dp（浮点数）
     */
    fun pxToDpExt(px: Float): Float = pxToDp(px)

    /**
     * 扩展：sp 转 px（浮点数）
     */
    fun spToPxExt(sp: Float): Float = spToPx(sp)

    /**
     * 扩展：px 转 sp（浮点数）
     */
    fun pxToSpExt(px: Float): Float = pxToSp(px)

    /**
     * 扩展：dp 转 px（整数）
     */
    fun dpToPxExt(dp: Int): Int = dpToPx(dp.toFloat()).toInt()

    /**
     * 扩展：px 转 dp（整数）
     */
    fun pxToDpExt(px: Int): Int = pxToDp(px.toFloat()).toInt()

    /**
     * 扩展：sp 转 px（整数）
     */
    fun spToPxExt(sp: Int): Int = spToPx(sp.toFloat()).toInt()

    /**
     * 扩展：px 转 sp（整数）
     */
    fun pxToSpExt(px: Int): Int = pxToSp(px.toFloat()).toInt()
}
