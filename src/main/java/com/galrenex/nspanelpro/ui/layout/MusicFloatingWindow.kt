package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * A floating sound button shown above every screen while a reminder's music plays. Tapping it stops
 * that music and reports which one through [clickEvent].
 */
class MusicFloatingWindow {

    companion object {
        private const val TAG = "MusicFloatingWindow"
        /**
         * Shared by every window shown. tryEmit never suspends; the single buffer slot holds one
         * click while a collector is busy.
         */
        private val _clickEvent = MutableSharedFlow<String?>(extraBufferCapacity = 1)
        val clickEvent: SharedFlow<String?> = _clickEvent
    }

    /** Shows the button; the returned function removes it. */
    fun show(context: Context, musicPlayId: String?): () -> Unit {
        // The application context keeps the overlay from holding on to the activity that showed
        // it.
        val appContext = context.applicationContext ?: context
        val windowManager = appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = UICoverUtils.dpToPxExt(64)
        val button = ImageView(appContext).apply {
            setImageResource(R.drawable.sound_on)
            setOnClickListener {
                SystemSettingManager.stopMusicPlay(musicPlayId)
                _clickEvent.tryEmit(musicPlayId)
            }
        }
        // An application overlay needs the draw-over-apps permission; without it addView throws,
        // and that is caught below.
        val params = WindowManager.LayoutParams(
            size, size,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.END or Gravity.BOTTOM
            // With END|BOTTOM gravity, x and y are offsets from the bottom-right corner.
            x = UICoverUtils.dpToPxExt(24)
            y = UICoverUtils.dpToPxExt(24)
        }
        try {
            windowManager.addView(button, params)
        } catch (e: Exception) {
            Logger.e(TAG, "show failed: $e")
            // If the button could not be added, the remover does nothing.
            return {}
        }
        // The flag makes repeated calls remove the view only once; runCatching absorbs a view that
        // is already detached.
        var removed = false
        return {
            if (!removed) {
                removed = true
                runCatching { windowManager.removeView(button) }
            }
        }
    }
}
