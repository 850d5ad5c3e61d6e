/*
 * Draws a press-to-activate key as a rounded track with an inset rounded thumb and a centred icon,
 * and shrinks the whole view and its icon while it is touched. A touch down animates pressValue
 * toward 1 and calls onKeyDown. An up or cancel animates it back to 0, and only an up calls
 * onKeyUp. Each animation frame stores pressValue and invalidates, so onDraw and dispatchDraw both
 * read it and scale the shapes and the child icon by the same factor. Construction reads the
 * direction and optional maxWidth/maxHeight from XML attributes, and onMeasure uses the last two
 * to cap the size.
 */
package com.galrenex.nspanelpro.ui.layout

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R

class KeyPress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Maps the integer KeyPressDirection attribute; fromValue returns HORIZONTAL for any value not
     * listed.
     */
    enum class KeyPressDirection(val value: Int) {
        HORIZONTAL(0),
        VERTICAL(1);

        companion object {
            fun fromValue(value: Int): KeyPressDirection {
                return KeyPressDirection.entries.find { it.value == value } ?: HORIZONTAL
            }
        }
    }

    companion object {
        private const val TAG = "KeyPress"
        private const val CORNER_RADIUS_TRACK = 12f
        private const val CORNER_RADIUS_THUMB = 8f
        private const val PADDING = 4f
        /**
         * Scale when fully pressed: scale = 1 - pressValue * (1 - PRESS_SCALE), so pressValue 1
         * gives 0.88 and 0.5 gives 0.94.
         */
        private const val PRESS_SCALE = 0.88f

    }

    private val trackColor: Int
    private val thumbColor: Int
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    /**
     * Press amount from 0 (released) to 1 (pressed), and the starting point of each new animation.
     */
    private var pressValue = 0f
    private var pressAnimator: ValueAnimator? = null
    /**
     * Int.MAX_VALUE means no cap; onMeasure rewrites a measure spec only when a real limit was
     * read.
     */
    private var maxWidth = Int.MAX_VALUE
    private var maxHeight = Int.MAX_VALUE
    var direction = KeyPressDirection.HORIZONTAL
    var onKeyDown: (() -> Unit)? = null
    var onKeyUp: (() -> Unit)? = null

    init {
        trackColor = ContextCompat.getColor(context, R.color.translucentGray)
        thumbColor = ContextCompat.getColor(context, R.color.electricIndigo)

        // A FrameLayout skips onDraw by default; this turns on drawing of the track and thumb.
        setWillNotDraw(false)
        // Being clickable makes super.onTouchEvent return true for ACTION_DOWN, so the view keeps
        // receiving the following UP or CANCEL.
        isClickable = true
        val midIcon = ImageView(context).apply {
            this.layoutParams = LayoutParams(
                UICoverUtils.dpToIntPx(24f),
                UICoverUtils.dpToIntPx(24f),
                Gravity.CENTER
            )
            setImageResource(R.drawable.ic_key_press)
            // The icon takes no clicks, so touches on it reach this view's onTouchEvent.
            isClickable = false
            isFocusable = false
        }
        addView(midIcon)

        context.theme.obtainStyledAttributes(attrs, R.styleable.KeyPress, 0, 0).apply {
            try {
                direction = KeyPressDirection.fromValue(
                    getInt(
                        R.styleable.KeyPress_KeyPressDirection,
                        KeyPressDirection.HORIZONTAL.value
                    )
                )
            } finally {
                recycle()
            }
        }
        context.theme.obtainStyledAttributes(
            attrs, intArrayOf(
                android.R.attr.maxWidth,
                android.R.attr.maxHeight,
            ), 0, 0
        ).apply {
            try {
                // Indexes 0 and 1 follow the order of the attribute array above; a missing
                // attribute keeps Int.MAX_VALUE.
                maxWidth = getDimensionPixelSize(0, Int.MAX_VALUE)
                maxHeight = getDimensionPixelSize(1, Int.MAX_VALUE)
            } finally {
                recycle()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        Log.d(TAG, "maxWidth=$maxWidth maxHeight=$maxHeight")
        // With a cap the size becomes min(offered, cap) in EXACTLY mode: offered 500 with maxWidth
        // 300 gives exactly 300, and offered 200 gives exactly 200.
        val widthMode = if (maxWidth == Int.MAX_VALUE) widthMeasureSpec else {
            val widthSize = MeasureSpec.getSize(widthMeasureSpec).coerceAtMost(maxWidth)
            MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY)
        }
        val heightMode = if (maxHeight == Int.MAX_VALUE) heightMeasureSpec else {
            val heightSize = MeasureSpec.getSize(heightMeasureSpec).coerceAtMost(maxHeight)
            MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMode, heightMode)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                animatePress(true)
                Log.d(TAG, "onTouchEvent: onKeyDown $onKeyDown")
                onKeyDown?.invoke()
            }

            // A cancel shrinks the key back like a release but does not call onKeyUp.
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                animatePress(false)
                if (event.action == MotionEvent.ACTION_UP) {
                    onKeyUp?.invoke()
                }
            }
        }
        return super.onTouchEvent(event)
    }

    private fun animatePress(pressed: Boolean) {
        // Cancelling first stops an older animation from overwriting pressValue. The new one
        // starts from the current value, so releasing at 0.5 animates 0.5 to 0 over 200 ms without
        // a jump.
        pressAnimator?.cancel()
        pressAnimator = ValueAnimator.ofFloat(pressValue, if (pressed) 1f else 0f).apply {
            duration = if (pressed) 80L else 200L
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                pressValue = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        val scale = 1f - pressValue * (1f - PRESS_SCALE)

        canvas.save()
        // Scaling about the centre keeps the shrunken key centred, and save/restore limits the
        // scale to this drawing.
        canvas.scale(scale, scale, w / 2f, h / 2f)

        paint.color = trackColor

        canvas.drawRoundRect(
            RectF(0f, 0f, w, h),
            CORNER_RADIUS_TRACK, CORNER_RADIUS_TRACK,
            paint
        )

        // The thumb is inset by PADDING on every side, so a thin edge of track colour shows around
        // it.
        paint.color = thumbColor
        canvas.drawRoundRect(
            RectF(PADDING, PADDING, w - PADDING, h - PADDING),
            CORNER_RADIUS_THUMB, CORNER_RADIUS_THUMB,
            paint
        )

        canvas.restore()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the animator so it no longer updates or invalidates a detached view.
        pressAnimator?.cancel()
    }

    /**
     * Children (the icon) are drawn in this separate pass, so the same scale is applied here to
     * shrink them along with the shapes.
     */
    override fun dispatchDraw(canvas: Canvas) {
        val scale = 1f - pressValue * (1f - PRESS_SCALE)
        canvas.save()
        canvas.scale(scale, scale, width / 2f, height / 2f)
        super.dispatchDraw(canvas)
        canvas.restore()
    }
}
