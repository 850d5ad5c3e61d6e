/*
 * Two helpers for the thermostat view. MinuteUpdater polls the clock every second on the main
 * looper and fires its callback on minute changes between start and stop. StatusViewManager
 * remembers the last status text and icon so restoreIfNeeded can reapply them, while clearStatus
 * forgets them.
 */
package com.galrenex.nspanelpro.ui.viewholder.models.thermostat

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.util.Calendar

object ThermostatUIUtils {

    class MinuteUpdater(private val callback: (Calendar) -> Unit) {
        private val handler = Handler(Looper.getMainLooper())
        private var lastTriggerMinute: Int = -1  // 记录最后触发的分钟

        private val updateRunnable = object : Runnable {
            override fun run() {
                val now = Calendar.getInstance()
                val currentMinute = now.get(Calendar.MINUTE)

                // 分钟变化时触发（首次仅在整分触发）
                if (currentMinute != lastTriggerMinute && (lastTriggerMinute != -1 || now.get(Calendar.SECOND) == 0)) {
                    // The first tick fires only on second 0. Started at 10:05:30, it waits and
                    // fires at the 10:06 tick; started at 10:05:00, it fires at once. Later ticks
                    // fire on any minute change.
                    callback(now)
                }
                // Kept across stop and start, so a restart in a later minute fires on its first
                // tick.
                lastTriggerMinute = currentMinute  // 更新最后记录的分钟
                handler.postDelayed(this, 1000)
            }
        }

        fun start() {
            handler.post(updateRunnable)
        }

        fun stop() {
            handler.removeCallbacks(updateRunnable)
        }
    }

    class StatusViewManager(
        private val rootView: View,
        private val textView: TextView,
        private val imageView: ImageView
    ) {
        private var currentState: Pair<String, Int>? = null

        fun updateVisibility(visible: Boolean) {
            rootView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }

        fun setStatus(statusText: String, iconRes: Int) {
            currentState = statusText to iconRes
            textView.text = statusText
            imageView.setImageResource(iconRes)
            updateVisibility(true)
        }

        fun clearStatus() {
            currentState = null
            updateVisibility(false)
        }

        // 恢复之前保存的状态显示
        fun restoreIfNeeded() {
            // Does nothing after clearStatus, since that drops the saved state.
            currentState?.let {
                setStatus(it.first, it.second)
            }
        }
    }
}
