/*
 * Declares operations for sending text to WebSocket sessions picked by string id. Sends run as
 * suspending calls, while the reply methods are plain calls that take an action, an optional
 * sequence number and optional JSON object data.
 */
package com.galrenex.localweb.web

import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

interface WsMessageManager {
    /**
     * As a StateFlow, it gives each collector the current value at once.
     */
    val isActive: StateFlow<Boolean>
    
    suspend fun send(sessionId: String, message: String)
    
    /**
     * needAuth defaults to true and sessionId to null when callers omit them.
     */
    suspend fun notify(action: String, data: JsonElement, needAuth: Boolean = true, sessionId: String? = null)
    
    suspend fun broadcastMessageUpdate(message: String, needAuth: Boolean = true)
    
    fun sendSuccessResponse(sessionId: String, action: String, seq: Long?, data: JsonObject? = null)
    
    fun sendErrorResponse(sessionId: String, action: String, seq: Long?, errorCode: Int, data: JsonObject? = null)
    
    fun sendCommonResponse(sessionId: String, action: String, seq: Long?, errorCode: Int, data: JsonObject? = null)
    
    fun markAuthenticated(sessionId: String, isAuthenticated: Boolean)
}
