/*
 * Draws an on/off toggle as a rounded outline with a filled circle that slides between its ends
 * while blending from the off colour to the on colour. A single float, animationValue, runs from 0
 * (off) to 100 (on) and drives both the knob position and the colour. onDraw reads it, while
 * startAnimation and setSwitchStatus write it. changeSwitch animates to the new state,
 * setSwitchStatus jumps straight to it, and detaching from the window cancels any running
 * animation.
 */
package com.galrenex.nspanelpro.ui.layout

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.veltaFen.R
import kotlin.math.max
import kotlin.math.min

class CKSwitch  : View{

    var isOn:Boolean = false
    private val borderColor: Int = ContextCompat.getColor(context, R.color.disableColor)
    private val switchOnColor: Int = ContextCompat.getColor(context, R.color.accentBlue)
    private val switchOffColor: Int = ContextCompat.getColor(context, R.color.disableColor)
    /**
     * Progress from 0 to animationTotal; the overshoot interpolator can push it slightly past
     * either end during an animation.
     */
    private var animationValue: Float = 0f
    private val animationTotal: Float = 100f

    var animator: ValueAnimator = ValueAnimator.ofFloat(0f, 100f)

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // --- Enable onDraw for this view ---
        setWillNotDraw(false)

        // --- read xml sets ---
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.CKSwitch, 0, 0)

        try {
            isOn = typedArray.getBoolean(R.styleable.CKSwitch_cKSwitchIsOn, isOn)
            // Matching animationValue to isOn here makes the first draw show the knob resting at
            // the correct end without animating.
            animationValue = if (!isOn) 0f else animationTotal
        } finally {
            typedArray.recycle()
        }
    }


    fun startAnimation(isForward: Boolean = true) {
        animator.cancel()
        // Starting from the current animationValue instead of 0 or 100 lets a toggle during a
        // running animation reverse from where the knob is. Cancelling the old animator first
        // stops its listener from writing the value alongside the new one.
        animator = ValueAnimator.ofFloat(animationValue, if (isForward) animationTotal else 0f).apply {
            duration = 300
            interpolator = OvershootInterpolator(1.5f)
            addUpdateListener { animation ->
                animationValue = animation.animatedValue as Float
                invalidate()
            }
        }
        animator.start()
    }

    fun stopAnimation() {
        animator.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        // Draw the border
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = BORDER_WIDTH
        paint.color = borderColor
        // The stroke is centred on a rect inset by BORDER_WIDTH, so the 2 px line covers about 1
        // to 3 px from each edge; BORDER_WIDTH and PADDING are used as raw pixels, not scaled by
        // density.
        canvas.drawRoundRect(
            RectF(
                BORDER_WIDTH,
                BORDER_WIDTH,
                width.toFloat() - BORDER_WIDTH,
                height.toFloat() - BORDER_WIDTH
            ),
            height.toFloat() / 2f,
            height.toFloat() / 2f,
            paint
        )

        // Draw the switch
        val fill = animationValue / animationTotal
        // The colour uses the clamped ratio, so overshoot past 0 or 100 stays between the two
        // colours.
        val percentage = min(1f, max(0f, fill))

        // Calculate the switch color
        paint.color = ColorUtils.blendARGB(switchOffColor, switchOnColor, percentage)
        paint.style = Paint.Style.FILL

        // Draw the circle; its position follows the unclamped value so the overshoot is visible
        val radius: Float = (height.toFloat() - PADDING * 2f - BORDER_WIDTH * 2f) / 2f
        val startX: Float = PADDING + BORDER_WIDTH
        val rightBoundX: Float = width.toFloat() - PADDING - BORDER_WIDTH
        val pathLeftBoundX: Float = startX + radius
        val pathRightBoundX: Float = rightBoundX - radius
        val pathWidth: Float = pathRightBoundX - pathLeftBoundX

        val cx: Float = pathLeftBoundX + pathWidth * fill
        val cy: Float = PADDING + radius + BORDER_WIDTH
        canvas.drawCircle(cx, cy, radius, paint)
    }

    fun changeSwitch(isTurningOn: Boolean) {
        // isOn takes the target state at once while the knob is still moving, so anything reading
        // it sees the new state during the animation.
        isOn = isTurningOn
        startAnimation(isTurningOn)
    }

    fun setSwitchStatus(isTurningOn: Boolean) {
        // Cancelling first stops a running animator from overwriting the value set here on its
        // next frame.
        stopAnimation()
        isOn = isTurningOn
        animationValue = if (isTurningOn) animationTotal else 0f
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    companion object {
        private const val BORDER_WIDTH = 2f
        private const val PADDING = 6f
        private const val TAG = "CKSwitch"
    }
}
