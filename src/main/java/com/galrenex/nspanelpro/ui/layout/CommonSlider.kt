/*
 * A custom FrameLayout draws a rounded track and a filled progress region, either horizontal or
 * vertical, and turns touches into a value between minValue and maxValue that is snapped to step.
 * The init block reads XML attributes for the value, range, corner radii, colors, an optional
 * gradient and the direction. onDraw rebuilds its geometry on every frame through getTrackRect and
 * getActualTrackThickness. Touches go from onTouchEvent to updateValueByTouch, which stores the
 * aligned value, redraws and notifies the listener at most once per throttle window, with any
 * held-back value delivered when the gesture ends. setValue sets the value from code and reports
 * it with fromUser false.
 */
package com.galrenex.nspanelpro.ui.layout

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.veltaFen.R
import kotlin.math.roundToInt

open class CommonSlider @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * value matches the integer read from the direction attribute, and fromValue falls back to
     * HORIZONTAL for any unknown integer, so 5 gives HORIZONTAL.
     */
    enum class SliderDirection(val value: Int) {
        HORIZONTAL(0),
        VERTICAL(1);
        companion object {
            fun fromValue(value: Int): SliderDirection {
                return entries.find { it.value == value } ?: HORIZONTAL
            }
        }
    }

    /**
     * onBeforeStartTrackingTouch is asked on every touch event while enabled, and returning false
     * makes onTouchEvent return false, so the slider ignores that event. onProgressChanged gets
     * fromUser true from touches and false from setValue.
     */
    interface OnSliderChangeListener {
        /*滑动开始前的回调*/
        fun onBeforeStartTrackingTouch(): Boolean = true

        /*属性变化的回调*/
        fun onProgressChanged(value: Float, fromUser: Boolean)

        /*滑动开始的回调*/
        fun onStartTrackingTouch(slider: CommonSlider)

        /*停止滑动的回调*/
        fun onStopTrackingTouch(slider: CommonSlider)
    }


    /**
     * Set from the direction attribute in init or later through setDirection, and read by every
     * drawing, shader and touch path.
     */
    protected var direction: SliderDirection = SliderDirection.HORIZONTAL
        private set

    // 日志TAG
    companion object {
        private const val TAG = "CommonSlider"

    }

    /**
     * The touch path stores only values that went through alignToStep, while setValue stores its
     * input as given, without alignment or clamping.
     */
    var value = 0f
        private set
    /**
     * maxValue minus minValue is the divisor for the progress fraction in onDraw and the
     * multiplier in updateValueByTouch.
     */
    protected var maxValue = 100f
        private set
    protected var minValue = 0f
        private set
    /**
     * alignToStep rounds to multiples of step counted from minValue, not from zero.
     */
    private var step: Float = 0.01f

    /**
     * The defaults are raw pixels, and attribute values read with getDimension are already
     * converted to pixels.
     */
    private var leftTopRadius: Float = 16f
    private var rightTopRadius: Float = 16f
    private var leftBottomRadius: Float = 16f
    private var rightBottomRadius: Float = 16f

    private var trackColor = ContextCompat.getColor(context, R.color.translucentGray)  // 轨道背景色
    private var progressColor = ContextCompat.getColor(context, R.color.skylineBlue)  // 进度填充色

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL  // 仅使用填充样式
    }

    /**
     * When true, the progress fill is still drawn while the view is disabled.
     */
    private var alwaysShowSlider: Boolean = false

    /**
     * Used only when isTrackHeightExplicit is true and the value is above zero. Otherwise the
     * track is as thick as the view across its axis.
     */
    protected var trackHeight: Float = 0f

    private var isTrackHeightExplicit: Boolean = false

    /**
     * A shader is built only when this holds two or more colors. Otherwise the fill uses the solid
     * progressColor.
     */
    internal var progressGradientColors: IntArray? = null

    // 渐变位置数组（可选，默认均匀分布）
    internal var progressGradientPositions: FloatArray? = null

    init {
        // A ViewGroup such as FrameLayout skips its own onDraw by default, so without this call
        // neither the track nor the progress would appear.
        setWillNotDraw(false)  // 确保onDraw被调用

        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.CommonSlider, 0, 0)
        try {
            // The default value is read before the range and is not aligned or clamped to it.
            value = a.getFloat(R.styleable.CommonSlider_commonSliderDefaultValue, value)
            minValue = a.getFloat(R.styleable.CommonSlider_commonSliderMinValue, minValue)
            maxValue = a.getFloat(R.styleable.CommonSlider_commonSliderMaxValue, maxValue)
            step = a.getFloat(R.styleable.CommonSlider_commonSliderStep, step)

            isEnabled = a.getBoolean(R.styleable.CommonSlider_commonSliderEnabled, true)

            alwaysShowSlider = a.getBoolean(R.styleable.CommonSlider_commonSliderForceShow, false)

            leftTopRadius = a.getDimension(R.styleable.CommonSlider_commonSliderLeftTopRadius, leftTopRadius)
            leftBottomRadius = a.getDimension(R.styleable.CommonSlider_commonSliderLeftBottomRadius, leftBottomRadius)
            rightTopRadius = a.getDimension(R.styleable.CommonSlider_commonSliderRightTopRadius, rightTopRadius)
            rightBottomRadius = a.getDimension(R.styleable.CommonSlider_commonSliderRightBottomRadius, rightBottomRadius)

            trackColor = a.getColor(R.styleable.CommonSlider_commonSliderTrackColor, trackColor)
            progressColor = a.getColor(R.styleable.CommonSlider_commonSliderProgressColor, progressColor)

            // hasValue tells an absent attribute from an explicit one. An explicit 0 still falls
            // back to the full view thickness, because getActualTrackThickness also requires a
            // value above zero.
            if (a.hasValue(R.styleable.CommonSlider_commonSliderTrackHeight)) {
                trackHeight = a.getDimension(R.styleable.CommonSlider_commonSliderTrackHeight, 0f)
                isTrackHeightExplicit = true
            } else {
                isTrackHeightExplicit = false
            }

            // This local shadows the property, which is why the assignment below uses
            // this.direction.
            val direction = a.getInt(R.styleable.CommonSlider_commonSliderDirection, 0)
            Log.d(TAG, "初始化滑动条组件方向 $direction")
            this.direction = SliderDirection.fromValue(direction)

            // 解析渐变属性
            val colorsResId = a.getResourceId(R.styleable.CommonSlider_commonSliderProgressGradientColors, -1)
            // getResourceId returns the -1 default when the attribute is absent, so the gradient
            // stays null.
            if (colorsResId != -1) {
                progressGradientColors = a.resources.getIntArray(colorsResId)
            }

            val positionsResId = a.getResourceId(R.styleable.CommonSlider_commonSliderProgressGradientPositions, -1)
            if (positionsResId != -1) {
                // Each entry is read as a string and parsed, so a null entry becomes 0f and a
                // non-numeric string throws NumberFormatException.
                val positionsArray = a.resources.obtainTypedArray(positionsResId)
                progressGradientPositions = FloatArray(positionsArray.length()) { i ->
                    positionsArray.getString(i)?.toFloat() ?: 0f
                }
            }


        } finally {
            // In the finally block so the TypedArray is released even if parsing above throws.
            a.recycle()
        }
    }

    /**
     * The track spans the padded length along the main axis and is centered across it. For a
     * horizontal view 300 by 60 with 10 px side padding and trackHeight 20, this gives RectF(10,
     * 20, 290, 40).
     */
    protected fun getTrackRect(): RectF {
        val trackThickness = getActualTrackThickness()
        return if (direction == SliderDirection.HORIZONTAL) {
            val startX = paddingLeft.toFloat()
            val endX = (width - paddingRight).toFloat()
            val centerY = (height / 2f)
            RectF(
                startX,
                centerY - trackThickness / 2,
                endX,
                centerY + trackThickness / 2
            )
        } else {
            val startY = paddingTop.toFloat()
            val endY = height.toFloat() - paddingBottom
            val centerX =  width / 2f
            RectF(
                centerX - trackThickness / 2,
                startY,
                centerX + trackThickness / 2,
                endY,
            )
        }
    }

    protected fun getActualTrackThickness(): Float {
        return if (isTrackHeightExplicit && trackHeight > 0) {
            trackHeight
        } else {
            if (direction == SliderDirection.HORIZONTAL) {
                height.toFloat()
            } else {
                width.toFloat()
            }
        }
    }

    /**
     * The order is track fill, then clip to the rounded track, then an early exit when disabled,
     * then the progress fill inside the same clip.
     */
    override fun onDraw(canvas: Canvas) {
        paint.color = trackColor
        // The previous frame may have left a gradient on the shared paint, and without this reset
        // the track would be painted with it.
        paint.shader = null  // 重置着色器
        val trackRect = getTrackRect()

        // 填充轨道
        val radii = floatArrayOf(
            leftTopRadius, leftTopRadius,
            rightTopRadius, rightTopRadius,
            rightBottomRadius, rightBottomRadius,
            leftBottomRadius, leftBottomRadius,
        )

        val trackPath = Path().apply {
            addRoundRect(trackRect, radii, Path.Direction.CW)
        }

        // Every exit below restores this save, so the clip never leaks to later drawing.
        canvas.save()
        canvas.clipPath(trackPath)  // 关键：裁剪画布为圆角路径
        canvas.drawPath(trackPath, paint)

        // A disabled slider shows only the track unless alwaysShowSlider is set.
        if (!isEnabled && !alwaysShowSlider) {
            canvas.restore()
            return
        }

        // 计算进度
        val valueRange = maxValue - minValue
        val normalizedValue = value - minValue

        val progressRect = when (direction) {
            SliderDirection.HORIZONTAL -> {
                // With a track 280 wide, range 0 to 100 and value 25, progressWidth is 70, so the
                // fill runs from trackRect.left to left plus 70.
                val progressWidth = trackRect.width() * normalizedValue / valueRange
                paint.shader = getProgressPaintShader(progressWidth)
                RectF(
                    trackRect.left,
                    trackRect.top,
                    trackRect.left + progressWidth,
                    trackRect.bottom
                )
            }

            SliderDirection.VERTICAL -> {
                // A vertical slider fills upward from the bottom, so the shader is given the
                // fill's top y coordinate.
                val progressHeight = trackRect.height() * normalizedValue / valueRange
                paint.shader = getProgressPaintShader(trackRect.bottom - progressHeight)
                RectF(
                    trackRect.left,
                    trackRect.bottom - progressHeight,
                    trackRect.right,
                    trackRect.bottom
                )
            }
        }

        // When a shader is set, it supplies the fill color in place of this solid color.
        paint.color = progressColor
        // 绘制进度
        val progressRadii = when (direction) {
            // Only the corners at the start of the fill are rounded. The clip path rounds the far
            // end once the fill reaches it.
            SliderDirection.HORIZONTAL -> floatArrayOf(
                leftTopRadius, leftTopRadius,
                0f, 0f,
                0f, 0f,
                leftBottomRadius, leftBottomRadius,
            )

            SliderDirection.VERTICAL -> floatArrayOf(
                0f, 0f,
                0f, 0f,
                rightBottomRadius, rightBottomRadius,
                leftBottomRadius, leftBottomRadius,
            )
        }

        val progressPath = Path().apply {
            addRoundRect(
                progressRect,
                progressRadii,
                Path.Direction.CW
            )
        }
        canvas.drawPath(progressPath, paint)

        canvas.restore()
    }

    /**
     * A horizontal gradient runs from x 0 to the fill width, and a vertical one runs from the
     * view's bottom up to the fill's top, so the colors stretch over the filled length. Null
     * positions spread the colors evenly, and LinearGradient throws if positions and colors differ
     * in length.
     */
    private fun getProgressPaintShader(progressSize: Float): Shader? {
        progressGradientColors?.let { colors ->
            if (colors.size <= 1) return null
            return when (direction) {
                SliderDirection.HORIZONTAL -> {
                    LinearGradient(
                        0f, 0f, progressSize, 0f,
                        colors,
                        progressGradientPositions,
                        Shader.TileMode.CLAMP
                    )
                }

                SliderDirection.VERTICAL -> {
                    LinearGradient(
                        0f, height.toFloat(), 0f,
                        progressSize,
                        colors,
                        progressGradientPositions,
                        Shader.TileMode.CLAMP
                    )
                }
            }

        }
        return null;
    }

    /**
     * The touch coordinate becomes a fraction of the track. For a track with left 10 and width
     * 280, a touch at x 150 over range 0 to 100 gives 0.5, which is 50. A vertical slider inverts
     * the fraction, so the top maps to maxValue. Touches outside the track produce fractions
     * outside 0 to 1, which alignToStep clamps.
     */
    private fun updateValueByTouch(event: MotionEvent) {
        val valueRange = maxValue - minValue
        val touchX = event.x
        val touchY = event.y
        val value = when (direction) {
            SliderDirection.HORIZONTAL -> {
                val trackRect = getTrackRect()
                val progress = (touchX - trackRect.left) / trackRect.width()
                progress * valueRange + minValue
            }

            SliderDirection.VERTICAL -> {
                val trackRect = getTrackRect()
                val progress = (touchY - trackRect.top) / trackRect.height()
                (1 - progress) * valueRange + minValue
            }
        }
        // The early exit compares the raw touch value, before alignment, with the stored value.
        if (value == this.value) {
            return
        }
        this.value = alignToStep(value)
        invalidate()
        Log.i(TAG, "updateValueByTouch value ==> ${this.value}")

        val currentTime = System.currentTimeMillis()
        // Listener updates are throttled to one per 500 ms. A value held back by the throttle is
        // delivered when the gesture ends on ACTION_UP or ACTION_CANCEL.
        if (currentTime - lastUpdateTime >= throttleTime) {
            lastUpdateTime = currentTime
            hasPendingProgress = false
            this.onSliderChangeListener?.onProgressChanged(this.value, true)
        } else {
            hasPendingProgress = true
        }
    }

    /**
     * Set when the throttle held back a notification, and cleared once that value is delivered.
     */
    private var hasPendingProgress: Boolean = false
    /**
     * Starting at 0 lets the first touch always pass the throttle check.
     */
    private var lastUpdateTime: Long = 0
    private val throttleTime: Long = 500

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The superclass result is ignored, and the return value below decides whether the event
        // is consumed.
        super.onTouchEvent(event)
        if (isEnabled) {
            if (this.onSliderChangeListener?.onBeforeStartTrackingTouch() == false) {
                return false
            }

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // This stops scrolling parents from taking over the drag, and ACTION_UP or
                    // ACTION_CANCEL releases it again.
                    parent?.requestDisallowInterceptTouchEvent(true)
                    // A press jumps the value to the touch point before onStartTrackingTouch is
                    // called.
                    updateValueByTouch(event)
                    this.onSliderChangeListener?.onStartTrackingTouch(this)
                    return true
                }

                MotionEvent.ACTION_MOVE -> {
                    updateValueByTouch(event)
                    return true
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    parent?.requestDisallowInterceptTouchEvent(false)
                    if (hasPendingProgress) {
                        hasPendingProgress = false
                        this.onSliderChangeListener?.onProgressChanged(this.value, true)
                    }
                    this.onSliderChangeListener?.onStopTrackingTouch(this)
                    return true
                }
            }
        }

        // A disabled slider returns false so the events reach other handlers.
        return false
    }

    /**
     * With min 0 and step 5, an input of 103 gives 21 steps, which is 105, clamped to 100. With
     * step 0.01, an input of 37.456 becomes 37.46.
     */
    fun alignToStep(input: Float): Float {
        val steps = ((input - minValue) / step).roundToInt()
        return (minValue + steps * step).coerceIn(minValue, maxValue)
    }

    /**
     * Inputs that are not a Number are ignored. ignoreIfSameInt compares truncated integers, so
     * 42.9 against a stored 42.3 is skipped. The listener is called right away, outside the touch
     * throttle.
     */
    fun setValue(newValue: Any?, ignoreIfSameInt: Boolean=false) {
        if (newValue is Number) {
            if (ignoreIfSameInt && newValue.toInt() == value.toInt()) {
                return
            }
            value = newValue.toFloat()
            invalidate()
            this.onSliderChangeListener?.onProgressChanged(value, false)
        }
    }

    fun setAlwaysShowSlider(value: Boolean) {
        alwaysShowSlider = value
        invalidate()
    }

    /**
     * There is no redraw here, so the change applies on the next touch.
     */
    fun setStep(newStep: Float) {
        step = newStep
    }

    /**
     * There is no invalidate, so the new range shows on the next draw or touch.
     */
    fun setMaxValue(newMaxValue: Float) {
        maxValue = newMaxValue
    }

    /**
     * Like setMaxValue, this does not trigger a redraw.
     */
    fun setMinValue(newMinValue: Float) {
        minValue = newMinValue
    }

    fun setTrackColor(trackColor: Int) {
        this.trackColor = trackColor
        invalidate()
    }

    fun setProgressColor(progressColor: Int) {
        this.progressColor = progressColor
        invalidate()
    }

    private var onSliderChangeListener: OnSliderChangeListener? = null

    fun setOnSliderChangeListener(listener: OnSliderChangeListener?) {
        this.onSliderChangeListener = listener
    }

    fun setProgressGradientColors(value: IntArray?) {
        progressGradientColors = value
        invalidate()
    }

    fun setProgressGradientPositions(value: FloatArray?) {
        progressGradientPositions = value
        invalidate()
    }

    /**
     * Only a redraw is requested, and the track geometry is recomputed from the new axis in
     * onDraw.
     */
    fun setDirection(value: SliderDirection) {
        direction = value
        invalidate()
    }
}
