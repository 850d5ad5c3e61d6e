/*
 * Holds stateless helpers for thermostat logic. It converts temperatures between Celsius and
 * Fahrenheit, looks up a thermostat's actuator and sensor devices to decide whether it can run
 * locally, and rewrites scene lists for the current trigger type and target temperature. It also
 * picks the auto plan that applies now. All members are in the companion object, and the device
 * lookups are suspend functions because they read the thermostat and device repositories.
 */
package com.galrenex.common.repository.thermostat.utils

import android.content.Context
import android.util.Log
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.thermostat.AutoPlan
import com.galrenex.common.repository.thermostat.TCTriggerType
import com.galrenex.common.repository.thermostat.ThermostatRepository
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.static_message.StaticDataManager
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt
import com.galrenex.common.repository.thermostat.api.SceneData

class ThermostatUtils {

    companion object {
        private const val TAG = "ThermostatUtils"

        /**
         * 摄氏度转华氏度并保留一位小数
         * @param celsius 摄氏度 (支持数字或字符串)
         * @return 华氏度 (保留一位小数)
         */
        fun celsiusToFahrenheit(celsius: Any): Float {
            // An unparsable string or a value that is neither a number nor a string becomes 0f, so
            // the result is 32.0 rather than an error.
            val celsiusValue = when (celsius) {
                is Number -> celsius.toFloat()
                is String -> celsius.toDoubleOrNull()?.toFloat() ?: 0f
                else -> 0f
            }

            // Worked example: 36.6 × 1.8 + 32 = 97.88, which rounds to 97.9; 25 gives exactly
            // 77.0.
            val fahrenheit = celsiusValue * 1.8f + 32f
            return roundTo(fahrenheit, 1) // 保留1位小数
        }

        /**
         * 四舍五入到指定小数位数
         */
        private fun roundTo(value: Float, decimals: Int): Float {
            // Locale.US forces a '.' decimal separator so toFloat can parse the formatted text; a
            // locale that uses ',' would make the parse throw. Formatter rounds half-up on the
            // decimal value, so 97.85 rounds to 97.9.
            return "%.${decimals}f".format(java.util.Locale.US, value).toFloat()
        }

        /**
         * 四舍五入到0.5的倍数
         */
        fun roundToHalfStep(value: Float): Float {
            // Doubling, rounding to an integer and halving snaps to the nearest 0.5: 22.3 → 44.6 →
            // 45 → 22.5, and 22.2 → 44.4 → 44 → 22.0. Exact halves round toward positive infinity,
            // as roundToInt does.
            return (value * 2f).roundToInt() / 2f
        }

        /**
         * 华氏度转摄氏度
         *
         * @param fahrenheit 华氏度（支持数字或字符串）
         * @param fixedNum 保留小数位，默认为 1（当前未使用）
         * @return 摄氏度（Float 类型，四舍五入到0.5的倍数）
         *  - 如果输入不是数值类型，抛出 IllegalArgumentException
         */
        fun fahrenheitToCelsius(fahrenheit: Any, fixedNum: Int = 1): Float {
            // Unlike celsiusToFahrenheit, an unsupported input type throws here, but an unparsable
            // string still becomes 0.0, which gives -17.78 °C and snaps to -18.0.
            val num = when (fahrenheit) {
                is Number -> fahrenheit.toDouble()
                is String -> fahrenheit.toDoubleOrNull() ?: 0.0
                else -> throw IllegalArgumentException("只支持数字或字符串输入")
            }
            // Worked example: 72 °F → (72 − 32) × 5 / 9 = 22.22 → 22.0 after half-step rounding;
            // fixedNum has no effect on the result.
            return roundToHalfStep(((num - (32)) * (5) / (9)).toFloat())
        }

        /**
         * 获取执行设备（TC设备）
         */
        suspend fun getOperationDevice(tcId: String, context: Context): DeviceEntity? {
            // Any exception in the lookup chain is logged and turned into null, so callers only
            // need to handle null.
            return try {
                val repository = ThermostatRepository.getInstance(context)
                val tcData = repository.getRealTCData(tcId)

                if (tcData != null) {
                    // Only the first entry of operations is treated as the actuator. If operations
                    // is empty, the index throws, and the catch below returns null.
                    val deviceId = tcData.operations[0]
                    if (!deviceId.isNullOrEmpty()) {
                        // Returns whatever the device repository yields, which may itself be null
                        // when the id is unknown.
                        DeviceRepository.getInstance(context).getDeviceById(deviceId)
                    } else {
                        Log.e(TAG, "执行设备ID为空: $tcId")
                        null
                    }
                } else {
                    Log.e(TAG, "获取温控器数据失败: $tcId")
                    null
                }
            } catch (e: Exception) {
                Log.e(TAG, "获取执行设备失败", e)
                null
            }
        }

        /**
         * 获取触发器设备（温度传感器）
         */
        suspend fun getTriggerDevice(tcId: String, context: Context): DeviceEntity? {
            // Same flow as getOperationDevice, but the device id comes from the single trigger
            // field instead of the operations list.
            return try {
                val repository = ThermostatRepository.getInstance(context)
                val tcData = repository.getRealTCData(tcId)

                if (tcData != null) {
                    val deviceId = tcData.trigger
                    if (!deviceId.isNullOrEmpty()) {
                        DeviceRepository.getInstance(context).getDeviceById(deviceId)
                    } else {
                        Log.e(TAG, "触发设备ID为空: $tcId")
                        null
                    }
                } else {
                    Log.e(TAG, "获取温控器数据失败: $tcId")
                    null
                }
            } catch (e: Exception) {
                Log.e(TAG, "获取触发设备失败", e)
                null
            }
        }

        /**
         * 检查设备是否可用（是否为本地设备）
         */
        fun isDeviceAvailable(device: DeviceEntity?): Boolean {
            // A missing device counts as unavailable, so a failed lookup upstream naturally blocks
            // local execution.
            if (device == null) return false

            return try {
                // 检查设备是否为本地设备
                if (device.parentid != StaticDataManager.getDeviceID()) {
                    Log.d(TAG, "非本地设备: ${device.deviceId}")
                    return false
                }
                return true

            } catch (e: Exception) {
                Log.e(TAG, "检查设备状态失败", e)
                false
            }
        }

        /**
         * 检查是否可以本地执行
         */
        suspend fun isLocalExecutable(tcId: String, context: Context): Boolean {
            return try {
                // Each of the two lookups calls getRealTCData separately, so the thermostat data
                // is fetched twice per check.
                val operationDevice = getOperationDevice(tcId, context)
                val triggerDevice = getTriggerDevice(tcId, context)

                val isOperationAvailable = isDeviceAvailable(operationDevice)
                val isTriggerAvailable = isDeviceAvailable(triggerDevice)

                Log.d(
                    TAG, """
                    检查本地执行支持:
                    - 温控器ID: $tcId
                    - 执行设备: ${operationDevice?.deviceId} (${if (isOperationAvailable) "可用" else "不可用"})
                    - 触发设备: ${triggerDevice?.deviceId} (${if (isTriggerAvailable) "可用" else "不可用"})
                """.trimIndent()
                )

                // Local execution needs both the actuator and the sensor to be local; one null or
                // remote device is enough to return false.
                isOperationAvailable && isTriggerAvailable
            } catch (e: Exception) {
                Log.e(TAG, "检查本地执行支持失败", e)
                false
            }
        }

        /**
         * 检查WebSocket连接状态
         */
        fun isWebSocketConnected(): Boolean {
            val webSocketService = ServiceManager.webSocketService
            // Comparing with true maps a missing service (null) to false.
            return webSocketService?.isConnected() == true
        }

        /**
         * 更新场景的触发器类型
         * 按 type 重新设置 MANUAL / AUTO 场景条件的 trigger
         * @param sceneList 原始场景列表
         * @param type 目标触发类型
         * @return 更新后的场景列表
         */
        fun updateSceneTriggerType(sceneList: List<SceneData>, type: TCTriggerType): List<SceneData> {
            // Scene order and count are kept. Only the condition's disable flag changes, and each
            // scene is copied rather than mutated.
            return sceneList.map { scene ->
                when {
                    // MANUAL 场景：type 为 AUTO 时 trigger=true，为 MANUAL 时 trigger=false
                    scene.associatedDevice.params.triggerType === TCTriggerType.MANUAL -> {
                        scene.copy(
                            condition = scene.condition.copy(
                                disable = when (type) {
                                    TCTriggerType.AUTO -> true
                                    TCTriggerType.MANUAL -> false
                                }
                            )
                        )
                    }
                    // AUTO 场景：type 为 AUTO 时 trigger=false，为 MANUAL 时 trigger=true
                    scene.associatedDevice.params.triggerType === TCTriggerType.AUTO -> {
                        // Mirror of the MANUAL branch: AUTO scenes stay enabled for an AUTO target
                        // and are disabled for a MANUAL target.
                        scene.copy(
                            condition = scene.condition.copy(
                                disable = when (type) {
                                    TCTriggerType.AUTO -> false
                                    TCTriggerType.MANUAL -> true
                                }
                            )
                        )
                    }
                    // 其他情况保持不变
                    else -> scene
                }
            }
        }

        /**
         * 根据目标温度生成场景的温度表达式
         * @param temperature 目标温度
         * @param triggerDevice 触发设备（温度传感器）
         * @return 场景温度表达式
         */
        fun getTemperatureSceneExpression(scene: SceneData, temperature: Float, triggerDevice: DeviceEntity) : String {
            //更新温度
            val newSourceInfo = scene.associatedDevice.params.sourceInfo.copy(
                targetTemp = temperature.toDouble()
            )

            // isOnScene selects the direction of the condition. The on-scene fires when the
            // reading drops below the lower band edge; the other scene fires when it rises above
            // the upper edge.
            val isOnScene = scene.associatedDevice.params.isOnScene
            //处理温度区间
            val newTemperature = temperature.toDouble()
            // precision is the half-width of the dead band. A target of 22.0 with precision 0.5
            // gives edges 21.5 and 22.5.
            val newMinTemperature = newTemperature - newSourceInfo.precision
            val newMaxTemperature = newTemperature + newSourceInfo.precision

            // Continuing the example, an on-scene yields "update.params.<temperatureKey><N", where
            // N is getServerSceneTemperature(21.5) truncated by toInt. The off-scene uses 22.5
            // with '>'.
            val sceneExpression: String = if (isOnScene) {
                // The cast requires the trigger device's uiId to map to a
                // SensorTemperatureFunction protocol. Any other protocol throws
                // ClassCastException, which nothing here catches.
                val protocol = UIIDCommonConfig.createProtocol(
                    triggerDevice.uiId
                )
                "update.params.${(protocol as SensorTemperatureFunction).temperatureKey}<${protocol.getServerSceneTemperature(newMinTemperature)?.toInt()}"
            } else {
                val protocol = UIIDCommonConfig.createProtocol(
                    triggerDevice.uiId
                )
                "update.params.${(protocol as SensorTemperatureFunction).temperatureKey}>${protocol.getServerSceneTemperature(newMaxTemperature)?.toInt()}"
            }
            return sceneExpression
        }

        /**
         * 更新场景的温度
        */
        fun updateSceneManualTemplate(sceneList: List<SceneData>, temperature: Float, triggerDevice: DeviceEntity) : List<SceneData> {
            // Only MANUAL scenes change: they are re-enabled and get a freshly built expression.
            // AUTO and other scenes pass through untouched, including their disable flag.
            return sceneList.map { scene ->
                when {
                    // manual模式
                    scene.associatedDevice.params.triggerType === TCTriggerType.MANUAL -> {
                        // Precondition: every MANUAL scene must have at least one trigger, because
                        // this[0] throws on an empty list. A trigger whose deviceInfo is null
                        // keeps a null deviceInfo.
                        scene.copy(
                            condition = scene.condition.copy(
                                disable = false,
                                triggers = scene.condition.triggers.toMutableList().apply {
                                    // 只修改第一个触发器的deviceInfo的sceneExpression
                                    // 使用新的触发器表达式
                                    this[0] = this[0].let { trigger ->
                                        trigger.copy(
                                            deviceInfo = trigger.deviceInfo?.copy(
                                                expression = getTemperatureSceneExpression(scene, temperature, triggerDevice)
                                            )
                                        )
                                    }
                                }
                            )
                        )
                    }
                    // 其他情况保持不变
                    else -> scene
                }
            }
        }


        /**
         * 查找当前时间范围内的自动计划
         * @param autoPlans 自动计划列表
         * @return 当前生效的 AutoPlan，如果没有则返回 null
         */
        fun findCurrentAutoPlan(autoPlans: List<AutoPlan>): AutoPlan? {
            // 1. 优先查找全天模式的计划（仅匹配当前天匹配的计划）
            val allDayPlan = findFirstAllDayPlan(autoPlans)
            // An all-day plan matching today wins over any timed plan, even one earlier in the
            // list that covers the current minute.
            if (allDayPlan != null) {
                return allDayPlan
            }

            // 2. 如果没有全天模式，查找当前时间范围内的自定义时间计划
            return findCurrentNonAllDayPlan(autoPlans)
        }

        /**
         * 查找当前天匹配的第一个全天模式计划
         * @param autoPlans 自动计划列表
         * @return 匹配当前天的全天模式计划，如果没有则返回 null
         */
        private fun findFirstAllDayPlan(autoPlans: List<AutoPlan>): AutoPlan? {
            // 过滤出所有全天模式的计划
            val allDayPlans = autoPlans.filter { it.allDay }
            // Filtering first means the calendar is read only when some all-day plan exists.
            if (allDayPlans.isEmpty()) {
                return null // 没有全天模式计划，直接返回 null
            }

            // 获取当前日期（1=周日, 2=周一, ..., 7=周六）
            val calendar = Calendar.getInstance()
            // Calendar.getInstance() uses the device's default time zone, so "today" follows the
            // phone's local clock.
            val currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
            Log.d(TAG, "findFirstAllDayPlan: currentDayOfWeek=${currentDayOfWeek}")

            // 仅查找当前天匹配的第一个全天模式计划
            return allDayPlans.firstOrNull { plan ->
                currentDayOfWeek in plan.dayOfWeeks
            }
        }

        /**
         * 查找当前时间范围内的自定义时间计划
         * @param autoPlans 自动计划列表
         * @return 当前生效的自定义时间计划，如果没有则返回 null
         */
        private fun findCurrentNonAllDayPlan(autoPlans: List<AutoPlan>): AutoPlan? {
            // This path also receives all-day plans. They go through isPlanActive, which checks
            // only the day for them.
            if (autoPlans.isEmpty()) return null

            // 获取当前时间
            val calendar = Calendar.getInstance()
            val currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
            // Minutes since midnight, e.g. 18:30 → 1110, so it can be compared directly with the
            // plan bounds computed in isPlanActive.
            val currentTimeInMinutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)

            // 保持 Calendar.DAY_OF_WEEK 的取值范围（1=周日, ..., 7=周六）
            val adjustedCurrentDay = (currentDayOfWeek - 1) % 7 + 1

            // 排序：全天模式的计划排在前面
            val nonAllDayPlans = autoPlans.sortedWith { a, b ->
                when {
                    // The comparator only separates all-day from timed plans. sortedWith is
                    // stable, so list order is kept within each group, and the first active plan
                    // in that order wins.
                    a.allDay && !b.allDay -> -1
                    !a.allDay && b.allDay -> 1
                    else -> 0
                }
            }


            // 遍历计划，找到第一个符合当前时间的计划
            return nonAllDayPlans.firstOrNull { plan ->
                isPlanActive(plan, adjustedCurrentDay, currentTimeInMinutes)
            }
        }

