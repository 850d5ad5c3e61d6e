/*
 * Shows and hides a single app-wide loading dialog, and touches it only inside runnables posted to
 * the main looper. Each show first queues a dismiss of the current dialog and then queues the new
 * one. The looper runs them in order, so the loadingDialog slot ends up holding only the newest
 * dialog. The context-free overload uses the top activity and shows nothing unless that activity
 * is a BaseActivity.
 */
package com.galrenex.nspanelpro.ui.common

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.widget.TextView
import com.galrenex.nspanelpro.ui.base.ActivityCollector
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.utils.TouchInterceptor
import com.veltaFen.R

/**
 * Global loading manager (app-wide uniform style).
 *
 * Usage:
 * - GlobalLoading.show(); ... GlobalLoading.dismiss()
 * - GlobalLoading.show(context, messageRes); ... GlobalLoading.dismiss()
 */
object GlobalLoading {

    /**
     * Read and written only inside posted runnables, so it is accessed on the main thread alone.
     */
    private var loadingDialog: Dialog? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmOverloads
    fun show(context: Context, messageRes: Int? = null) {
        // Both this and the next post go to the same queue, so the old dialog is closed before the
        // slot is overwritten; otherwise it would be lost while still showing.
        dismiss()
        mainHandler.post {
            val msg = messageRes?.let { context.getString(it) }
            val dialog = createLoadingDialog(context, msg)
            loadingDialog = dialog
            dialog?.show()
        }
    }

    @JvmOverloads
    fun show(messageRes: Int? = null) {
        dismiss()
        mainHandler.post {
            // The top activity is looked up when the runnable runs, not when show is called.
            val activity = ActivityCollector.getTopActivity() as? BaseActivity
            if (activity != null) {
                val msg = messageRes?.let { activity.getString(it) }
                val dialog = createLoadingDialog(activity, msg)
                loadingDialog = dialog
                dialog?.show()
            }
        }
    }

    fun dismiss() {
        mainHandler.post {
            val d = loadingDialog ?: return@post
            if (d.isShowing) {
                val ctx = d.context
                // A finishing activity's window is being torn down, so this only drops the
                // reference instead of calling dismiss on it.
                if (ctx is Activity && ctx.isFinishing) {
                    loadingDialog = null
                    return@post
                }
                try {
                    d.dismiss()
                } catch (e: Exception) {
                    Log.i("GlobalLoading", "catch ex: ${e.message}")
                }
            }
            // This is also reached for an already-hidden dialog, so a stale reference is cleared.
            loadingDialog = null
        }
    }

    private fun createLoadingDialog(context: Context, message: String?): Dialog {
        // Transparent window + touch-interception chain
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_global_loading, null)
        // With no message, the layout's own hint text stays.
        message?.let { view.findViewById<TextView>(R.id.tvLoadingHint).text = it }
        val dialog = AlertDialog.Builder(context, R.style.GlobalLoadingStyle)
            .setView(view)
            .setCancelable(false)
            .create()
        dialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            TouchInterceptor.installWindowTouchInterceptor(this)
        }
        return dialog
    }
}
