/*
 * Handles the Home Assistant OAuth callback. It reads the `code` query parameter and the `from`
 * path parameter, hands the code to the sync service, and waits up to 60 seconds for the service's
 * status flow to report AUTHORIZED. It then answers according to the origin: a redirect to the
 * service's local web URL, or an HTML page that posts an error number to a React Native WebView.
 * Any exception along the way, including a timeout or a missing parameter, produces that page with
 * error 500.
 */
package com.galrenex.openserver.routes.home_assistant

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.model.AuthHAStatus
import com.galrenex.common.model.HAAuthFrom
import com.galrenex.common.service_manager.ServiceManager
import io.ktor.http.ContentType
import io.ktor.server.response.respondRedirect
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingCall
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

private const val TAG = "home_assistant_code"

suspend fun handleHACode(call: RoutingCall) {
    try {
        // If either parameter is missing, `!!` throws here and the catch below answers with error
        // 500.
        val code = call.request.queryParameters["code"]!!
        val from = call.parameters["from"]!!

        Logger.i(TAG, "handleHACode: from=$from")
        val syncHAToMatterService = ServiceManager.syncHAToMatterService
            ?: throw IllegalStateException("syncHAToMatterService 为空")
        // The timeout cancels both the launched authorization and the wait, and its exception ends
        // up in the catch.
        withTimeout(60000) {
            // `coroutineScope` returns only after the launched child has also finished, so success
            // needs both `onHACodeReceived` to return and AUTHORIZED to be seen.
            coroutineScope {
                val time = System.currentTimeMillis()
                launch {
                    Logger.d(TAG, "开始鉴权")
                    syncHAToMatterService.onHACodeReceived(code = code, from = from)
                }
                // Wait until the service reports a completed authorization
                syncHAToMatterService.authHAStatusStateFlow.first { it ->
                    Log.d(TAG, "收到 AUTHORIZED")
                    // The debug line above logs every emitted status, not only AUTHORIZED. Other
                    // statuses are skipped, so a failed attempt ends only by timeout.
                    it == AuthHAStatus.AUTHORIZED
                }
                Logger.d(TAG, "鉴权成功，用时: ${System.currentTimeMillis() - time}")
            }
        }
        when (HAAuthFrom.fromValue(from)) {
            HAAuthFrom.LocalWeb -> {
                call.respondRedirect(
                    url = syncHAToMatterService.localWebAuthRedirectUrl!!,
                    permanent = false
                )
            }

            HAAuthFrom.App -> {
                // An error of 0 tells the app page that authorization succeeded.
                postMessage(call, 0)
            }
        }
    } catch (e: Exception) {
        Logger.e(TAG, "handleHACode Fail: $e")
        postMessage(call, 500)
    }
}

/**
 * The number is placed into the script unquoted, so the page posts, for example, {"error":500}
 * once the DOM has loaded.
 */
private suspend fun postMessage(call: RoutingCall, error: Int) {
    call.respondText(
        """
            <!DOCTYPE html>
            <html lang="en">
            <head>
                <meta charset="UTF-8">
                <meta name="viewport" content="width=device-width, initial-scale=1.0">
                <title>Oauth Callback</title>
            </head>
            <body></body>
            <script>
                function sendMessageToApp(msg) {
                    if (window.ReactNativeWebView && window.ReactNativeWebView.postMessage) {
                        window.ReactNativeWebView.postMessage(msg);
                    } else {
                        console.log("模拟发送消息:", msg); // 浏览器中调试
                    }
                }

                document.addEventListener('DOMContentLoaded', ()=>{
                    sendMessageToApp(JSON.stringify({
                        error: $error
                    }));
                })
            </script>
            </html>
        """.trimIndent(),
        ContentType.Text.Html
    )
}
