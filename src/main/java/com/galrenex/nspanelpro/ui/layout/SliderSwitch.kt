/*
 * Draws a two-state switch as a rounded track with a half-length thumb that slides between its
 * ends and shows ON or OFF. State is held in two places: isOn, which picks the label, and
 * animationValue on a 0–100 scale, which sets the thumb's offset and blends its color between the
 * off and on colors. changeSwitch updates isOn and then calls startAnimation, whose animator
 * rewrites animationValue and invalidates on every frame so onDraw repaints. XML attributes set
 * the start state, the direction and an optional maximum size, and that size only clamps the
 * measure specs in onMeasure.
 */
package com.galrenex.nspanelpro.ui.layout

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R

/**
 * Custom slider switch view with animated thumb transition.
 *
 * XML attributes:
 *  - sliderSwitchIsOn (boolean)
 *  - sliderSwitchDirection (int, see SliderSwitchDirection)
 */
class SliderSwitch @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Integer values mirror the sliderSwitchDirection XML attribute; fromValue maps any unknown
     * number to HORIZONTAL.
     */
    enum class SliderSwitchDirection(val value: Int) {
        HORIZONTAL(0), VERTICAL(1);

        companion object {
            fun fromValue(value: Int): SliderSwitchDirection =
                entries.firstOrNull { it.value == value } ?: HORIZONTAL
        }
    }

    /**
     * Setting this directly changes only the label at the next draw; the thumb moves only through
     * changeSwitch or startAnimation.
     */
    var isOn: Boolean = false

    var direction: SliderSwitchDirection = SliderSwitchDirection.HORIZONTAL

    private val trackColor = ContextCompat.getColor(context, R.color.translucentGray) // background track
    private val switchOnColor = ContextCompat.getColor(context, R.color.electricIndigo)
    private val switchOffColor = ContextCompat.getColor(context, R.color.disableColor)
    private val textColor = ContextCompat.getColor(context, R.color.white)

    /**
     * Int.MAX_VALUE means no limit, so onMeasure leaves the spec size untouched when the attribute
     * is absent.
     */
    private var maxWidth: Int = Int.MAX_VALUE
    private var maxHeight: Int = Int.MAX_VALUE

    // Animation state
    private var animationValue = 0f  // 0 = OFF, 100 = ON
    private val animationTotal = 100f
    /**
     * Holds a never-started placeholder until the first startAnimation, so stopAnimation always
     * has an object to cancel; each later startAnimation replaces it.
     */
    var animator: ValueAnimator = ValueAnimator.ofFloat(0f, animationTotal)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    init {
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false)

        context.theme.obtainStyledAttributes(attrs, R.styleable.SliderSwitch, 0, 0).apply {
            try {
                isOn = getBoolean(R.styleable.SliderSwitch_sliderSwitchIsOn, isOn)
                // Syncs the thumb with the initial state so the first frame shows it at rest
                // instead of animating from OFF.
                animationValue = if (isOn) animationTotal else 0f
                direction = getInt(
                    R.styleable.SliderSwitch_sliderSwitchDirection,
                    CommonSlider.SliderDirection.HORIZONTAL.value
                ).let { SliderSwitchDirection.fromValue(it) }
            } finally {
                recycle()
            }
        }

        context.theme.obtainStyledAttributes(
            attrs,
            intArrayOf(android.R.attr.maxWidth, android.R.attr.maxHeight), 0, 0
        ).apply {
            try {
                // Indexes 0 and 1 follow the order of the attribute array passed above.
                maxWidth = getDimensionPixelSize(0, Int.MAX_VALUE)
                maxHeight = getDimensionPixelSize(1, Int.MAX_VALUE)
            } finally {
                recycle()
            }
        }
    }

    /**
     * Animate the thumb from the current value towards ON (animationTotal) or OFF (0)
     */
    fun startAnimation(forward: Boolean = true) {
        // Cancelling first stops the old update listener from writing animationValue alongside the
        // new one.
        animator.cancel()
        // Starting from the current value rather than an end point lets a reversal mid-slide
        // continue from where the thumb is, e.g. from 40 back to 0.
        val startValue = animationValue
        val end = if (forward) animationTotal else 0f

        animator = ValueAnimator.ofFloat(startValue, end).apply {
            duration = 300
            // With overshoot the animated value briefly passes beyond 0 or 100 before settling;
            // onDraw clamps it for color but not for position, so the thumb swings slightly past
            // its end.
            interpolator = OvershootInterpolator(1.0f)
            addUpdateListener {
                animationValue = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun stopAnimation() {
        animator.cancel()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        Log.d(TAG, "maxWidth=$maxWidth maxHeight=$maxHeight")

        var width = MeasureSpec.getSize(widthMeasureSpec)
        var height = MeasureSpec.getSize(heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        // Apply constraints from XML
        if (maxWidth > 0 && width > maxWidth) width = maxWidth
        if (height > 0 && height > maxHeight) height = maxHeight

        // The original modes are kept and only the size part of each spec shrinks; e.g. an AT_MOST
        // 500 width with maxWidth 300 becomes AT_MOST 300 before the default View measurement.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, widthMode),
            MeasureSpec.makeMeasureSpec(height, heightMode)
        )
    }

    /**
     * Draw track + animated thumb
     */
    override fun onDraw(canvas: Canvas) {
        // The full-size track is drawn first so the thumb paints over it.
        paint.color = trackColor
        canvas.drawRoundRect(
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            CORNER_RADIUS,
            CORNER_RADIUS,
            paint
        )

        // Interpolate color
        val valueRatio = animationValue / animationTotal
        // Clamping keeps blendARGB between the two colors while the overshoot pushes the ratio
        // outside 0..1.
        val clampedRatio = valueRatio.coerceIn(0f, 1f)
        val color = ColorUtils.blendARGB(switchOffColor, switchOnColor, clampedRatio)
        paint.color = color

        // Compute thumb geometry
        val rect = when (direction) {
            SliderSwitchDirection.HORIZONTAL -> {
                // The thumb is half the width minus padding and travels half of the padded width;
                // with width 200 it spans 4..100 at OFF and 100..196 at ON.
                val moveDistance = ((width - 2 * PADDING) / 2) * valueRatio
                val left = PADDING + moveDistance
                val top = PADDING
                val right = left + (width / 2f) - PADDING
                val bottom = height - PADDING
                listOf(left, top, right, bottom)
            }

            SliderSwitchDirection.VERTICAL -> {
                // Uses 1 - ratio so OFF sits at the bottom and ON at the top; with height 100 the
                // thumb spans 50..96 when OFF and 4..50 when ON.
                val moveDistance = ((height - 2 * PADDING) / 2) * (1 - valueRatio)
                val top = PADDING + moveDistance
                val left = PADDING
                val right = width - PADDING
                val bottom = top + (height / 2f) - PADDING
                listOf(left, top, right, bottom)
            }
        }

        // Draw thumb
        canvas.drawRoundRect(
            RectF(rect[0], rect[1], rect[2], rect[3]),
            CORNER_RADIUS,
            CORNER_RADIUS,
            paint
        )

        // Draw ON/OFF text
        paint.style = Paint.Style.FILL
        paint.textSize = UICoverUtils.dpToPx(TEXT_SIZE)
        paint.color = textColor
        paint.textAlign = Paint.Align.CENTER

        // Center text in the thumb
        val textX = (rect[0] + rect[2]) / 2
        // Ascent is negative and descent positive, so subtracting their mean moves the baseline
        // until the glyphs' vertical middle sits at the thumb's center.
        val textY = (rect[1] + rect[3]) / 2 -
                (paint.fontMetrics.ascent + paint.fontMetrics.descent) / 2

        // The label follows isOn at once, while the thumb position and color still follow the
        // animation.
        val label = if (isOn) "ON" else "OFF"
        canvas.drawText(label, textX, textY, paint)

    }

    /**
     * Sets the state before animating, so the label flips at the start of the slide.
     */
    fun changeSwitch(value: Boolean) {
        isOn = value
        startAnimation(value)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling stops further frames from invalidating a view that is no longer attached.
        stopAnimation()
    }

    companion object {
        private const val TAG = "SliderSwitch"
        private const val CORNER_RADIUS = 12f
        private const val PADDING = 4f
        private const val TEXT_SIZE = 18f
    }
}