        /**
         * 检查计划是否在指定天和时间有效
         * @param plan 要检查的计划
         * @param currentDay 当前星期几（1=周日, ..., 7=周六）
         * @param currentTimeInMinutes 当前时间（分钟数，如 18:30 = 18*60+30=1110）
         * @return 如果计划有效，返回 true
         */
        private fun isPlanActive(plan: AutoPlan, currentDay: Int, currentTimeInMinutes: Int): Boolean {
            // Plan bounds use the same minutes-since-midnight scale as currentTimeInMinutes.
            val startMinutes = plan.startTime.hour * 60 + plan.startTime.minute
            val endMinutes = plan.endTime.hour * 60 + plan.endTime.minute
            // Equal start and end do not count as crossing midnight. The same-day range is then
            // empty, so such a plan is never active.
            val crossesMidnight = endMinutes < startMinutes // 判断是否跨天

            // All-day plans skip the time window entirely.
            if (plan.allDay) {
                // 全天模式只需要日期匹配
                return currentDay in plan.dayOfWeeks
            }

            // Start is inclusive and end exclusive: a 08:00–10:00 plan is active at 08:00 (480)
            // but not at 10:00 (600).
            return if (!crossesMidnight) {
                // 不跨天：直接检查当前天和时间
                currentDay in plan.dayOfWeeks &&
                        currentTimeInMinutes >= startMinutes &&
                        currentTimeInMinutes < endMinutes
            } else {
                // 跨天：需要检查两个部分
                plan.dayOfWeeks.any { dayOfWeek ->
                    // 情况1：当天时间在开始时间到23:59之间
                    val isTodayPart = currentDay == dayOfWeek &&
                            currentTimeInMinutes >= startMinutes

                    // 情况2：当天时间在00:00到结束时间之间
                    val isNextDayPart = currentDay == (dayOfWeek % 7 + 1) &&
                            currentTimeInMinutes < endMinutes

                    // Example: a 22:00–06:00 plan on day 6 is active Friday from 22:00 (1320) and
                    // on day 7 before 06:00 (360). A plan on day 7 carries over to day 1 because 7
                    // % 7 + 1 = 1.
                    isTodayPart || isNextDayPart
                }
            }
        }
    }
}
