/*
 * Converts sp and dp to pixels using the context's display metrics. dpToPx truncates toward zero,
 * so 1.5 dp at density 1.0 becomes 1 px.
 */
package com.galrenex.nspanelpro.utils

import android.content.Context
import android.util.TypedValue

object DensityUtils {

    fun spToPx(context: Context, sp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics
        )
    }

    fun dpToPx(context: Context, dp: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics
        ).toInt()
    }
}
