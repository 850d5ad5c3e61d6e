/*
 * Outcome of a camera operation: either success or an error carrying a message.
 */
package com.galrenex.nspanelpro.ui.data

/**
 * 相机操作结果密封类
 */
sealed class CameraResult {
    object Success : CameraResult()
    data class Error(val message: String) : CameraResult()
}
