/*
 * Draws a slider with an optional round thumb and a value bubble on top of whatever CommonSlider
 * draws. The thumb position comes from the current value's fraction of the min-to-max range,
 * mapped onto the track rectangle. Measuring adds side padding and extra height so the thumb and
 * bubble fit. Size attributes from XML are read once at construction. Colour and visibility
 * changes go through setters that trigger a redraw.
 */
package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R

class CommonSliderWithIndicator @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CommonSlider(context, attrs, defStyleAttr) {

    /* ---------- 可定制参数 ---------- */
    private var thumbRadius  = UICoverUtils.dpToPxExt(14f)      // 圆半径
    private var thumbStroke  = UICoverUtils.dpToPxExt(6f)       // 描边宽度
    private val arrowWidth   = UICoverUtils.dpToPxExt(10f)      // 箭头底边
    private val arrowHeight  = UICoverUtils.dpToPxExt(6f)       // 箭头高度

    private val thumbFill    = Color.parseColor("#498FFF")
    private val thumbStrokeColor = Color.parseColor("#50498FFF")
    private val disabledGray = Color.parseColor("#888888")

    /**
     * One paint is shared by the ring and the fill, so each draw pass sets its style, width and
     * colour again before use.
     */
    private val thumbPaint   = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Both start false, so only the base slider is drawn until a caller turns these on.
     */
    private var showThumb    = false
    private var showBubble   = false

    /**
     * When null, the bubble shows the value truncated to an integer.
     */
    private var bubbleFormatter: ((Float)->String)? = null   // 用户可注入格式化逻辑

    /* ---------- 公开 API ---------- */
    fun setShowThumb(show: Boolean)  { showThumb = show;       invalidate() }
    fun setShowBubble(show: Boolean) { showBubble = show;      invalidate() }
    fun setBubbleFormatter(f: (Float)->String) { bubbleFormatter = f; invalidate() }

    /**
     * XML attributes override the dp defaults above, and only when the view is inflated with
     * attributes.
     */
    init {
        if (attrs != null) {
            context.obtainStyledAttributes(
                attrs,
                R.styleable.CommonSliderWithIndicator
            ).apply {
                thumbRadius = this.getDimension(
                    R.styleable.CommonSliderWithIndicator_sliderThumbRadius,
                    thumbRadius
                )

                thumbStroke = this.getDimension(
                    R.styleable.CommonSliderWithIndicator_sliderThumbStrokeWidth,
                    thumbStroke
                )
                // Returns the TypedArray to the system after both sizes are read.
                recycle()
            }
        }
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // For example, min 0, max 100 and value 25 give a ratio of 0.25. The clamp keeps the thumb
        // on the track when the value is out of range.
        val ratio = ((value - minValue) / (maxValue - minValue)).coerceIn(0f, 1f)
        val track = getTrackRect()

        val cx: Float
        val cy: Float
        if (direction == SliderDirection.HORIZONTAL) {
            cx = track.left + ratio * track.width()
            cy = track.centerY()
        } else {
            cx = track.centerX()
            // Vertical sliders fill upward, so a ratio of 0.25 puts the centre a quarter of the
            // track height above the bottom.
            cy = track.bottom - ratio * track.height()
        }

        // The bubble is drawn after the thumb, so it paints over it where they overlap.
        if (showThumb)  drawThumb(canvas, cx, cy)
        if (showBubble) drawTooltip(canvas, cx, cy)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val fm        = textPaint.fontMetrics
        val textH     = fm.bottom - fm.top
        val bubbleH   = textH + bubblePadding * 2 + arrowHeight
        val topGap    = bubbleH + bubbleGap  // 预留给气泡的全部上方空间

        // 横向 padding
        val horizontal = (thumbRadius + thumbStroke).toInt()
        // The thumb centre can reach the track ends, so the side padding covers its radius plus
        // stroke and the circle isn't clipped.
        setPadding(
            /* left   = */ horizontal,
            /* top    = */ paddingTop,
            /* right  = */ horizontal,
            /* bottom = */ paddingBottom
        )

        // 总高度 = 原测量高度 + 上方空间 + 滑块半径与描边
        val totalHeight = (topGap +
                thumbRadius + thumbStroke).toInt() +
                measuredHeight
        setMeasuredDimension(measuredWidth, totalHeight)
    }

