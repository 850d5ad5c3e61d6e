package com.galrenex.nspanelpro.ui.toplayer.app_list

import android.graphics.drawable.Drawable

/** One installed app that can be chosen as the app started at boot. */
data class LaunchAppItemData(
    val appLogo: Drawable,
    val titleText: String,
    val packageName: String,
    var isCurrent: Boolean
)
