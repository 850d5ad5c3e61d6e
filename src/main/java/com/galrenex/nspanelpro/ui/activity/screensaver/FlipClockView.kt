package com.galrenex.nspanelpro.ui.activity.screensaver

import android.content.Context
import android.util.AttributeSet
import android.widget.TextClock

/** The screensaver's clock (activity_screen_saver's flip_clock): the current time, kept up to date by TextClock. */
class FlipClockView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextClock(context, attrs)
