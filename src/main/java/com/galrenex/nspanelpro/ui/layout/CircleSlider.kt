/*
 * Draws a circular progress ring: a gray full circle with an orange arc that starts at the top and
 * sweeps by value over total. startAnimation builds a new ValueAnimator that moves value toward
 * total or toward zero and redraws on each frame. Pausing, stopping and detaching from the window
 * all act on that current animator.
 */
package com.galrenex.nspanelpro.ui.layout

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.veltaFen.R
import kotlin.math.abs
import kotlin.math.min

class CircleSlider @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    private val paint: Paint
    private var total: Float = 0f
    private var value: Float = 0f
    var animator: ValueAnimator

    init {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        animator = ValueAnimator.ofFloat(0f, 0f)
        // A LinearLayout skips onDraw by default; turning this flag off lets the ring render.
        setWillNotDraw(false)
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.CircleSlider,
            0, 0
        ).apply {
            try {
                total = getFloat(R.styleable.CircleSlider_total, 0f)
                value = getFloat(R.styleable.CircleSlider_value, 0f)
            } finally {
                recycle()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        Log.d(TAG, "画布尺寸 $width $height")
        val centerX = width / 2f
        val centerY = height / 2f
        paint.style = Paint.Style.STROKE
        paint.color = ContextCompat.getColor(context, R.color.carbonGray)
        paint.strokeWidth = STROKE_WIDTH
        paint.strokeCap = Paint.Cap.ROUND
        // The radius keeps half the stroke inside the view, so the 6 px line is not clipped at the
        // edge.
        val radius = (min(width, height) - STROKE_WIDTH) / 2
        canvas.drawCircle(centerX, centerY, radius, paint)
        paint.color = ContextCompat.getColor(context, R.color.sunsetOrange)
        // Starting at -90 degrees puts zero at twelve o'clock, and the sweep runs clockwise; with
        // total 60000 and value 15000 it covers 90 degrees.
        canvas.drawArc(
            RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius),
            -90f,
            value / total * 360f,
            false,
            paint
        )
    }

    fun startAnimation(forward: Boolean = true) {
        animator.cancel()
        val targetValue = if (forward) total else 0f
        animator = ValueAnimator.ofFloat(value, targetValue)
        // The duration equals the remaining distance in milliseconds, one unit per ms, so going
        // forward from 15000 to 60000 lasts 45000 ms.
        animator.duration = abs(targetValue - value).toLong()
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener {
            value = it.animatedValue as Float
            invalidate()
        }
        animator.start()
    }

    fun pauseAnimation() {
        animator.pause()
    }

    fun stopAnimation() {
        animator.cancel()
    }

    /**
     * Stores the value without invalidating; the arc moves on the next redraw.
     */
    fun setValue(newValue: Long) {
        value = newValue.toFloat()
    }

    fun setTotal(newTotal: Long) {
        total = newTotal.toFloat()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator.cancel()
    }

    companion object {
        private const val TAG = "CircleSlider"
        private const val STROKE_WIDTH = 6f
    }
}
