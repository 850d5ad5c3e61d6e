/*
 * Shows as much of the assigned text as fits in the view's current height, ending in an ellipsis
 * when it overflows. setText keeps the full text and passes the trimmed version to the base class.
 * onSizeChanged replays the kept text, because trimming needs real width and height. A
 * StaticLayout is built at the view's width to find where the visible lines end.
 */
package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.text.StaticLayout
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

class MultilineEllipsizeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "MultilineEllipsizeTextView"
    }

    /**
     * Holds the untrimmed text so a later size change can trim it again from scratch.
     */
    private lateinit var originalText: CharSequence

    override fun setText(text: CharSequence?, type: TextView.BufferType) {
        originalText = text ?: ""
        val displayText = getEllipsizedText(originalText)
        Log.d(TAG, "显示文本: $displayText")
        super.setText(displayText, type)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Before the first layout, width and height are 0 and getEllipsizedText returns an empty
        // string, so the text becomes visible only through this replay.
        setText(originalText, TextView.BufferType.NORMAL)
    }

    private fun getEllipsizedText(text: CharSequence): CharSequence {
        if (width <= 0 || height <= 0) return ""

        val staticLayout = StaticLayout.Builder.obtain(
            text, 0, text.length, paint, width
        ).build()

        val lineHeight = staticLayout.getLineBottom(0) - staticLayout.getLineTop(0)
        Log.d(TAG, "总高度=$height 行高=$lineHeight")

        if (lineHeight <= 0) return ""

        // Integer division keeps only whole lines; for example, height 100 with line height 30
        // gives 3.
        val maxLines = height / lineHeight
        Log.d(TAG, "总行数=${staticLayout.lineCount} 可显示最大行数=$maxLines")

        if (staticLayout.lineCount <= maxLines) {
            return text
        }

        // Text up to the first line that does not fit is kept as is. The rest is shortened to one
        // view-width of text with a trailing ellipsis and then appended.
        val cutOffIndex = staticLayout.getLineStart(maxLines)
        val mainPart = text.subSequence(0, cutOffIndex)
        val lastPart = TextUtils.ellipsize(
            text.subSequence(cutOffIndex, text.length),
            paint,
            width.toFloat(),
            TextUtils.TruncateAt.END
        )

        val result = mainPart.toString() + lastPart.toString()
        Log.d(TAG, "最终显示文本: $result")
        return result
    }
}
