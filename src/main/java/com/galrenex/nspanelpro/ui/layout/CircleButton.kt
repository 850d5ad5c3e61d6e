/*
 * Draws a round button entirely on a canvas: a filled disc, a thin ring in the same fill color, a
 * centered label shortened with an ellipsis when too wide, and a mask while pressed. Styled
 * attributes set the initial values once, and the setters change them and request a redraw.
 * onTouchEvent sets the pressed flag that drawContent reads, and onDraw runs drawContent directly,
 * or through a half-transparent layer when the button is disabled.
 */
package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.galrenex.nspanelpro.utils.getCrowdinString
import com.veltaFen.R
import kotlin.math.min

class CircleButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var circleButtonText: String = ""
    private var circleButtonTextSize: Float = 0f
    private var circleButtonTextColor: Int = 0
    private var buttonFill: Int = 0

    init {
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.CircleButton,
            0, 0
        ).apply {
            try {
                circleButtonText = getCrowdinString(this,context, R.styleable.CircleButton_circleButtonText) ?:""
                circleButtonTextSize = getDimension(R.styleable.CircleButton_circleButtonTextSize, 100f)
                circleButtonTextColor = getColor(R.styleable.CircleButton_circleButtonTextColor, Color.WHITE)
                buttonFill = getColor(R.styleable.CircleButton_circleButtonFill, Color.LTGRAY)
                // The attribute means disabled, so it is negated; without it the button starts
                // enabled.
                isEnabled = getBoolean(R.styleable.CircleButton_disabled, false).not()
            } finally {
                recycle()
            }
        }
    }

    fun drawContent(canvas: Canvas) {
        // Style is FILL here because every earlier pass ends by setting FILL, so this disc is
        // solid.
        paint.color = buttonFill
        val centerX = width / 2f
        val centerY = height / 2f
        // For a 100 by 80 view, the disc radius is (80 - 10) / 2 = 35, and the ring radius is 38.5
        // with a 3 px stroke spanning 37 to 40, so the ring reaches the edge.
        val radius = (min(width, height) - BORDER_GAP) / 2

        canvas.drawCircle(centerX, centerY, radius, paint)
        paint.apply {
            style = Paint.Style.STROKE
            strokeWidth = BORDER_WIDTH
        }
        val borderRadius = (min(width, height) - BORDER_WIDTH) / 2
        canvas.drawCircle(centerX, centerY, borderRadius, paint)

        paint.textSize = circleButtonTextSize
        paint.color = circleButtonTextColor
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
        val textPaint = TextPaint(paint)
        // Text room is the short side minus both gaps and both borders, 80 - 20 - 6 = 54 px in
        // that example.
        val maxWidth = (min(width, height) - BORDER_GAP * 2 - BORDER_WIDTH * 2).coerceAtLeast(0f)
        // When the room is zero, ellipsizing is skipped and the full label is drawn.
        val label = if (textPaint.measureText(circleButtonText) > maxWidth && maxWidth > 0f) {
            TextUtils.ellipsize(circleButtonText, textPaint, maxWidth, TextUtils.TruncateAt.END)
                .toString()
        } else {
            circleButtonText
        }
        val fontMetrics = paint.fontMetrics
        // ascent is negative, so subtracting half of ascent plus descent lowers the baseline until
        // the glyphs are centered on centerY.
        val baseline = centerY - (fontMetrics.ascent + fontMetrics.descent) / 2
        canvas.drawText(label, centerX, baseline, paint)

        if (isPressed) {
            paint.color = resources.getColor(R.color.buttonActiveMask)
            paint.style = Paint.Style.FILL
            canvas.drawCircle(centerX, centerY, borderRadius, paint)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isEnabled) {
            drawContent(canvas)
            return
        }

        // Drawing everything into one layer at alpha 127 of 255 dims the whole composite at once,
        // so overlapping shapes do not show through each other.
        val saveLayer = canvas.saveLayerAlpha(
            0f,
            0f,
            width.toFloat(),
            height.toFloat(),
            127
        )
        drawContent(canvas)
        canvas.restoreToCount(saveLayer)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isPressed = true
                invalidate()
            }

            // Cancel only clears the pressed state, so an interrupted gesture is not a click.
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                isPressed = false
                invalidate()
                if (event.action == MotionEvent.ACTION_UP) performClick()
            }

            else -> {}
        }
        // Consuming ACTION_DOWN is what delivers the later UP or CANCEL; moves are ignored, so
        // lifting the finger anywhere still clicks.
        return true
    }

    fun setButtonFill(fill: Int) {
        buttonFill = fill
        invalidate()
    }

    fun setText(text: String) {
        circleButtonText = text
        invalidate()
    }

    fun setTextSize(textSize: Float) {
        circleButtonTextSize = textSize
        invalidate()
    }

    fun setTextColor(textColor: Int) {
        circleButtonTextColor = textColor
        invalidate()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
    }

    companion object {
        private const val TAG = "CircleButton"
        private const val BORDER_WIDTH = 3f
        private const val BORDER_GAP = 10f
    }
}
