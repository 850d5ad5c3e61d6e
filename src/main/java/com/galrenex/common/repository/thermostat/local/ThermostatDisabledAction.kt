/*
 * Applies a thermostat's configured after-disable action to the device it controls.
 * handleDisabledOperation runs on the IO dispatcher and loads the thermostat data and scene list
 * from the repository. From the thermostat type and the action it picks a scene, takes that
 * scene's first operation params as JSON, and drops switch entries marked "keep". It then sends
 * the remaining params through OperatorUtil.changeDeviceStatus. Each failed lookup ends the call
 * silently, and exceptions are logged rather than rethrown.
 */
package com.galrenex.common.repository.thermostat.local

import android.content.Context
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.thermostat.DisabledOperationAction
import com.galrenex.common.repository.thermostat.ThermostatRepository
import com.galrenex.common.utils.OperatorUtil
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.galrenex.common.repository.thermostat.api.SceneData

/**
 * The repository supplies both thermostat data and scenes, while context is only handed on to
 * OperatorUtil.
 */
class ThermostatDisabledAction(
    private val repository: ThermostatRepository,
    private val context: Context
) {
    /**
     * Shared Gson used only to turn scene params into a JSON tree; the execute methods build their
     * own instances.
     */
    private val gson = Gson()

    companion object {
        private const val TAG = "ThermostatDisabledAction"
    }

    /**
     * Completes only after the device call returns or an early exit is taken; a null result from
     * getRealTCData ends it with no command sent.
     */
    suspend fun handleDisabledOperation(tcId: String) {
        withContext(Dispatchers.IO) {
            try {
                val thermostatData = repository.getRealTCData(tcId) ?: return@withContext
                // A null action counts as KEEP, so a thermostat without a configured action never
                // triggers a device command.
                val disabledOperationAction = thermostatData.disabledOperationAction ?: DisabledOperationAction.KEEP
                Logger.d(TAG, "处理禁用后执行设备状态: action=$disabledOperationAction")

                if (disabledOperationAction == DisabledOperationAction.KEEP) {
                    return@withContext
                }

                val sceneList = repository.getSceneListByTCId(tcId)
                if (sceneList.isEmpty()) {
                    Log.d(TAG, "场景列表为空")
                    return@withContext
                }

                // Null comes back for types other than "cold"/"heat", when no scene matches, or
                // when the matched scene has no operations.
                val actionParams = filterActionParams(
                    thermostatData.type,
                    sceneList,
                    disabledOperationAction
                )

                if (actionParams == null) {
                    Log.d(TAG, "无法获取控制参数")
                    return@withContext
                }

                // 处理特殊参数，过滤掉switch为keep的switches
                val finalParams = dealSpecialParams(actionParams)
                Log.d(TAG, "最终控制参数: $finalParams")

                // KEEP already returned above, so only CLOSE and OPEN reach a device call here.
                when (disabledOperationAction) {
                    DisabledOperationAction.CLOSE -> {
                        executeCloseAction(tcId, finalParams)
                    }

                    DisabledOperationAction.OPEN -> {
                        executeOpenAction(tcId, finalParams)
                    }

                    DisabledOperationAction.KEEP -> {
                        // 保持现状，不需要执行操作
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "处理禁用后执行设备状态失败", e)
            }
        }
    }

    /**
     * 过滤控制参数，获取正确的参数
     * @param type 温控器类型（cold=制冷、heat=制热）
     * @param sceneList 场景列表
     * @param displayOperationType 禁用后执行操作（CLOSE=关闭、OPEN=开启）
     * @return 过滤后的参数JsonObject，如果无法获取则返回null
     */
    private fun filterActionParams(
        type: String,
        sceneList: List<SceneData>,
        displayOperationType: DisabledOperationAction
    ): JsonObject? {
        // 根据type和displayOperationType判断处于开关状态
        // 制冷时执行关闭、制热时执行开启 处于开启状态（isOnScene = true）
        // 制冷时执行开启、制热时执行关闭 处于关闭状态（isOnScene = false）
        val isOnScene = when {
            // Type is compared case-sensitively, so for example "Cold" with CLOSE falls to else
            // and the method returns null.
            type == "cold" && displayOperationType == DisabledOperationAction.CLOSE -> true
            type == "cold" && displayOperationType == DisabledOperationAction.OPEN -> false
            type == "heat" && displayOperationType == DisabledOperationAction.CLOSE -> false
            type == "heat" && displayOperationType == DisabledOperationAction.OPEN -> true
            else -> return null // 其他情况不做处理
        }

        // 查找匹配isOnScene的场景
        val matchedScene = sceneList.firstOrNull { scene ->
            scene.associatedDevice.params.isOnScene == isOnScene
        } ?: return null

        // 获取匹配场景的operations[0].params
        val operations = matchedScene.operations.firstOrNull() ?: return null

        // Only the first operation of the first matching scene is used; if its params do not
        // serialize to a JSON object, asJsonObject throws and the outer catch logs it.
        return gson.toJsonTree(operations.deviceInfo.params).asJsonObject
    }

    /**
     * Works on a deep copy, leaving the scene's JSON untouched; e.g.
     * {"switches":[{"switch":"keep"},{"switch":"on"}],"switch_1":"keep","switch_2":"off"} becomes
     * {"switches":[{"switch":"on"}],"switch_2":"off"}.
     */
    private fun dealSpecialParams(params: JsonObject): JsonObject {
        val result = params.deepCopy()
        
        // 处理switches数组，过滤掉switch为keep的元素
        if (result.has("switches")) {
            val switchesArray = result.getAsJsonArray("switches")
            val filteredSwitches = JsonArray()
            
            switchesArray.forEach { element ->
                val switchObj = element.asJsonObject
                // Each element is expected to be an object with a string "switch"; any other shape
                // throws here and handleDisabledOperation's catch skips the device call.
                if (switchObj.get("switch").asString != "keep") {
                    filteredSwitches.add(switchObj)
                }
            }
            // Adding under the same key replaces the original array with the filtered one.
            result.add("switches", filteredSwitches)
        }
        
        // 删除所有以switch_开头且值为keep的键值对
        result.entrySet().removeAll { (key, value) ->
            key.startsWith("switch_") && value.asString == "keep"
        }
        
        return result
    }

    /**
     * 执行设备关闭操作
     * @param tcId 温控器ID
     * @param params 控制参数（已过滤）
     */
    private suspend fun executeCloseAction(tcId: String, params: JsonObject) {
        // Thermostat data is fetched again here instead of reusing the copy from
        // handleDisabledOperation.
        try {
            // 获取温控器信息（包含deviceId）
            val thermostatData = repository.getRealTCData(tcId)
            
            // 获取deviceId
            val deviceId = thermostatData?.operations?.get(0) ?: ""
            
            // 将JsonObject参数转换为Map<String, Any>
            val type = object : TypeToken<Map<String, Any>>() {}.type
            // Gson maps JSON numbers to Double here, so a value of 26 reaches changeDeviceStatus
            // as 26.0.
            val actionParams: Map<String, Any> = Gson().fromJson(params, type)
            
            Log.d(TAG, "执行设备关闭: tcId=$tcId, params=$actionParams")
            
            // 调用设备控制接口
            OperatorUtil.changeDeviceStatus(
                context = context,
                deviceid = deviceId,
                newStatus = actionParams
            )
        } catch (e: Exception) {
            // Failures are only logged, so handleDisabledOperation cannot tell whether the command
            // was sent.
            Log.e(TAG, "执行设备关闭失败", e)
        }
    }

    /**
     * 执行设备开启操作
     * @param tcId 温控器ID
     * @param params 控制参数（已过滤）
     */
    private suspend fun executeOpenAction(tcId: String, params: JsonObject) {
        // Same steps as executeCloseAction; only the log text differs, so both actions send
        // whatever params the chosen scene holds.
        try {
            // 获取温控器信息（包含deviceId）
            val thermostatData = repository.getRealTCData(tcId)
            
            // 获取deviceId
            val deviceId = thermostatData?.operations?.get(0) ?: ""
            
            // 将JsonObject参数转换为Map<String, Any>
            val type = object : TypeToken<Map<String, Any>>() {}.type
            val actionParams: Map<String, Any> = Gson().fromJson(params, type)
            
            Log.d(TAG, "执行设备开启: tcId=$tcId, params=$actionParams")
            
            // 调用设备控制接口
            OperatorUtil.changeDeviceStatus(
                context = context,
                deviceid = deviceId,
                newStatus = actionParams
            )
        } catch (e: Exception) {
            Log.e(TAG, "执行设备开启失败", e)
        }
    }
}
