package com.galrenex.common.utils

import android.content.res.Resources
import android.util.DisplayMetrics

/**
 * UI 转换工具类
 */
object UICoverUtils {

    /**
     * These are the system resources' metrics, not those of an app context, and they are read once
     * and cached.
     */
    private val displayMetrics: DisplayMetrics by lazy {
        Resources.getSystem().displayMetrics
    }

    fun dpToPx(dp: Float): Float = dp * displayMetrics.density

    fun dpToIntPx(dp: Float): Int = (dp * displayMetrics.density).toInt()

    fun pxToDp(px: Float): Float = px / displayMetrics.density

    fun spToPx(sp: Float): Float = sp * displayMetrics.scaledDensity

    fun pxToSp(px: Float): Float = px / displayMetrics.scaledDensity

    fun Float.dpToPxExt(): Float = dpToPx(this)

    fun Float.pxToDpExt(): Float = pxToDp(this)

    fun Float.spToPxExt(): Float = spToPx(this)

    fun Float.pxToSpExt(): Float = pxToSp(this)

    /**
     * The Int variants truncate. For example, 3 dp at density 1.5 is 4.5 px and becomes 4.
     */
    fun Int.dpToPxExt(): Int = dpToPx(this.toFloat()).toInt()

    fun Int.pxToDpExt(): Int = pxToDp(this.toFloat()).toInt()

    fun Int.spToPxExt(): Int = spToPx(this.toFloat()).toInt()

    fun Int.pxToSpExt(): Int = pxToSp(this.toFloat()).toInt()
}
