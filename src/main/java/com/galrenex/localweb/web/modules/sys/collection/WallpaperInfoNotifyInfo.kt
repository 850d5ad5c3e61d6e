/*
 * Holds one combined wallpaper state used for change filtering.
 */
package com.galrenex.localweb.web.modules.sys.collection

data class WallpaperInfoNotifyInfo(
    val bkimId: String,
    val originalFileName: String,
    val size: Long,
    val isBlur: Boolean
)
