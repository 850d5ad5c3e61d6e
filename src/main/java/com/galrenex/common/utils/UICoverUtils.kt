/*
 * Converts between dp, sp and pixels using the system Resources display metrics, which are read
 * once on first use. The Int overloads convert through Float and truncate toward zero.
 */
package com.galrenex.common.utils

import android.content.res.Resources
import android.util.DisplayMetrics

/**
 * UI 转换工具类
 */
object UICoverUtils {

    private val displayMetrics: DisplayMetrics by lazy {
        Resources.getSystem().displayMetrics
    }

    fun dpToPx(dp: Float): Float = dp * displayMetrics.density

    fun dpToIntPx(dp: Float): Int = (dp * displayMetrics.density).toInt()

    fun pxToDp(px: Float): Float = px / displayMetrics.density

    /**
     * scaledDensity includes the user's font scale, so sp results differ from dp results when that
     * scale is not 1.
     */
    fun spToPx(sp: Float): Float = sp * displayMetrics.scaledDensity

    fun pxToSp(px: Float): Float = px / displayMetrics.scaledDensity

    fun dpToPxExt(dp: Float): Float = dpToPx(dp)

    fun pxToDpExt(px: Float): Float = pxToDp(px)

    fun spToPxExt(sp: Float): Float = spToPx(sp)

    fun pxToSpExt(px: Float): Float = pxToSp(px)

    /**
     * For example, with density 2.75, 3 dp gives 8.25 and returns 8.
     */
    fun dpToPxExt(dp: Int): Int = dpToPx(dp.toFloat()).toInt()

    fun pxToDpExt(px: Int): Int = pxToDp(px.toFloat()).toInt()

    fun spToPxExt(sp: Int): Int = spToPx(sp.toFloat()).toInt()

    fun pxToSpExt(px: Int): Int = pxToSp(px.toFloat()).toInt()
}