    /* ---------- 滑块 ---------- */
    private fun drawThumb(canvas: Canvas, cx: Float, cy: Float) {
        val fillColor   = if (isEnabled) thumbFill else disabledGray
        val strokeColor = if (isEnabled) thumbStrokeColor else disabledGray

        /* 外圈描边 */
        thumbPaint.style       = Paint.Style.STROKE
        // The stroke is centred on the radius, so the ring spans from thumbRadius minus half the
        // stroke to thumbRadius plus half.
        thumbPaint.strokeWidth = thumbStroke
        thumbPaint.color       = strokeColor
        canvas.drawCircle(cx, cy, thumbRadius, thumbPaint)

        /* 内圈填充 */
        thumbPaint.style       = Paint.Style.FILL
        thumbPaint.color       = fillColor
        // This fill radius meets the ring's inner edge, so no gap shows between them.
        canvas.drawCircle(cx, cy, thumbRadius - thumbStroke / 2, thumbPaint)
    }

    /* ---------- 气泡 ---------- */
    private val textPaint   = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color     = Color.WHITE
        textSize  = UICoverUtils.dpToPxExt(12f)
        textAlign = Paint.Align.CENTER
    }
    private val bubblePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val bubblePadding = UICoverUtils.dpToPxExt(6f)
    private val bubbleRadius  = UICoverUtils.dpToPxExt(8f)
    private val bubbleGap     = UICoverUtils.dpToPxExt(10f)

    private fun drawTooltip(canvas: Canvas, cx: Float, cy: Float) {
        /* 文本格式化 */
        val label = bubbleFormatter?.invoke(value) ?: value.toInt().toString()

        /* 测量 */
        val fm          = textPaint.fontMetrics
        val textW       = textPaint.measureText(label)
        val textH       = fm.descent - fm.ascent
        val bubbleW     = textW + bubblePadding * 2
        val bubbleH     = textH + bubblePadding * 2
        val arrowH      = arrowHeight

        /* 气泡横向：始终跟随圆中心水平居中并限制在 span 内 */
        val minL = paddingLeft.toFloat()
        val maxR = (width - paddingRight)
        // For example, a bubble 40 wide at cx 10 with left padding 24 is pushed right to start at
        // 24 instead of -10.
        val left = (cx - bubbleW / 2).coerceIn(minL, maxR - bubbleW)
        val right= left + bubbleW

        /* 气泡纵向：固定在圆上方固定间距 */
        val top = cy - thumbRadius - bubbleGap - arrowH - bubbleH
        val bottom = top + bubbleH

        /* 画背景 */
        val rect = RectF(left, top, right, bottom)
        bubblePaint.color = if(isEnabled) Color.parseColor("#333333") else disabledGray
        canvas.drawRoundRect(rect, bubbleRadius, bubbleRadius, bubblePaint)

        /* 画箭头：位于气泡中心或当气泡被左/右夹住时跟随但不越界 */
        val arrowCenterX = cx.coerceIn(rect.left + arrowWidth / 2, rect.right - arrowWidth / 2)
        val arrowPath = Path()
        arrowPath.apply {
            moveTo(arrowCenterX - arrowWidth / 2, bottom)
            lineTo(arrowCenterX + arrowWidth / 2, bottom)
            lineTo(arrowCenterX, bottom + arrowH)
            close()
        }
        canvas.drawPath(arrowPath, bubblePaint)

        /* 画文字（垂直居中） */
        val baseline = rect.centerY() - (fm.ascent + fm.descent) / 2
        canvas.drawText(label, rect.centerX(), baseline, textPaint)
    }

}
