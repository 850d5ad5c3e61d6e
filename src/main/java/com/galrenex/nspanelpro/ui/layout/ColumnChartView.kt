package com.galrenex.nspanelpro.ui.layout

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R

/**
 * Column chart: one bar per value, its x label under it. Touching a bar shows its value through
 * the tooltip formatter.
 */
class ColumnChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var bars: List<Float> = emptyList()
    private var xLabels: List<String> = emptyList()
    private var formatTooltip: (Float) -> String = { it.toString() }
    /**
     * Index of the touched bar, or null when no bar is touched. It is cleared whenever the bars
     * change.
     */
    private var selectedIndex: Int? = null

    /**
     * Defaults in pixels. XML attributes can override the bar width, spacing and corner radius;
     * setUIConfig can override any of these values.
     */
    private var barWidth = UICoverUtils.dpToPx(24f)
    private var barSpacing = UICoverUtils.dpToPx(16f)
    private var cornerRadius = UICoverUtils.dpToPx(6f)
    private var chartLeftMargin = UICoverUtils.dpToPx(16f)
    private var xLabelFontSize = UICoverUtils.spToPx(14f)
    private var xLabelBottom = UICoverUtils.dpToPx(8f)
    private var xLabelHeight = UICoverUtils.dpToPx(24f)

    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#268AFF") }
    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#F5CD52") }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#99FFFFFF") }
    private val tooltipPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val rect = RectF()

    init {
        context.obtainStyledAttributes(attrs, R.styleable.ColumnChartView, defStyleAttr, 0).run {
            try {
                barWidth = getDimension(R.styleable.ColumnChartView_CCBarWidth, barWidth)
                barSpacing = getDimension(R.styleable.ColumnChartView_CCBarSpacing, barSpacing)
                cornerRadius = getDimension(R.styleable.ColumnChartView_CCCornerRadius, cornerRadius)
            } finally {
                recycle()
            }
        }
    }

    fun setBars(values: List<Float>) {
        bars = values
        selectedIndex = null
        invalidate()
    }

    fun setXLabels(labels: List<String>) {
        xLabels = labels
        invalidate()
    }

    fun setFormatTooltip(formatter: (Float) -> String) {
        formatTooltip = formatter
        invalidate()
    }

    /** Takes every value the config holds; the others keep what they were. */
    fun setUIConfig(config: ColumnChartUIConfig) {
        config.barWidth?.let { barWidth = it }
        config.barSpacing?.let { barSpacing = it }
        config.cornerRadius?.let { cornerRadius = it }
        config.chartLeftMargin?.let { chartLeftMargin = it }
        config.xLabelFontSize?.let { xLabelFontSize = it }
        config.xLabelBottom?.let { xLabelBottom = it }
        config.xLabelHeight?.let { xLabelHeight = it }
        // These sizes change the layout as well as the drawing, so the view asks for both.
        requestLayout()
        invalidate()
    }

    /**
     * Centres all columns as one group. The count includes labels, so bars and labels line up even
     * when the two lists differ in length. Example: width 400, margin 16, 5 columns of 24 with
     * spacing 16 use 184, so start = 16 + (368 − 184) / 2 = 108 and column 2 begins at 188. When
     * the columns need more than the width, start is the margin and they run past the right edge.
     */
    private fun barLeft(index: Int): Float {
        val count = maxOf(bars.size, xLabels.size)
        val used = count * barWidth + (count - 1).coerceAtLeast(0) * barSpacing
        val start = chartLeftMargin + ((width - chartLeftMargin * 2f) - used).coerceAtLeast(0f) / 2f
        return start + index * (barWidth + barSpacing)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        textPaint.textSize = xLabelFontSize
        tooltipPaint.textSize = xLabelFontSize
        // Bars stand on a baseline above the label row and xLabelBottom. The top leaves two font
        // heights free for the tooltip.
        val bottom = height - paddingBottom - xLabelBottom - xLabelHeight
        val top = paddingTop + xLabelFontSize * 2f
        // The tallest bar fills the full height. An empty list or a maximum of 0 or below scales
        // by 1, which avoids dividing by zero. Negative values are drawn with no height.
        val max = bars.maxOrNull()?.takeIf { it > 0f } ?: 1f
        bars.forEachIndexed { i, value ->
            val left = barLeft(i)
            val barTop = bottom - (value.coerceAtLeast(0f) / max) * (bottom - top)
            rect.set(left, barTop, left + barWidth, bottom)
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, if (i == selectedIndex) selectedPaint else barPaint)
        }
        xLabels.forEachIndexed { i, label ->
            val x = barLeft(i) + barWidth / 2f - textPaint.measureText(label) / 2f
            canvas.drawText(label, x, height - paddingBottom - xLabelBottom, textPaint)
        }
        selectedIndex?.let { i ->
            val value = bars.getOrNull(i) ?: return@let
            val text = formatTooltip(value)
            val barTop = bottom - (value.coerceAtLeast(0f) / max) * (bottom - top)
            val w = tooltipPaint.measureText(text)
            // Centred over the bar, then kept inside the view so it is not cut off at either edge.
            val x = (barLeft(i) + barWidth / 2f - w / 2f).coerceIn(0f, (width - w).coerceAtLeast(0f))
            canvas.drawText(text, x, barTop - xLabelFontSize / 2f, tooltipPaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no bars, touches are not consumed and pass on to other views.
        if (bars.isEmpty()) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Each hit zone reaches half the spacing to each side, so a touch in a gap selects
                // the neighbouring bar. A touch outside every zone clears the selection.
                val index = bars.indices.firstOrNull { event.x >= barLeft(it) - barSpacing / 2f && event.x <= barLeft(it) + barWidth + barSpacing / 2f }
                if (index != selectedIndex) {
                    selectedIndex = index
                    invalidate()
                }
                return true
            }
            // Lifting or cancelling the touch keeps the selection, so the tooltip stays visible.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> return true
        }
        return super.onTouchEvent(event)
    }
}
