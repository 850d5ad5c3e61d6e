/*
 * Immutable record of one listed app: package name, display label and icon resource id.
 */
package com.galrenex.nspanelpro.ui.toplayer.app_list

data class AppInfo(
    val packageName: String,
    val name: String,
    val iconRes: Int
)
