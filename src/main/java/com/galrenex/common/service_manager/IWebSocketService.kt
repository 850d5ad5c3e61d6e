package com.galrenex.common.service_manager

import org.json.JSONObject

/**
 * Declares a WebSocket link: a connection check, device reports typed by ReportType, listeners
 * registered per action, and request helpers that suspend until a reply comes. A message handler
 * either only receives params or returns an Int result.
 */
interface IWebSocketService {
    /**
     * Names the five kinds of report that reportDeviceMessage accepts.
     */
    enum class ReportType { SubDevice, ReportSubDevice, Update, Relational, Request }

    fun isConnected(): Boolean
    suspend fun reportDeviceMessage(
        deviceid: String,
        actionType: ReportType,
        params: Map<String, Any?>,
        extra: Map<String, Any>? = null
    ): JSONObject
    /**
     * Returns a String, while registerConnectStatusListener returns a function.
     */
    fun registerSubDeviceHandlerListener(
        action: String,
        listener: SubDeviceHandlerListener
    ): String

    fun registerSubDeviceHandlerResultListener(
        action: String,
        listener: SubDeviceHandlerResultListener
    ): String
    
    fun registerConnectStatusListener(callback: ConnectStatusCallback): () -> Unit

    fun reportNSPanelProFirmwareVersion()

    suspend fun sendRelationalRequest(
        deviceid: String,
        queryParams: Map<String, Any>
    ): Map<String, Any?>

    /**
     * The timeout defaults to 8000 ms, which is eight seconds.
     */
    suspend fun requestViaGateway(
        apiInfo: GatewayApiInfo,
        timeoutMs: Int = 8000
    ): JSONObject

    suspend fun requestRelationalDeviceStatusChange(
        deviceid: String,
        queryParams: Map<String, String>,
        newState: Map<String, String>? = null
    ): Int

    suspend fun sendAsynRespResponse(
        deviceId: String,
        requestProtocol: String,
        responseParams: Map<String, *>
    ): Boolean

    fun trySyncEweLinkCloud(block: suspend () -> Unit)

    /**
     * Because this is a fun interface, a listener can be passed as a lambda.
     */
    fun interface SubDeviceHandlerListener {
        fun onReceivedWSMessage(params: Map<String, Any?>)
    }

    /**
     * This is a plain interface with a suspend method, so an implementation is an object
     * expression or a class.
     */
    interface SubDeviceHandlerResultListener {
        suspend fun onReceivedWSMessageWithResult(params: Map<String, Any?>):Int
    }

}
