/*
 * Holds one temperature control entry built from JSON. fromJson does the parsing: Gson fills the
 * fields, a copy then restores defaults for three fields Gson may leave null, and any failure is
 * logged and becomes a null result.
 */
package com.galrenex.common.repository.thermostat

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class TempControl(
    val id: String,
    val name: String,
    var enable: Boolean,
    val trigger: String,
    val operations: List<String> = emptyList(),
    val triggerType: TCTriggerType = TCTriggerType.MANUAL,
    val type: String,
    val manualTemplate: Float,
    val manualTemplateF: Float,
    val precision: Float,
    val autoPlans: List<AutoPlan>? = null,
    val showChart: Boolean = false,
    @SerializedName("disabledOperationAction") val disabledOperationAction: DisabledOperationAction = DisabledOperationAction.KEEP,
    val preferredTemperatures: List<PreferredTemperature>? = null,
    val manualPreferredTemperature: PreferredTemperature? = null
) {
    companion object {
        fun fromJson(json: JsonElement): TempControl? {
            return try {
                val gson = Gson()
                // Gson fills fields without running Kotlin default values, so missing keys leave
                // even non-null-typed fields null; JSON null input returns null here.
                val tc = gson.fromJson(json, TempControl::class.java) ?: return null
                // Casting to nullable types lets the elvis checks see those nulls; for example,
                // JSON without triggerType yields MANUAL instead of a null enum.
                tc.copy(
                    operations = (tc.operations as List<String>?) ?: emptyList(),
                    triggerType = (tc.triggerType as TCTriggerType?) ?: TCTriggerType.MANUAL,
                    disabledOperationAction = (tc.disabledOperationAction as DisabledOperationAction?)
                        ?: DisabledOperationAction.KEEP
                )
            } catch (e: Exception) {
                Log.e("TempControl", "解析失败: ${e.message}")
                null
            }
        }
    }
}
