/*
 * Shows one custom toast at a time, with an optional status icon, through a single
 * application-wide instance. Every show call posts to the main looper, so it can come from any
 * thread, and each new toast cancels the one before it.
 */
package com.galrenex.nspanelpro.ui.common

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import com.galrenex.nspanelpro.ui.base.MainApplication
import com.veltaFen.R
import com.veltaFen.databinding.NotificationToastLayoutBinding

class GlobalToasty private constructor(private val context: Context) {

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Bottom centre with no offset until setDefaultConfig moves toasts to the top.
     */
    private var gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    private var yOffset = 0
    private var duration = Toast.LENGTH_SHORT
    private var currentToast: Toast? = null

    fun setDefaultConfig() {
        gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        // A tenth of the screen height: on a 1920-pixel-high display the toast sits 192 pixels
        // below the top.
        yOffset = context.resources.displayMetrics.heightPixels / 10
        duration = Toast.LENGTH_SHORT
    }

    fun showError(message: String) = show(message, R.drawable.toast_fail)

    fun showWarning(message: String) = show(message, R.drawable.toast_info)

    fun showInfo(message: String) = show(message, R.drawable.toast_info)

    fun showSuccess(message: String) = show(message, R.drawable.toast_success)

    fun showNormal(message: String) = show(message, R.drawable.toast_info)

    fun showNormalWithoutIcon(message: String) = show(message, null)

    private fun show(message: String, iconRes: Int?) {
        mainHandler.post {
            val binding = NotificationToastLayoutBinding.inflate(LayoutInflater.from(context))
            binding.btnClose.visibility = View.GONE
            if (iconRes == null) {
                binding.ivIcon.visibility = View.GONE
            } else {
                binding.ivIcon.setImageResource(iconRes)
            }
            binding.tvMessage.text = message
            // Cancelling first keeps rapid messages from queuing, so only the latest stays
            // visible.
            currentToast?.cancel()
            currentToast = Toast(context).apply {
                @Suppress("DEPRECATION")
                view = binding.root
                setGravity(this@GlobalToasty.gravity, 0, this@GlobalToasty.yOffset)
                duration = this@GlobalToasty.duration
                show()
            }
        }
    }

    companion object {
        @Volatile
        private var instance: GlobalToasty? = null

        fun getInstance(context: Context = MainApplication.context): GlobalToasty =
            instance ?: synchronized(this) {
                // The application context is kept so no activity is held. The first caller's
                // context wins and later arguments are ignored.
                instance ?: GlobalToasty(context.applicationContext ?: context).also { instance = it }
            }
    }
}
