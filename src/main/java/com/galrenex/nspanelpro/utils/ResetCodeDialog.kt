/*
 * Shows a code as a full-screen overlay window with a translucent backdrop and a close button.
 * Only one overlay is kept at a time in shared singleton state. show always clears any earlier
 * overlay first, and dismiss removes the view and runs the stored callback once.
 */
package com.galrenex.nspanelpro.utils

import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.veltaFen.R

object ResetCodeDialog {
    private var windowManager: WindowManager? = null
    private var floatingView: View? = null

    private var onDismiss: (() -> Unit)? = null // 保存回调

    fun show(context: Context, code: String, onDismiss: () -> Unit = {}) {
        // This must run before the new callback is stored. Storing it first would make this
        // dismiss invoke and clear the new callback at once.
        dismiss() // 先确保清理之前的

        this.onDismiss = onDismiss

        val dialogView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_reset_code, null)

        val btnClose = dialogView.findViewById<ImageView>(R.id.btnClose)
        val tvCode = dialogView.findViewById<TextView>(R.id.tvResetCode)

        btnClose.setOnClickListener { dismiss() }
        // Spaces out the characters, e.g. "4827" becomes "4 8 2 7".
        tvCode.text = code.chunked(1).joinToString(" ")

        val baseView = FrameLayout(context).apply {
            setBackgroundColor(0x80222222.toInt()) // 黑色半透明背景
            addView(
                dialogView,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                )
            )
        }

        floatingView = baseView

        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val layoutParams = WindowManager.LayoutParams().apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
            flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            format = PixelFormat.TRANSLUCENT
            // This overlay type needs the draw-over-other-apps permission, or addView throws.
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        }

        windowManager?.addView(baseView, layoutParams)
    }

    fun dismiss() {
        try {
            floatingView?.let { windowManager?.removeView(it) }
        } catch (_: Exception) {}
        floatingView = null

        // 回调 onDismiss
        onDismiss?.invoke()
        // Clearing the callback means later dismiss calls never run it again.
        onDismiss = null
    }
}
