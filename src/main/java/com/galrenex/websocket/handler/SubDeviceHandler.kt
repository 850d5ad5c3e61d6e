/*
 * Routes sub-device WebSocket messages to listeners that are kept in two shared maps keyed by a
 * command string, and builds the JSON reply. handleMessage parses params.cmds into CmdItem values.
 * If every item has type 1, it fires the listeners registered under SUB_DEVICE_DELETE_ACTION and
 * replies with a per-item errors list; otherwise it replies with a single error 0 and fires
 * nothing. Every reply echoes the message's sequence, apikey and deviceid. Result listeners form a
 * separate registry whose trigger suspends and returns an Int.
 */
package com.galrenex.websocket.handler

import android.content.Context
import android.util.Log
import com.galrenex.common.utils.JsonUtils.toList
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

object SubDeviceHandler {
    const val TAG = "SubDeviceHandler"
    const val ADD_SUB_DEV_STATE = "ADD_SUB_DEV_STATE"

    const val SUB_DEVICE_DELETE_ACTION = "SUB_DEVICE_DELETE_ACTION"

    /**
     * Each cmd maps to its listeners in registration order; a list is created on first
     * registration and stays in the map after its last listener is removed.
     */
    private val myListeners: MutableMap<String, MutableList<SubDeviceHandlerListener>> = mutableMapOf()
    private val myResultListeners: MutableMap<String, MutableList<SubDeviceHandlerResultListener>> = mutableMapOf()

    interface SubDeviceHandlerListener {
        fun onReceivedWSMessage(params: JSONObject)
    }

    interface SubDeviceHandlerResultListener {
        suspend fun onReceivedWSMessageWithResult(params: JSONObject): Int
    }

    fun registerSubDeviceHandlerListener(cmd: String, listener: SubDeviceHandlerListener): String {
        Log.i(TAG, "registerSubDeviceHandlerListener cmd: $cmd")

        // Registering the same listener twice keeps both entries, so it is called twice per
        // trigger.
        myListeners[cmd]?.add(listener) ?: run { myListeners[cmd] = mutableListOf(listener) }
        return cmd
    }

    fun removeSubDeviceHandlerListener(cmd: String, listener: SubDeviceHandlerListener) {
        // Removes only the first matching entry; an unknown cmd is ignored.
        myListeners[cmd]?.remove(listener)
    }

    fun triggerSubDeviceHandlerListener(cmd: String, params: JSONObject) {
        Log.i(TAG, "triggerSubDeviceHandlerListener cmd: $cmd, params: $params, myListeners[cmd]: ${myListeners[cmd]?.size}")
        // Listeners run synchronously on the caller's thread, in registration order.
        myListeners[cmd]?.forEach { listener ->
            listener.onReceivedWSMessage(params)
        }
    }

    suspend fun handleMessage(context: Context, message: JSONObject): String {
        Log.i(TAG, "收到 SubDeviceHandler 消息 message: $message")
        // getJSONObject throws JSONException when params is missing, whereas a missing cmds only
        // yields an empty item list.
        val params = message.getJSONObject("params")
        val cmds = params.optJSONArray("cmds")

        val cmdItems: List<CmdItem> = cmds?.let {
            (0 until it.length()).map { index ->
                val item = it.getJSONObject(index)
                // optInt gives 0 for a missing type, so such an item takes the else branch and
                // suppresses the delete.
                val type = item.optInt("type")
                val subDevId = item.optString("subDevId")
                val deviceid = item.optString("deviceid")

                CmdItem(type, subDevId, deviceid)
            }
        } ?: emptyList()

        // For types [1, 1, 3], the third item returns the plain success reply before any listener
        // runs. An empty or absent cmds passes this loop, so the delete listeners still fire.
        cmdItems.forEach { item ->
            when (item.type) {
                1 -> {
                    // 继续检查下一条
                }
                else -> {
                    // 只要有一条不是 type 1，直接回复成功，不触发删除
                    return createSuccessResponse(message)
                }
            }
        }
        Log.i(TAG, "准备删除子设备")

        // Listeners receive the whole params object, cmds included, rather than the parsed CmdItem
        // list.
        triggerSubDeviceHandlerListener(SUB_DEVICE_DELETE_ACTION, params!!)

        // When cmds is absent, an empty array stands in, so the reply carries an empty errors
        // list after the listeners have run.
        return createErrorsSuccessResponse(message, cmds ?: JSONArray())
    }

    private fun createSuccessResponse(message: JSONObject): String {
        // Each getString throws JSONException if its field is missing, so a reply is built only
        // when all three fields exist.
        val sequence = message.getString("sequence")
        val apikey = message.getString("apikey")
        val deviceid = message.getString("deviceid")

        return Gson().toJson(
                mapOf(
                        "error" to 0,
                        "sequence" to sequence,
                        "apikey" to apikey,
                        "deviceid" to deviceid
                )
        )
    }

    private fun createErrorsSuccessResponse(message: JSONObject, cmds: JSONArray?): String {
        // Throws IllegalStateException with this message on null.
        check(cmds != null) { "createErrorsSuccessResponse Fail: cmds is null" }

        val sequence = message.getString("sequence")
        val apikey = message.getString("apikey")
        val deviceid = message.getString("deviceid")

        // For cmds [{"type":1,"deviceid":"a"}], errors becomes [{"error":0,"deviceid":"a"}]; every
        // entry reports error 0.
        val errors = mutableListOf<Map<String, Any>>()
        (cmds.toList() as List<Map<String, Any>>).forEach {
            // Reads each entry's deviceid, not its subDevId, and casts it to String.
            val subDevId = it["deviceid"] as String
            errors.add(mapOf("error" to 0, "deviceid" to subDevId))
        }

        return Gson().toJson(
                mapOf(
                        "errors" to errors,
                        "sequence" to sequence,
                        "apikey" to apikey,
                        "deviceid" to deviceid
                )
        )
    }

    fun registerSubDeviceHandlerResultListener(cmd: String, listener: SubDeviceHandlerResultListener): String {
        Log.i(TAG, "registerSubDeviceHandlerResultListener cmd: $cmd")

        myResultListeners[cmd]?.add(listener) ?: run { myResultListeners[cmd] = mutableListOf(listener) }
        return cmd
    }

    fun removeSubDeviceHandlerResultListener(cmd: String, listener: SubDeviceHandlerResultListener) {
        myResultListeners[cmd]?.remove(listener)
    }

    suspend fun triggerSubDeviceHandlerResultListener(cmd: String, params: JSONObject): Int? {
        Log.i(TAG, "triggerSubDeviceHandlerResultListener cmd: $cmd, params: $params, myResultListeners[cmd]: ${myResultListeners[cmd]?.size}")
        // Only the first listener registered for cmd is consulted; any later ones are never
        // called.
        val listener = myResultListeners[cmd]?.firstOrNull()

        // Returns null when no listener is registered for cmd.
        return listener?.onReceivedWSMessageWithResult(params)
    }
}
