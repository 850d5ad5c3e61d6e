/*
 * Collects motor calibration and valve voltage settings into one uploadInfo map stored in the
 * websocket parameters. Step counts are truncated to Int, while voltages keep their original
 * Number type. Any value that is absent or not a Number is skipped via return@let. The map is
 * written even when it is empty. The class is open so another transformer can reuse it unchanged.
 */
package com.galrenex.zigbee.device.settings2feature_support.transformers

import com.galrenex.common.service_manager.DeviceInfoMsgCapabilities
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.config.CapabilityMap
import com.galrenex.zigbee.device.settings2feature_support.IFeatureSupportTransformer
import com.galrenex.zigbee.safeGetSettingsPropertyValue

open class UIID7049Transformers : IFeatureSupportTransformer {

    override fun transform(
        subDevice: SubDevice,
        capabilities: List<DeviceInfoMsgCapabilities>,
        websocketParams: MutableMap<String, Any?>
    ) {
        val uploadInfo = mutableMapOf<String, Any>()
        for (capabilityItem in capabilities) {
            val settings = capabilityItem.settings ?: continue

            val capability = capabilityItem.capability

            if (capability == CapabilityMap.motorClb.name) { // 校准
                settings.safeGetSettingsPropertyValue("idleSteps")?.let {
                    // toInt truncates toward zero, so an idleSteps of 12.7 stores 12.
                    uploadInfo["caliStep"] = (it as? Number)?.toInt() ?: return@let // 转圈步数
                }
            } else if (capability == CapabilityMap.powerPercentage.name) {
                settings.safeGetSettingsPropertyValue("valveOpeningLimitVol")
                    ?.let {
                        val openVol =
                            (it as? Number) ?: return@let // 开阀限制电压
                        uploadInfo["openVol"] = openVol
                    }
                settings.safeGetSettingsPropertyValue("valveMotorRunningVol")?.let {
                    val runtimeVol =
                        (it as? Number) ?: return@let // 转圈时的运行时电压
                    uploadInfo["runtimeVol"] = runtimeVol
                }
                settings.safeGetSettingsPropertyValue("numberOfClosingSteps")?.let {
                    val closeStep = (it as? Number)?.toInt() ?: return@let // 夹闭阀门关阀步数
                    uploadInfo["closeStep"] = closeStep
                }
                settings.safeGetSettingsPropertyValue("valveClosingLimitVol")?.let {
                    val closeVol =
                        (it as? Number) ?: return@let // 夹闭阀门关阀限制电压
                    uploadInfo["closeVol"] = closeVol
                }
            }
        }
        // Assigned after the loop, so a later powerPercentage or motorClb item overwrites keys set
        // by an earlier one. The whole map replaces any previous uploadInfo.
        websocketParams["uploadInfo"] = uploadInfo
    }

}
