/*
 * Handles an incoming proxy request. It picks a handler from the payload's template number, sends
 * the request through the shared HttpClient as a ProxyHttp2WsRequest, and on success publishes a
 * JSON reply over MQTT with the caller's user properties. Unknown templates, failed calls and
 * unsuccessful responses are only logged, and no reply is sent.
 */
package com.galrenex.zigbee.business.api_proxy_reques

import android.content.Context
import android.util.Log
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.zigbee.ZigbeeManager
import com.galrenex.zigbee.business.api_proxy_reques.api.ProxyHttp2WsRequest
import com.galrenex.zigbee.business.api_proxy_reques.api.ProxyHttp2WsResponse
import com.google.gson.Gson
import org.eclipse.paho.mqttv5.common.packet.UserProperty

private const val TAG = "onAPIProxyRequest"

suspend fun onAPIProxyRequestHandle(
    context: Context,
    payload: APIProxyRequestPayload,
    userProperties: List<UserProperty>
) {

    Logger.d(TAG, "onAPIProxyRequest payload : $payload")
    // templateType() is null for numbers that match no ProxyTemplate entry, so such payloads
    // return here with no reply.
    when (payload.templateType() ?: return) {
        ProxyTemplate.PROXY_HTTP_2_WS ->
            handelProxyHttp2WSRequest(context,payload,userProperties)
    }
}


private suspend fun responseAPIRequest2MQTT(
    payload: String,
    userProperties: List<UserProperty>
) {
    // The user properties are passed back exactly as received with the request.
    ZigbeeManager.mqttManager.publishWithoutResponse("bridge/system/galrenex/http-proxy-response", payload, userProperties)
}



private suspend fun handelProxyHttp2WSRequest(
    context: Context,
    payload: APIProxyRequestPayload,
    userProperties: List<UserProperty>
){
    val data = requestProxyHttp2WS(context,payload)
    Logger.d("onAPIProxyRequest","handelProxyHttp2WSRequest，响应回 cube ${data} ")
    // Nothing is published on failure, so the requester gets no reply at all.
    if (data ==null || !data.isSuccess()){
        Logger.w("onAPIProxyRequest","代理请求失败: $data")
        return
    }
    // The body is serialized separately, so the JSON is encoded twice, e.g.
    // {"statusCode":200,"body":"{\"error\":0,\"data\":...}"}, and the receiver must parse body a
    // second time.
    val map = mapOf(
        "statusCode" to 200,
        "body" to  Gson().toJson(mapOf("error" to 0, "data" to data.data))
    )

    val toJson = Gson().toJson(map)
    responseAPIRequest2MQTT(toJson, userProperties)
}


suspend fun requestProxyHttp2WS(
    context: Context,
    payload: APIProxyRequestPayload
): ProxyHttp2WsResponse? {
    val request = ProxyHttp2WsRequest(context, payload)
    // A failed execute (getOrNull) and a result of another type both end up as null.
    val response = HttpClient.getInstance().execute(request).getOrNull() as? ProxyHttp2WsResponse
    Log.d("onAPIProxyRequest", "成功获取数据: ${response?.data}")
    return response
}
