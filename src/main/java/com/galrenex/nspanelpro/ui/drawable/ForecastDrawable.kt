/*
 * A background drawable that fills its bounds with a rounded rectangle and strokes only the left,
 * top and right edges, with rounded top corners and no bottom line. draw rebuilds all geometry
 * from bounds on each call, using the companion's RADIUS and BORDER_WIDTH.
 */
package com.galrenex.nspanelpro.ui.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

class ForecastDrawable : Drawable() {
    private val paintBg: Paint
    private val paintBorder: Paint

    init {
        paintBg = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = 0x332D3340
        }
        paintBorder = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = 0x40FFFFFF
            strokeWidth = BORDER_WIDTH
        }
    }

    override fun draw(canvas: Canvas) {

        val rect = RectF(bounds)
        canvas.drawRoundRect(rect, RADIUS, RADIUS, paintBg)

        // Straight edges are inset by half the stroke width so the 0.5 px line stays inside
        // bounds. The side lines start RADIUS below the top, where the corner arcs end.
        canvas.drawLine(
            rect.left + BORDER_WIDTH/2,
            rect.top + RADIUS,
            rect.left + BORDER_WIDTH/2,
            rect.bottom - BORDER_WIDTH/2,
            paintBorder
        )

        // For bounds 200 px wide, the top line runs from x 16 to x 184 and meets both arcs.
        canvas.drawLine(
            rect.left + RADIUS,
            rect.top + BORDER_WIDTH/2,
            rect.right - RADIUS,
            rect.top + BORDER_WIDTH/2,
            paintBorder
        )

        canvas.drawLine(
            rect.right - BORDER_WIDTH/2,
            rect.top + RADIUS,
            rect.right - BORDER_WIDTH/2,
            rect.bottom - BORDER_WIDTH/2,
            paintBorder
        )

        val arcL = RectF(
            rect.left,
            rect.top,
            rect.left + 2 * RADIUS,
            rect.top + 2 * RADIUS
        )
        // Angles start at 3 o'clock and grow clockwise, so 180 to 270 runs from the left edge up
        // to the top. The right arc continues from 270 to the right edge.
        canvas.drawArc(arcL, 180f, 90f, false, paintBorder)

        val arcR = RectF(
            rect.right - 2 * RADIUS,
            rect.top,
            rect.right,
            rect.top + 2 * RADIUS
        )
        canvas.drawArc(arcR, 270f, 90f, false, paintBorder)

    }

    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.OPAQUE

    companion object {
        private const val RADIUS = 16f
        private const val BORDER_WIDTH = 0.5f
    }
}
