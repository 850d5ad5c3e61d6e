/*
 * Decides whether a device counts as on for a scene, choosing the rule from the keys in the scene
 * params. A "switch" key compares the device's single switch value with "on". A "switches" key
 * looks for any non-keep scene entry whose outlet has an "on" device switch. Any other params give
 * false. Each outcome comes back as a ValidationResult, and exceptions are caught and returned in
 * its error field rather than thrown.
 */
package com.galrenex.nspanelpro.ui.viewholder.models.thermostat

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.repository.thermostat.TCTriggerType

object DeviceStatusValidator {

    // 验证结果数据类
    data class ValidationResult(
        val isOn: Boolean,
        val debugInfo: String,  // 用于日志记录
        val error: Throwable? = null
    )

    /**
     * 主入口：验证设备状态是否为开启
     *
     * @param deviceStatus 设备当前状态（DeviceStatus 类型）
     * @param params 场景中的参数
     * @param triggerType 触发类型（AUTO/MANUAL）用于调试信息
     * @return ValidationResult 包含验证结果的描述对象
     */
    fun validateStatus(
        deviceStatus: DeviceStatusManager.DeviceStatus?,
        params: Map<String, Any>,
        triggerType: TCTriggerType
    ): ValidationResult {
        return try {
            // "switch" is tested first, so params carrying both keys are judged by the
            // single-switch rule and "switches" is ignored.
            val result = when {
                // 模式1：params 包含 switch 参数
                params.containsKey("switch") -> validateSingleSwitch(deviceStatus)

                // 模式2：params 包含 switches 参数
                params.containsKey("switches") -> {
                    // A missing or non-list value becomes null here, which validateMultiSwitch
                    // treats as an empty list, giving false.
                    val sceneSwitches = params.getList("switches")
                    val deviceSwitches = deviceStatus?.status?.getList("switches")
                    validateMultiSwitch(sceneSwitches, deviceSwitches)
                }

                else -> ValidationResult(false, "Unknown param type")
            }

            // 调试日志
            Log.d("DeviceValidation", "TriggerType:${triggerType} -> ${result.debugInfo}")
            result
        } catch (e: Exception) {
            // This path skips the debug log; the caller gets isOn false and the caught exception
            // in error.
            ValidationResult(false, "Validation failed", e)
        }
    }

    /**
     * 模式1：单开关场景验证
     * 设备 switch 为 on 即视为开启
     */
    private fun validateSingleSwitch(deviceStatus: DeviceStatusManager.DeviceStatus?): ValidationResult {
        val deviceValue = deviceStatus?.status?.get("switch")

    // A null status, a missing key or any value other than the string "on" all give false.
    val isOn = deviceValue == "on"
        return ValidationResult(
            isOn = isOn,
            debugInfo = "Single switch: $isOn"
        )
    }

    /**
     * 模式2：多开关场景验证
     * 如果任一开关匹配 ON 条件则返回 true
     */
    private fun validateMultiSwitch(
        sceneSwitches: List<Map<String, Any>>?,
        deviceSwitches: List<Map<String, Any>>?
    ): ValidationResult {
        // Any scene entry other than "keep" counts, whatever its own switch value. Example: scene
        // [{outlet:2, switch:"keep"}, {outlet:1, switch:"on"}] with device [{outlet:1.0,
        // switch:"on"}] skips the first entry, then matches 1 to 1.0 in compareOutlets, giving
        // true.
        var matched = false

        // 遍历场景中的每个开关配置
        for (sceneSwitch in sceneSwitches.orEmpty()) {
            // 跳过 keep 状态的开关（无需验证）
            if (sceneSwitch["switch"] == "keep") continue

            // 尝试在设备状态中寻找匹配的开关
            if (hasMatchingSwitch(deviceSwitches, sceneSwitch)) {
                matched = true
                break  // 找到即终止
            }
        }

        return ValidationResult(
            isOn = matched,
            debugInfo = "Multi switch matched: $matched"
        )
    }

    /** 检查设备开关列表中是否有与场景 outlet 相同且处于开启状态的开关 */
    private fun hasMatchingSwitch(
        switches: List<Map<String, Any>>?,
        sceneSwitch: Map<String, Any>
    ): Boolean {
        // 遍历设备所有开关
        for (deviceSwitch in switches.orEmpty()) {
            // 1. 检查 outlet 是否匹配（考虑数字类型兼容）
            val outletMatched = compareOutlets(
                deviceSwitch["outlet"],
                sceneSwitch["outlet"]
            )

            // 2. 检查设备开关是否为 ON
            val isStateMatch = deviceSwitch["switch"] == "on"

            // Outlet and state must match on the same device entry; an "on" switch at another
            // outlet does not count.
            if (outletMatched && isStateMatch) return true
        }
        return false
    }

    /** 安全比较 outlet 值（处理数字类型兼容问题） */
    private fun compareOutlets(a: Any?, b: Any?): Boolean {
        // 直接比较（equals 相等）
        if (a == b) return true

        // 数字类型兼容比较（如 Int(1) vs Double(1.0)）
        return (a is Number && b is Number) && (a.toDouble() == b.toDouble())
    }
}
