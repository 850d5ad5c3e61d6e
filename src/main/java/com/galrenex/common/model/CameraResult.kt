/*
 * Camera operation outcome: a singleton success, or an error with a message.
 */
package com.galrenex.common.model

sealed class CameraResult {
    object Success : CameraResult()
    data class Error(val message: String) : CameraResult()
}
