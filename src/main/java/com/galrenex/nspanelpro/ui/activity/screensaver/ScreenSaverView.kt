/*
 * Full-screen screensaver view inflated from the screen-saver layout that shows the date, alarm,
 * security mode, unread messages and a do-not-disturb icon. A host calls render with a
 * ScreenSaverState whenever the data changes and calls updateDndModeUI on its own for the
 * do-not-disturb icon. A tap on the view, or on the message icon, finishes the DreamService when
 * the context is one.
 */
package com.galrenex.nspanelpro.ui.activity.screensaver

import android.content.Context
import android.service.dreams.DreamService
import android.util.Log
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.galrenex.nspanelpro.ui.toplayer.message_center.MessageBoardFragment
import com.veltaFen.R

class ScreenSaverView(context: Context) : FrameLayout(context) {
    lateinit var bottomInfoContainer: LinearLayout
    lateinit var mTvDate: TextView
    lateinit var mIvAlarm: ImageView
    lateinit var mTvAlarm: TextView
    lateinit var mIvSecurity: ImageView
    lateinit var mTvSecurity: TextView
    lateinit var mTvSeparator: TextView
    lateinit var mMessageContainer: FrameLayout
    lateinit var mDndModeIcon: ImageView

    /**
     * Views are looked up once here, so every lateinit field is set before render or
     * updateDndModeUI can run.
     */
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.activity_screen_saver, this, true)
        bottomInfoContainer = findViewById(R.id.bottom_info_container)
        mTvDate = findViewById(R.id.tv_date)
        mIvAlarm = findViewById(R.id.iv_alarm)
        mTvAlarm = findViewById(R.id.tv_alarm_time)
        mIvSecurity = findViewById(R.id.iv_security)
        mTvSecurity = findViewById(R.id.tv_security_mode)
        mTvSeparator = findViewById(R.id.tv_separator)
        mMessageContainer = findViewById(R.id.fl_message_board_icon_container)
        mDndModeIcon = findViewById(R.id.iv_dnd_mode)

        // With a context that is not a DreamService, the safe cast yields null and the tap does
        // nothing.
        setOnClickListener {
            (context as? DreamService)?.finish()
        }
    }

    fun updateDndModeUI(active: Boolean) {
        mDndModeIcon.isVisible = active
    }

    fun render(state: ScreenSaverState) {
        mTvDate.text = state.date
        mTvAlarm.isGone = state.alarm.isEmpty()
        // Each icon follows its text, so an empty alarm string hides both the alarm icon and the
        // alarm time.
        mIvAlarm.isGone = mTvAlarm.isGone
        mTvAlarm.text = state.alarm
        mTvSecurity.isGone = state.security.isEmpty()
        mIvSecurity.isGone = mTvSecurity.isGone
        mTvSecurity.text = state.security
        // The separator shows only when both alarm and security are present; for example, alarm
        // "07:00" with an empty security string hides it.
        mTvSeparator.isGone = !(state.alarm.isNotEmpty() && state.security.isNotEmpty())
        mMessageContainer.isGone = !state.hasUnreadMessage
        // The listener is set again on every render; it opens the message board and then ends the
        // dream when the context is a DreamService.
        mMessageContainer.setOnClickListener {
            Log.d("mMessageContainer", "setOnClickListener: ")

            MessageBoardFragment.start(context)
            (context as? DreamService)?.finish()
        }
    }
}
