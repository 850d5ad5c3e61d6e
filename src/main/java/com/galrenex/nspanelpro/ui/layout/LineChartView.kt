package com.galrenex.nspanelpro.ui.layout

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.galrenex.nspanelpro.utils.UICoverUtils
import kotlin.math.abs

/**
 * Line chart of one series over the x labels: a null value leaves a gap in the line. Only the
 * labels in the "show" list are written under the axis; the highest and lowest points carry their
 * value, and touching the chart shows the value of the nearest point.
 */
class LineChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * data and xLabels may differ in length; pointCount uses the longer one.
     */
    private var data: List<Float?> = emptyList()
    private var xLabels: List<String> = emptyList()
    /**
     * Labels are matched by text, so every x label with a listed text is drawn.
     */
    private var showXLabels: List<String> = emptyList()
    private var unit: String = ""
    private var lineColor: Int = Color.parseColor("#268AFF")
    private var uiConfig = LineChartUIConfig()
    private var minMaxValueFormatter: (Float) -> String = { formatValue(it) }
    private var tooltipFormatter: (Float?) -> String = { value -> value?.let { "${formatValue(it)}$unit" } ?: "--" }
    private var yAxisFormatter: (Float) -> String = { formatValue(it) }
    private var touchedIndex: Int? = null

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = UICoverUtils.dpToPx(2f)
    }
    private val pointPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val axisPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#99FFFFFF")
        strokeWidth = UICoverUtils.dpToPx(1f)
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#99FFFFFF") }
    private val tooltipPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val path = Path()

    fun setData(values: List<Float?>) {
        data = values
        // The old touched index may not exist in the new data, so the tooltip is cleared.
        touchedIndex = null
        invalidate()
    }

    fun setXLabels(labels: List<String>) {
        xLabels = labels
        invalidate()
    }

    fun setShowXLabels(labels: List<String>) {
        showXLabels = labels
        invalidate()
    }

    fun setUnit(unit: String) {
        this.unit = unit
        invalidate()
    }

    /** The line colour as "#RRGGBB". */
    fun setLineColor(color: String) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read.
        lineColor = Color.parseColor(color)
        invalidate()
    }

    fun setUIConfig(config: LineChartUIConfig) {
        uiConfig = config
        invalidate()
    }

    fun setMinMaxValueFormatter(formatter: (Float) -> String) {
        minMaxValueFormatter = formatter
        invalidate()
    }

    fun setTooltipFormatter(formatter: (Float?) -> String) {
        tooltipFormatter = formatter
        invalidate()
    }

    fun setYAxisFormatTooltip(formatter: (Float) -> String) {
        yAxisFormatter = formatter
        invalidate()
    }

    /**
     * Whole numbers drop the decimals (21.0 gives "21"); others keep one (21.46 gives "21.5"),
     * with the default locale's decimal separator.
     */
    private fun formatValue(value: Float): String =
        if (value == value.toInt().toFloat()) value.toInt().toString() else String.format("%.1f", value)

    private fun pointCount(): Int = maxOf(xLabels.size, data.size)

    private fun left(): Float = uiConfig.chartLeftMargin ?: UICoverUtils.dpToPx(48f)

    private fun xAt(index: Int): Float {
        val count = pointCount()
        val right = width - paddingRight - UICoverUtils.dpToPx(16f)
        // Points are spaced evenly, e.g. left 48, right 448, 5 points: index 2 sits at 248. A
        // single point sits at the left edge.
        return if (count <= 1) left() else left() + (right - left()) * index / (count - 1)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val axisTextSize = uiConfig.axisTextSize ?: UICoverUtils.spToPx(14f)
        textPaint.textSize = axisTextSize
        val top = paddingTop + UICoverUtils.dpToPx(32f)
        // Two text heights are left under the axis, with the label baselines 1.5 text heights
        // below it.
        val bottom = height - paddingBottom - axisTextSize * 2f
        canvas.drawLine(left(), bottom, (width - paddingRight).toFloat(), bottom, axisPaint)

        xLabels.forEachIndexed { i, label ->
            if (label in showXLabels) {
                val w = textPaint.measureText(label)
                canvas.drawText(label, xAt(i) - w / 2f, bottom + axisTextSize * 1.5f, textPaint)
            }
        }

        val values = data.filterNotNull()
        // With no non-null values, only the axis and labels are drawn, and no tooltip either.
        if (values.isEmpty()) return
        val max = values.max()
        val min = values.min()
        // A flat series would divide by zero; with span 1 every point sits on the bottom line.
        val span = if (max == min) 1f else max - min
        // e.g. min 10, max 30: the value 20 lies halfway between bottom and top.
        fun yAt(v: Float) = bottom - (v - min) / span * (bottom - top)

        canvas.drawText(yAxisFormatter(max), paddingLeft.toFloat(), yAt(max), textPaint)
        canvas.drawText(yAxisFormatter(min), paddingLeft.toFloat(), yAt(min), textPaint)

        linePaint.color = lineColor
        path.reset()
        // A null ends the segment and the next value starts a new one with moveTo; a single value
        // between nulls draws no line.
        var drawing = false
        data.forEachIndexed { i, v ->
            if (v == null) {
                drawing = false
            } else if (!drawing) {
                path.moveTo(xAt(i), yAt(v))
                drawing = true
            } else {
                path.lineTo(xAt(i), yAt(v))
            }
        }
        canvas.drawPath(path, linePaint)

        pointPaint.color = lineColor
        textPaint.textSize = uiConfig.pointTextSize ?: axisTextSize
        // indexOf finds the first match, so only the first of equal extremes is marked. When max
        // equals min, the set holds one index.
        val maxIndex = data.indexOf(max)
        val minIndex = data.indexOf(min)
        for (i in setOf(maxIndex, minIndex)) {
            val v = data[i] ?: continue
            canvas.drawCircle(xAt(i), yAt(v), UICoverUtils.dpToPx(4f), pointPaint)
            val text = minMaxValueFormatter(v)
            canvas.drawText(text, xAt(i) - textPaint.measureText(text) / 2f, yAt(v) - UICoverUtils.dpToPx(8f), textPaint)
        }

        touchedIndex?.let { i ->
            val text = tooltipFormatter(data.getOrNull(i))
            tooltipPaint.textSize = uiConfig.tooltipTextSize ?: axisTextSize
            canvas.drawLine(xAt(i), top, xAt(i), bottom, axisPaint)
            // Keeps the tooltip text horizontally inside the view.
            val x = (xAt(i) - tooltipPaint.measureText(text) / 2f).coerceIn(0f, width - tooltipPaint.measureText(text))
            canvas.drawText(text, x, top - UICoverUtils.dpToPx(8f), tooltipPaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val count = pointCount()
        // An empty chart does not take touches.
        if (count == 0) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                // Picks the point with the nearest x; on a tie the lower index wins. The index
                // stays after the finger lifts, so the tooltip remains shown.
                touchedIndex = (0 until count).minByOrNull { abs(xAt(it) - event.x) }
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
