/*
 * Exposes a binder stub through which callers can watch the long-connection state and report
 * device messages through the app's WebSocketService. Calling startWebSocketProxyService hands
 * that single stub to ServiceHub from a background coroutine. Listener registration waits for
 * ServiceManager to signal that WebSocketService is bound, then attaches callbacks that forward
 * connect and disconnect events to the caller's listener. Device reports run on the IO dispatcher:
 * they map actionType to a ReportType, parse the JSON parameters with Gson, and call the service.
 * The promise is settled with true only when the response's "error" field is 0.
 */
package com.galrenex.websocket

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.model.IConnectStatusListener
import com.galrenex.common.model.IPromiseCallback
import com.galrenex.common.service_manager.ConnectStatusCallback
import com.galrenex.common.service_manager.IWebSocketProxyService
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.common.utils.CoroutineScopeUtils.launchWithPromise
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 长连接代理对外服务接口
 *
 */
object WebSocketProxyService {
    private const val TAG = "WebSocketProxyService"

    /**
     * One stub serves every caller and keeps no per-caller state, so each call builds its own bind
     * listener or coroutine.
     */
    private val binder = object : IWebSocketProxyService.Stub() {
            /**
             * 注册长连接连接状态监听器
             *
             * 当 WebSocketService 挂载后自动调用 registerConnectStatusListener 方法
             * 挂载下 onConnected 和 onDisconnected 回调函数
             */
            override fun registerConnectStatusListener(listener: IConnectStatusListener) {
                // Nothing is attached to WebSocketService here; the connection callbacks are added
                // only when the bind event below fires.
                Logger.d(TAG, "registerConnectStatusListener")
                // 监听 WebSocketService 绑定状态变化
                val serviceBindStateListener = object : ServiceBindStateListener {
                    override fun onBound() {
                        Logger.d(TAG, "WebSocketService 已绑定，挂载长连接状态监听")
                        // The bind listener removes itself first, so a later rebind does not
                        // attach this caller's callbacks a second time.
                        ServiceManager.unregisterServiceBindStateListener(ServiceType.WebSocketService, this)

                        val webSocketService = ServiceManager.webSocketService
                        if (webSocketService == null) {
                            Logger.w(TAG, "WebSocketService is not available")
                            // The bind listener has already been removed at this point, so a null
                            // service here drops the caller's listener and nothing retries the
                            // registration.
                            return
                        }

                        // 挂载长连接状态监听
                        webSocketService.registerConnectStatusListener(
                            callback = ConnectStatusCallback(
                                connected = {
                                    try {
                                        // Failures thrown by the caller's callback are caught and
                                        // logged here, so they do not propagate into
                                        // WebSocketService's notification path.
                                        listener.onConnected()
                                    } catch (e: Exception) {
                                        Logger.e(TAG, "onConnected callback error: $e")
                                    }
                                },
                                disconnected = {
                                    try {
                                        listener.onDisconnected()
                                    } catch (e: Exception) {
                                        Logger.e(TAG, "onDisconnected callback error: $e")
                                    }
                                }
                            )
                        )
                    }
                }

                // 注册服务绑定事件监听器
                ServiceManager.registerServiceBindStateListener(
                    ServiceType.WebSocketService,
                    serviceBindStateListener
                )
            }

            /**
             * 按 actionType（0~4）上报设备消息，paramJSONStr 为参数 JSON，结果通过 promise 返回
             */
            override fun reportDeviceMessage(
                deviceid: String,
                actionType: Int,
                paramJSONStr: String,
                promise: IPromiseCallback
            ) {
                // The block returns a Boolean that launchWithPromise uses for the promise, and
                // every failure path below returns false instead of throwing.
                CoroutineScope(Dispatchers.IO).launchWithPromise(promise) {
                    try {
                        val webSocketService = ServiceManager.webSocketService
                        if (webSocketService == null) {
                            Logger.e(TAG, "WebSocketService is not available")
                            return@launchWithPromise false
                        }

                        // 将 actionType 转成 IWebSocketService.ReportType
                        val reportType = when (actionType) {
                            // Only the values 0 to 4 are accepted: for example, actionType 3
                            // becomes Relational, while 5 or -1 logs a warning and yields false.
                            0 -> IWebSocketService.ReportType.SubDevice
                            1 -> IWebSocketService.ReportType.ReportSubDevice
                            2 -> IWebSocketService.ReportType.Update
                            3 -> IWebSocketService.ReportType.Relational
                            4 -> IWebSocketService.ReportType.Request
                            else -> {
                                Logger.w(TAG, "Unknown actionType: $actionType, must be [0, 4]")
                                return@launchWithPromise false
                            }
                        }

                        // 将 JSON 字符串转换为 Map<String, Any>
                        val paraMap = try {
                            // 使用 Gson 进行反序列化
                            val gson = Gson()
                            // The TypeToken preserves the generic Map type, and Gson then decodes
                            // untyped JSON numbers as Double.
                            val type = object : TypeToken<Map<String, Any>>() {}.type
                            // A JSON literal null makes fromJson return null, which is replaced
                            // here by an empty map, so the service always receives a non-null Map.
                            gson.fromJson<Map<String, Any>>(paramJSONStr, type) ?: emptyMap()
                        } catch (e: Exception) {
                            Logger.e(TAG, "Failed to convert JSON to Map: $e")
                            // Malformed JSON ends the call with false before anything is sent.
                            return@launchWithPromise false
                        }

                        // 调用 WebSocketService 上报设备消息
                        val response = webSocketService.reportDeviceMessage(
                            deviceid = deviceid,
                            actionType = reportType,
                            params = paraMap
                        )

                        // error 为 0 表示 reportDeviceMessage 调用成功
                        val errorCode = response.getInt("error")
                        // A nonzero code makes check throw IllegalStateException, which the outer
                        // catch logs; for example, error 2 gives false. The catch also handles a
                        // failing "error" lookup.
                        check(errorCode == 0) {
                            "error 为 $errorCode"
                        }

                        true
                    } catch (e: Exception) {
                        Logger.e(TAG, "reportDeviceMessage error: $e")
                        false
                    }
                }
            }
        }

    /**
     * WebSocketProxyService 启动函数
     *
     */
    fun startWebSocketProxyService(context: Context) {
        Logger.d(TAG, "WebSocketProxyService startService")
        // Registration happens asynchronously, so this function returns before the binder is
        // registered with ServiceHub.
        CoroutineScope(Dispatchers.Default).launch {
            // 注册接口服务实例
            ServiceHub.getInstance(context).registerWebSocketProxyService(binder)
        }
    }
}
