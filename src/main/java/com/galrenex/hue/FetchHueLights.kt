/*
 * Sends a Hue lights request for the given bridge IP and token through the shared HTTP client and
 * returns its ApiResult.
 */
package com.galrenex.hue

import com.galrenex.common.http.ApiResult
import com.galrenex.common.http.HttpClient

internal suspend fun fetchHueLights(bridgeIp: String, token: String): ApiResult<HueLightsResponse> {
    val request = HueLightsRequest(HueBridgeManager.mContext, bridgeIp, token)
    val client = HttpClient.getInstance()
    return client.execute(request)
}
