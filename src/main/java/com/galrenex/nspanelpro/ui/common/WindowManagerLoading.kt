package com.galrenex.nspanelpro.ui.common

import android.content.Context
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.galrenex.common.log.Logger
import com.veltaFen.R

/**
 * A loading overlay added straight to the window manager, so it stays above every screen (for
 * example while Wi-Fi reconnects and activities come and go).
 */
object WindowManagerLoading {
    private const val TAG = "WindowManagerLoading"
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Until init is called, show does nothing.
     */
    private var appContext: Context? = null
    private var loadingView: View? = null

    fun init(context: Context) {
        appContext = context.applicationContext ?: context
    }

    fun show() {
        // Posting runs show and dismiss on the main thread, in the order they were called.
        mainHandler.post {
            val context = appContext ?: return@post
            // Only one overlay at a time; further calls to show are ignored while it is up.
            if (loadingView != null) return@post
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_global_loading, null)
            // TYPE_APPLICATION_OVERLAY needs the overlay permission. Without it addView throws,
            // the error is logged, and no overlay is recorded.
            val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT
            ).apply { gravity = Gravity.CENTER }
            try {
                windowManager.addView(view, params)
                // Recorded only after addView succeeds, so dismiss never removes a view that was
                // never added.
                loadingView = view
            } catch (e: Exception) {
                Logger.e(TAG, "show failed: $e")
            }
        }
    }

    fun dismiss() {
        mainHandler.post {
            val view = loadingView ?: return@post
            val context = appContext ?: return@post
            try {
                (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(view)
            } catch (e: Exception) {
                Logger.e(TAG, "dismiss failed: $e")
            }
            // Cleared even when removal fails, so the next show can add a new overlay.
            loadingView = null
        }
    }
}
