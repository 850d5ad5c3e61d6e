/*
 * A single-line work-mode tip. setAutoMode picks the auto or manual mode string, formats it into
 * the tip resource and colors that word with HIGHLIGHT_TEXT_COLOR. setText and setTextAppearance
 * write straight to the same TextView, so a plain setText replaces the highlighted text.
 */
package com.galrenex.nspanelpro.ui.details.water_value.view

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.veltaFen.R

open class SmartWaterValueWorkMode @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "SmartWaterValueActivity"

        private val NORMAL_TEXT_COLOR = Color.parseColor("#FF000000")
        private val HIGHLIGHT_TEXT_COLOR = Color.parseColor("#3879ff")
    }
    private val workModeText: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.smart_water_value_work_mode, this, true)
        workModeText = findViewById(R.id.workModeText)
    }

    fun setAutoMode(isAutoMode: Boolean) {
        val mode = if (isAutoMode) context.getString(R.string.WATER_WORK_MODE_AUTO) else context.getString(R.string.WATER_WORK_MODE_MANUAL)
        val fullText = context.getString(R.string.WATER_WORK_MODE_TIPS, mode)

        // The span covers the first occurrence of mode, so the formatted tip must contain it. If
        // the tip formats to "Mode: Auto", start is 6 and end is 10; a missing word gives -1 here,
        // and setSpan throws.
        val startIndex = fullText.indexOf(mode)
        val endIndex = startIndex + mode.length
        val spannable = SpannableString(fullText)
        spannable.setSpan(
            ForegroundColorSpan(HIGHLIGHT_TEXT_COLOR),
            startIndex,
            endIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        workModeText.text = spannable

    }

    fun setTextAppearance(styleRes: Int) {
        workModeText.setTextAppearance(styleRes)
    }

    fun setText(text: String) {
        workModeText.text = text
    }

}
