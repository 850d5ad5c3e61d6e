/*
 * Describes one downloadable OTA package, filled by Gson from the JSON keys named in
 * SerializedName: its download url, digest, and internal and external version strings.
 */
package com.galrenex.common.ota

import android.util.Log

import com.google.gson.annotations.SerializedName

/**
 * isImportantReminder is nullable, so readers must handle null as well as true and false.
 */
data class OtaPackageInfo(
    @SerializedName("url")
    val url: String,
    @SerializedName("digest")
    val digest: String,
    @SerializedName("internalVersion")
    val internalVersion: String,
    @SerializedName("externalVersion")
    val externalVersion: String,
    @SerializedName("isImportantReminder")
    val isImportantReminder: Boolean? = false
) {
    companion object {
        private const val TAG = "OtaPackageInfo"
    }

    init {
        Log.d(TAG, "创建OTA包信息: url=$url, digest=$digest, internalVersion=$internalVersion, externalVersion=$externalVersion")
    }
}
