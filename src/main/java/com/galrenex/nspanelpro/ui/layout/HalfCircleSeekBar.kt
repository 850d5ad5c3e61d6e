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
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * A seek bar drawn as the upper half of a circle, from the left end (minimum) to the right end
 * (maximum). Progress moves in steps; a [ProgressValidator] may refuse a value set by touch.
 */
class HalfCircleSeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * onProgressChanged fires on every accepted step change, whether from a touch or from
     * setProgress with notify; onStopTrackingTouch fires once when the finger lifts or the gesture
     * is cancelled.
     */
    interface OnProgressChangeListener {
        fun onProgressChanged(progress: Float)
        fun onStopTrackingTouch(progress: Float)
    }

    private var minValue = 0f
    private var maxValue = 100f
    private var stepValue = 1f
    private var progressValue = 0f
    private var progressVisible = true
    private var disabled = false
    private var touchDisabled = false
    private var listener: OnProgressChangeListener? = null
    private var validator: ProgressValidator? = null

    private var trackColor = Color.parseColor("#33FFFFFF")
    private var progressColor = Color.parseColor("#FF8A3D")
    private var thumbColor = Color.WHITE
    private var disabledColor = Color.parseColor("#66888888")
    private var trackWidth = UICoverUtils.dpToPx(12f)
    private var thumbRadius = UICoverUtils.dpToPx(14f)

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val arcRect = RectF()

    val minProgress: Float get() = minValue
    val maxProgress: Float get() = maxValue
    val step: Float get() = stepValue
    val progress: Float get() = progressValue

    init {
        context.obtainStyledAttributes(attrs, R.styleable.HalfCircleSeekBar, defStyleAttr, 0).run {
            try {
                minValue = getFloat(R.styleable.HalfCircleSeekBar_minProgress, minValue)
                maxValue = getFloat(R.styleable.HalfCircleSeekBar_maxProgress, maxValue)
                stepValue = getFloat(R.styleable.HalfCircleSeekBar_step, stepValue)
                // The default is the minimum just read, so a layout that sets only a minimum
                // starts the thumb at that minimum.
                progressValue = getFloat(R.styleable.HalfCircleSeekBar_progress, minValue)
                disabled = !getBoolean(R.styleable.HalfCircleSeekBar_enabled, true)
                trackColor = getColor(R.styleable.HalfCircleSeekBar_trackColor, trackColor)
                progressColor = getColor(R.styleable.HalfCircleSeekBar_progressColor, progressColor)
                thumbColor = getColor(R.styleable.HalfCircleSeekBar_thumbColor, thumbColor)
                trackWidth = getDimension(R.styleable.HalfCircleSeekBar_trackWidth, trackWidth)
                thumbRadius = getDimension(R.styleable.HalfCircleSeekBar_thumbRadius, thumbRadius)
            } finally {
                recycle()
            }
        }
        // Attributes may put progress outside the range, so it is clamped once all are read; it is
        // not snapped to the step here.
        progressValue = progressValue.coerceIn(minValue, maxValue)
    }

    fun setOnProgressChangeListener(listener: OnProgressChangeListener?) {
        this.listener = listener
    }

    fun setValidator(validator: ProgressValidator?) {
        this.validator = validator
    }

    fun setMinMaxProgress(min: Float, max: Float) {
        minValue = min
        // A maximum below the minimum collapses the range to the single value min.
        maxValue = if (max < min) min else max
        // Progress is re-clamped but not re-snapped, and the listener is not told.
        progressValue = progressValue.coerceIn(minValue, maxValue)
        invalidate()
    }

    fun setStep(step: Float) {
        // Zero or negative steps are ignored and the previous step stays.
        if (step > 0f) stepValue = step
    }

    /** Sets the progress (kept in range, snapped to the step); [notify] tells the listener. */
    @JvmOverloads
    fun setProgress(progress: Float, notify: Boolean = true) {
        progressValue = snap(progress)
        invalidate()
        if (notify) listener?.onProgressChanged(progressValue)
    }

    /** Hides the progress arc and thumb (only the track shows). */
    fun setProgressVisible(visible: Boolean) {
        progressVisible = visible
        invalidate()
    }

    /** Draws the bar greyed out and ignores touches. */
    fun setDisable(disable: Boolean) {
        disabled = disable
        invalidate()
    }

    /** Ignores touches but keeps the colours. */
    fun setTouchDisabled(disable: Boolean) {
        touchDisabled = disable
    }

    private fun snap(value: Float): Float {
        val clamped = value.coerceIn(minValue, maxValue)
        // setStep refuses non-positive steps, but the XML attribute can still set one; the value
        // is then only clamped.
        if (stepValue <= 0f) return clamped
        // Rounds to the nearest step from the minimum, e.g. min 10, step 5, value 23: 13 / 5 = 2.6
        // rounds to 3, giving 25.
        val steps = ((clamped - minValue) / stepValue).roundToInt()
        // Rounding up can pass the maximum, e.g. min 0, max 10, step 4, value 10: 2.5 rounds to 3,
        // giving 12, which is clamped back to 10.
        return (minValue + steps * stepValue).coerceIn(minValue, maxValue)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Asks for half the width plus room for stroke and thumb, e.g. width 400 px, track 12,
        // thumb 14 gives 226 px.
        val wanted = (width / 2f + trackWidth + thumbRadius).toInt()
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec))
    }

    private fun radius(): Float {
        // Padding is the larger of half the stroke and the thumb radius, so the thumb is not
        // clipped at either end; tiny views give a radius of 0.
        val pad = maxOf(trackWidth / 2f, thumbRadius)
        return min(width / 2f - pad, height - pad * 2f).coerceAtLeast(0f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val r = radius()
        val cx = width / 2f
        // The centre sits one pad above the bottom edge, because both arc ends lie on the centre
        // line.
        val cy = height - maxOf(trackWidth / 2f, thumbRadius)
        arcRect.set(cx - r, cy - r, cx + r, cy + r)
        trackPaint.strokeWidth = trackWidth
        trackPaint.color = trackColor
        // Canvas angles run clockwise from three o'clock, so starting at 180 and sweeping 180
        // draws the upper half from left to right.
        canvas.drawArc(arcRect, 180f, 180f, false, trackPaint)
        if (!progressVisible) return
        // An empty range would divide by zero, so it draws no progress.
        val fraction = if (maxValue > minValue) (progressValue - minValue) / (maxValue - minValue) else 0f
        val sweep = 180f * fraction
        progressPaint.strokeWidth = trackWidth
        // Disabled greys only the progress and thumb; the track keeps its colour.
        progressPaint.color = if (disabled) disabledColor else progressColor
        canvas.drawArc(arcRect, 180f, sweep, false, progressPaint)
        // The thumb sits at the end of the progress arc, e.g. fraction 0.5 gives a sweep of 90, an
        // angle of 270 and the top of the arc.
        val angle = Math.toRadians((180f + sweep).toDouble())
        thumbPaint.color = if (disabled) disabledColor else thumbColor
        canvas.drawCircle(cx + r * cos(angle).toFloat(), cy + r * sin(angle).toFloat(), thumbRadius, thumbPaint)
    }

    private fun progressAt(x: Float, y: Float): Float {
        val cx = width / 2f
        val cy = height - maxOf(trackWidth / 2f, thumbRadius)
        // Angle of the touch from the left end: 0 at the left, 180 at the right, clamped below the centre line.
        var degrees = Math.toDegrees(atan2((cy - y).toDouble(), (cx - x).toDouble())).toFloat()
        // Below the centre atan2 gives negative angles, so the left half pins to the minimum and
        // the right half to the maximum.
        if (y > cy) degrees = if (x < cx) 0f else 180f
        degrees = degrees.coerceIn(0f, 180f)
        // e.g. min 16, max 30, touch straight above the centre (90 degrees) gives 23.
        return minValue + (maxValue - minValue) * (degrees / 180f)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false on ACTION_DOWN means the view gets no more events for that gesture.
        if (disabled || touchDisabled || !isEnabled || !progressVisible) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Keeps a scrolling parent from taking over the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                val newProgress = snap(progressAt(event.x, event.y))
                // Moves within the same step call neither the validator nor the listener.
                if (newProgress != progressValue) {
                    // The validator gets (new, current); a refusal keeps the old value but still
                    // consumes the event. Without a validator every value is accepted.
                    if (validator?.validate(newProgress, progressValue) == false) {
                        validator?.validatedFailCallback()
                        return true
                    }
                    setProgress(newProgress, true)
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                // Reports the last accepted value, even if the validator refused every move.
                listener?.onStopTrackingTouch(progressValue)
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
