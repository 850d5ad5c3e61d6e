package com.galrenex.common.utils

/**
 * The reply of a request sent to a device: error 0 means success, config holds the result.
 */
data class SendRequestToDeviceApiResponse<T>(
    val error: Int,
    val config: T?
)
