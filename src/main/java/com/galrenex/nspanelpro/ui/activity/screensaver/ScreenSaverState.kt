package com.galrenex.nspanelpro.ui.activity.screensaver

/** What the screensaver shows: the date, the next alarm and the armed security mode ("" hides each), and a new message. */
data class ScreenSaverState(
    val date: String = "",
    val alarm: String = "",
    val security: String = "",
    val hasUnreadMessage: Boolean = false
)
