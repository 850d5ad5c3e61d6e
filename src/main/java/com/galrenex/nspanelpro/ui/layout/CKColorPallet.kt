/*
 * Shows a colour palette image with a draggable marker and turns touch positions into RGB colours
 * via HSV, with hue along one axis and saturation along the other, or hue alone with fixed
 * saturation in hue-only mode. XML attributes are read once at construction; getRealPosition and
 * getPositionFromHue map a colour to a marker position, and pointToColor maps a touch point back
 * to a colour. Positioning waits for layout: the initial colour and setColor are posted, and
 * onSizeChanged repositions for the stored colour. During a drag the listener is throttled and
 * gets false, and the release gives true and becomes the stored colour.
 */
package com.galrenex.nspanelpro.ui.layout

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import com.galrenex.common.model.RGBColor
import com.galrenex.common.utils.ColorUtils
import com.veltaFen.R

@SuppressLint("ClickableViewAccessibility")
class CKColorPallet @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val colorPickerImage: ImageView
    private val colorPickerCircle: ImageView
    private val colorPickerMask: CommonMask

    /**
     * Hue spans 0..360 in the position and colour maths.
     */
    private var HSize = 360
    /**
     * Range for saturation, and the brightness every picked colour gets, so colours from this view
     * are always at full value.
     */
    private var SVSize = 100

    private var circleVisible: Boolean = true

    /**
     * Minimum milliseconds between listener calls during a drag.
     */
    private var timeInterval: Int = 250
    /**
     * Only read by setInitialColor, so it only affects whether the marker shows after the first
     * layout.
     */
    private var defaultShowCircle: Boolean = true

    private var defaultColor: RGBColor = RGBColor.RED
    private var circleSize: Pair<Float, Float> = Pair(dpToPx(44f), dpToPx(44f))
    private var circlePadding = dpToPx(6f)

    /**
     * The Boolean is false for throttled drag updates and true for the final colour on ACTION_UP.
     */
    private var colorChangeListener: ((RGBColor, Boolean) -> Unit)? = null

    private var useYAxisHue: Boolean = false
    private var hueOnlyMode: Boolean = false
    private var fixedSaturation: Int = 100

    private var lastEventTime: Long = 0
    /**
     * Changed only by setColor, the attributes and ACTION_UP, so drag updates do not change what
     * getColor returns.
     */
    private var currentColor: RGBColor = defaultColor

    private var TAG = "CKColorPallet"

    init {
        inflate(context, R.layout.color_picker_view, this)
        colorPickerImage = findViewById(R.id.colorPickerImage)
        colorPickerCircle = findViewById(R.id.colorPickerCircle)
        colorPickerMask = findViewById(R.id.colorPickerMask)

        setupFromAttributes(context, attrs)
        updateCircleVisibility()

        // Posted so width and height are known; setInitialColor does nothing while the view is
        // still zero-sized.
        post {
            setInitialColor(defaultColor)
        }
    }

    /**
     * Without attrs all defaults stay as declared; the typed array is recycled after reading.
     */
    private fun setupFromAttributes(context: Context, attrs: AttributeSet?) {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.CKColorPallet, 0, 0)
            circleVisible = typedArray.getBoolean(R.styleable.CKColorPallet_rgbCircleVisible, true)

            timeInterval = typedArray.getInt(R.styleable.CKColorPallet_rgbTimeInterval, 250)
            defaultShowCircle = typedArray.getBoolean(R.styleable.CKColorPallet_defaultShowCircle, true)

            val colorInt = typedArray.getColor(R.styleable.CKColorPallet_defaultColor, Color.RED)
            defaultColor = RGBColor.fromColor(Color.valueOf(colorInt))
            currentColor = defaultColor

            useYAxisHue = typedArray.getBoolean(R.styleable.CKColorPallet_useYAxisHue, false)
            hueOnlyMode = typedArray.getBoolean(R.styleable.CKColorPallet_hueOnlyMode, false)
            fixedSaturation = typedArray.getInt(R.styleable.CKColorPallet_fixedSaturation, 100)
            val circleW = typedArray.getDimension(R.styleable.CKColorPallet_circleWidth, dpToPx(44f))
            val circleH = typedArray.getDimension(R.styleable.CKColorPallet_circleHeight, dpToPx(44f))
            circleSize = Pair(circleW, circleH)

            val customPallet = typedArray.getDrawable(R.styleable.CKColorPallet_customColorPalletBackground)
            customPallet?.let { colorPickerImage.setImageDrawable(it) }

            // Goes through the overridden setEnabled, so a disabled palette shows its mask from
            // the start.
            isEnabled = !typedArray.getBoolean(R.styleable.CKColorPallet_colorPalletDisabled, false)

            typedArray.recycle()
        }
    }

    private fun dp(value: Int): Float {
        return value * resources.displayMetrics.density
    }

    fun setOnColorChangeListener(listener: ((RGBColor, Boolean) -> Unit)?) {
        colorChangeListener = listener
    }

    /**
     * Only moves the marker and stores the colour; the listener is not called. Positioning is
     * posted so it runs once the image has been laid out.
     */
    fun setColor(rgbColor: RGBColor) {
        currentColor = rgbColor
        val hsv = ColorUtils.rgbToHsv(rgbColor.r, rgbColor.g, rgbColor.b)
        colorPickerImage.post {
            val p = if (hueOnlyMode) {
                getPositionFromHue(hsv.h.toFloat())
            } else {
                getRealPosition(hsv.h.toFloat(), hsv.s.toFloat())
            }
            updateCirclePosition(p.x, p.y)
        }
    }

    /**
     * Hue becomes x and saturation y, or, with useYAxisHue, saturation becomes x and hue runs from
     * bottom to top. For example h=90, s=25 on a 400x200 view gives (100, 50), or (100, 150) with
     * the Y axis.
     */
    fun getRealPosition(h: Float, s: Float): PointF {
        // Hue-only positions need the circle size and padding, so they use getPositionFromHue
        // instead.
        if (hueOnlyMode) return getPositionFromHue(h) // hueOnly模式不能用这套算法
        val xRatio = h / HSize.toFloat()
        val yRatio = s / SVSize.toFloat()

        var x = xRatio * width
        var y = yRatio * height

        if (useYAxisHue) {
            x = yRatio * width
            y = height - (xRatio * height)
        }

        return PointF(x, y)
    }

    fun getColor(): RGBColor {
        return currentColor
    }

    private fun pointToRgbColor(x: Float, y: Float): RGBColor {
        val color = pointToColor(x, y)
        return RGBColor(color.r, color.g, color.b)
    }

    /**
     * Uses getRealPosition, which covers hue-only mode as well.
     */
    private fun setInitialColor(color: RGBColor) {
        if (width > 0 && height > 0) {
            val hsv = ColorUtils.rgbToHsv(color.r, color.g, color.b)
            val point = getRealPosition(hsv.h.toFloat(), hsv.s.toFloat())
            updateCirclePosition(point.x, point.y)

            colorPickerCircle.visibility = if (defaultShowCircle && circleVisible) VISIBLE else GONE
        }
    }

    /**
     * A resize would leave the marker at old pixel coordinates, so it is placed again from the
     * stored colour.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        setColor(currentColor)
    }

    private fun updateCircleVisibility() {
        colorPickerCircle.visibility = if (circleVisible) VISIBLE else GONE
    }

    /**
     * Clips all children to a rounded rectangle with a 16 pixel radius; save and restoreToCount
     * keep the clip from affecting later drawing.
     */
    override fun dispatchDraw(canvas: Canvas) {
        val path = Path()
        val rectF = RectF()
        val index = canvas.save()
        rectF.set(0f, 0f, width.toFloat(), height.toFloat())
        path.reset()
        path.addRoundRect(rectF, 16f, 16f, Path.Direction.CW)
        canvas.clipPath(path)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(index)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false means a disabled palette does not take the gesture at all.
        if (!isEnabled) return false
        fun handleGestureEvent(event: MotionEvent) {
            // Stops a scrolling parent from taking over the drag.
            parent?.requestDisallowInterceptTouchEvent(true)
            updateCirclePosition(event.x, event.y)
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                handleGestureEvent(event)
                // Throttle: the marker follows every event, but the listener is called at most
                // once per timeInterval.
                if (System.currentTimeMillis() - lastEventTime >= timeInterval) {
                    lastEventTime = System.currentTimeMillis()
                    val rgbColor = pointToRgbColor(event.x, event.y)
                    colorChangeListener?.invoke(rgbColor, false)
                }
                defaultShowCircle = true
                return true
            }

            // The release is never throttled and is the only touch event that updates
            // currentColor.
            MotionEvent.ACTION_UP -> {
                handleGestureEvent(event)
                val rgbColor = pointToRgbColor(event.x, event.y)
                currentColor = rgbColor
                colorChangeListener?.invoke(rgbColor, true)
                return true
            }
        }
        // Other actions such as cancel fall through, so currentColor keeps its last released
        // value.
        return super.onTouchEvent(event)
    }

    /**
     * Does nothing before layout, since all limits depend on width and height.
     */
    private fun updateCirclePosition(x: Float, y: Float) {
        if (width == 0 || height == 0) return

        // In hue-only mode the marker is centred across the bar and clamped along it to the range
        // pointToColor uses; an exact 0 is shifted to -circlePadding so the marker can sit flush
        // with the start edge.
        if (hueOnlyMode) {
            if (useYAxisHue) {
                val xCoerced = y.coerceIn(0f, (height - circleSize.second + circlePadding).coerceAtLeast(0f))
                colorPickerCircle.x = (width - circleSize.first) / 2f
                colorPickerCircle.y = if (xCoerced == 0f) -circlePadding else xCoerced
            } else {
                val xCoerced = x.coerceIn(0f, (width - circleSize.first + circlePadding).coerceAtLeast(0f))
                colorPickerCircle.x = if (xCoerced == 0f) -circlePadding else xCoerced
                colorPickerCircle.y = (height - circleSize.second) / 2f
            }
        } else {
            // Lets the marker overhang each edge by circlePadding; with width 400, a 44 pixel
            // circle and 6 padding, x is clamped to -6..362.
            val maxX = (width - circleSize.first + circlePadding).coerceAtLeast(0f)
            val maxY = (height - circleSize.second + circlePadding).coerceAtLeast(0f)
            val clampedX = x.coerceIn(-circlePadding, maxX)
            val clampedY = y.coerceIn(-circlePadding, maxY)
            colorPickerCircle.x = clampedX
            colorPickerCircle.y = clampedY
        }
    }

    private fun pointToColor(x: Float, y: Float): RGBColor {
        if (hueOnlyMode) {
            val hue = if (useYAxisHue) {
                // Same effective length as updateCirclePosition, so the end of the marker's travel
                // maps to hue 360. Hue is truncated by toInt.
                val effectiveHeight = height - circleSize.second + circlePadding
                val clampedY = y.coerceIn(0f, effectiveHeight)
                val normalized = 1 - clampedY / effectiveHeight  // 0在下，1在上
                normalized * HSize
            } else {
                val effectiveWidth = width - circleSize.first + circlePadding
                val clampedX = x.coerceIn(0f, effectiveWidth)
                (clampedX / effectiveWidth) * HSize
            }
            return ColorUtils.hsvToRgb(hue.toInt(), fixedSaturation, SVSize)
        }

        // Outside hue-only mode the full view size is used, without the circle size, matching
        // getRealPosition.
        val xClamped = (x / width).coerceIn(0f, 1f)
        val yClamped = (y / height).coerceIn(0f, 1f)

        if (useYAxisHue) {
            val h = (1 - yClamped) * HSize
            val s = xClamped * SVSize
            return ColorUtils.hsvToRgb(h.toInt(), s.toInt(), SVSize)
        } else {
            val h = xClamped * HSize
            val s = yClamped * SVSize
            val color = ColorUtils.hsvToRgb(h.toInt(), s.toInt(), SVSize)
            Log.d(TAG, "pointToColor: $color")
            return color
        }
    }

    private fun rgbToColor(r: Float, g: Float, b: Float): Color {
        return Color.valueOf(r, g, b)
    }

    private fun dpToPx(value: Float): Float {
        return value * context.resources.displayMetrics.density
    }

    /**
     * Inverse of the hue-only branch of pointToColor; the position along the bar is ratio times
     * the effective length, and the other axis centres the marker.
     */
    private fun getPositionFromHue(h: Float): PointF {
        val ratio = h / HSize
        return if (useYAxisHue) {
            val y = (1 - ratio) * (height - circleSize.second + circlePadding)
            val centerY = y.coerceIn(0f, height.toFloat())
            val centerX = (width - circleSize.first) / 2f
            PointF(centerX, centerY)
        } else {
            val x = ratio * (width - circleSize.first + circlePadding)
            val centerX = x.coerceIn(0f, width.toFloat())
            val centerY = (height - circleSize.second) / 2f
            PointF(centerX, centerY)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The mask covers the palette while the view is disabled.
        colorPickerMask.visibility = if (!enabled) VISIBLE else GONE
    }
}
