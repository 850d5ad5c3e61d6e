/*
 * Names the three kinds of OTA package that evaluate sizes and caches.
 */
package com.galrenex.common.ota

import android.util.Log

enum class PackageType {
    APK,
    ROM,
    CUBE;

    init {
        Log.v("PackageType", "使用包类型: $name")
    }
}
