/*
 * Runs a stored manual scene either on the panel itself or through a cloud request.
 * executeManualScene loads the scene from SceneRepository and asks isLocalManualScene whether
 * every action can run locally, then hands off to executeLocalManualScene or
 * executeCloudManualScene. The local path converts the scene into a local scene entity, runs its
 * actions one after another, and reports a history record from a background coroutine; if the
 * report returns false, the record is stored through SceneManager instead. All three executors
 * catch exceptions and return false rather than throwing.
 */
package com.galrenex.nspanelpro.ui.manager

import android.content.Context
import android.util.Log

import com.galrenex.common.db.entity.SceneEntity
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.scene.SceneManager
import com.galrenex.common.manager.scene.api.scene_upload_history.SceneUploadHistoryRequestBody
import com.galrenex.common.model.OperationExecuteResult
import com.galrenex.common.model.OperationExecuteResultCode
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.SceneRepository
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.CoverUtils
import com.galrenex.localscene.models.executeLocalSceneAction
import com.galrenex.nspanelpro.apis.scene.SceneRequest
import com.galrenex.nspanelpro.utils.DeviceUtils

import java.util.Collections

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ManualSceneManager {
    private const val TAG = "ManualSceneManager"

    /**
     * 判断手动场景需要本地执行还是云端执行
     * 规则：执行动作只能是延时、本地设备或本面板，遇到任一非本地设备则云端执行
     * @return true 本地执行，false 云端执行
     */
    suspend fun isLocalManualScene(context: Context, scene: SceneEntity): Boolean {
        Logger.i(TAG, "手动场景 ${scene.id} 的执行动作：${scene.operations}")
        // 场景动作不存在，云端执行
        if (scene.operations == null) {
            return false
        }

        // 场景动作为空，本地执行
        if (scene.operations!!.isEmpty()) {
            return true
        }

        // 遍历场景动作，判断是否可以本地执行
       return scene.operations!!.all { operation ->
            when (operation.actionType) {
                "delay", "localDevice" -> true
                "device" -> {
                    val deviceInfo = operation.deviceInfo
                    if (deviceInfo == null || deviceInfo.deviceid == null) return false
                    // An action aimed at this panel's own device id counts as local without a
                    // repository lookup, and checking moves on to the next action.
                    if (deviceInfo.deviceid!! == StaticDataManager.getDeviceID()) return@all true
                    // A missing device id or an unknown device returns false from isLocalManualScene
                    // itself. A local device lets checking go on to the next action, and the first
                    // non-local device settles the result as false.
                    val device = DeviceRepository.getInstance(context).getDeviceById(deviceInfo.deviceid!!)
                    if (device == null) return false
                    return@all DeviceUtils.isLocalDevice(device)
                }
                else -> false
            }
        }
    }

    /**
     * 执行本地手动场景
     */
    suspend fun executeLocalManualScene(context: Context, scene: SceneEntity): Boolean {
        try {
            // A null conversion result is turned into an exception, so the catch below logs it and
            // the method returns false.
            val localSceneEntity = CoverUtils.manualScene2LocalSceneEntity(scene)?: throw IllegalStateException("实例化 localSceneEntity 失败")
            Log.d(TAG, "手动场景生成的本地场景实例：$localSceneEntity")
            val operationExecuteResults = Collections.synchronizedList(mutableListOf<OperationExecuteResult>())
            for (operation in localSceneEntity.actions) {
                // Actions run strictly in list order, each awaited before the next starts. Only
                // the first trigger source is passed. An empty trigger source list throws here,
                // which the catch turns into a false result.
                val returnCode = executeLocalSceneAction(context, scene.id, localSceneEntity.sceneType, localSceneEntity.triggerSources[0], operation)
                operationExecuteResults.add(OperationExecuteResult(operation, returnCode))
            }
            // The history list is built from the collected pairs of action and return code, and it
            // is used both for the upload and for the success check below.
            val operationExecuteResultsList = CoverUtils.operationExecuteResults2HistoryOperations(operationExecuteResults)
            val manualSceneLog = SceneUploadHistoryRequestBody(scene.id, null, operationExecuteResultsList, System.currentTimeMillis().toString())
            // The upload runs in a new IO scope and is not awaited, so the result returned below
            // never waits on the network report.
            CoroutineScope(Dispatchers.IO).launch {
                handleManualSceneUploadLog(manualSceneLog)
            }
            Logger.i(TAG, "本地手动场景执行结果 $operationExecuteResultsList")
            // Success needs a non-empty list in which every entry's "result" equals the Success
            // code. For example, three actions with one failure give false, and an empty list also
            // gives false.
            return operationExecuteResultsList.isNotEmpty() && operationExecuteResultsList.all { it["result"] == OperationExecuteResultCode.Success.value }
        } catch (e: Exception) {
            Logger.e(TAG, "本地手动场景执行失败：${e.message}")
            return false
        }
    }

    /**
     * 处理手动场景上报
     */
    suspend fun handleManualSceneUploadLog(manualSceneLog: SceneUploadHistoryRequestBody) {
        val uploadResult = SceneManager.reportSceneUploadLog(manualSceneLog)
        // A false report result keeps the record locally through insertSceneLog so it is not lost.
        if (!uploadResult) {
            SceneManager.insertSceneLog(manualSceneLog)
        }
    }

    /**
     * 执行云端手动场景
     */
    suspend fun executeCloudManualScene(context: Context, sceneId: String): Boolean {
        try {
            val sceneRequest = SceneRequest(context)
            sceneRequest.sceneId = sceneId
            val httpClient = HttpClient.getInstance()
            val response = httpClient.execute(sceneRequest)
            // True only when the request produced a response whose code is 0. A failed result
            // yields null, and any other code gives false.
            return response.getOrNull()?.code == 0
        } catch (e: Exception) {
            Logger.e(TAG, "云端手动场景执行失败：${e.message}")
            return false
        }
    }

    // 执行场景
    suspend fun executeManualScene(context: Context, sceneId: String): Boolean {
        return try {
            // A scene missing from the database throws here and ends in the catch below, so the
            // caller gets false.
            val scene = SceneRepository.getInstance(context).getSceneById(sceneId)?: throw IllegalStateException("数据库中没有找到场景")
            return if (isLocalManualScene(context, scene)) {
                Logger.i(TAG, "手动场景 ${sceneId} 本地执行")
                executeLocalManualScene(context, scene)
            } else {
                Logger.i(TAG, "手动场景 ${sceneId} 云端执行")
                executeCloudManualScene(context, sceneId)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "手动场景 ${sceneId} 执行异常 ${e}")
            false
        }
    }
}
