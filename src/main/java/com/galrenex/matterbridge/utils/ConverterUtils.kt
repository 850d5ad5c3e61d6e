/*
 * Builds an Ewelink-type BridgeDeviceInformation from a stored DeviceEntity, letting each optional
 * argument override the matching entity field.
 */
package com.galrenex.matterbridge.utils

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.service_manager.BaseCapability
import com.galrenex.matterbridge.business.bridge.MatterBridgeDeviceManager
import com.galrenex.matterbridge.model.BridgeDeviceInformation

object ConverterUtils {

    fun generateEwelinkDeviceInformationFromDeviceEntity(
        deviceEntity: DeviceEntity,
        nameZh: String? = null,
        nameEn: String? = null,
        friendlyName: String? = null,
        manufacturer: String? = null,
        model: String? = null,
        serialNumber: String? = null,
        firmwareVersion: String? = null,
        displayCategory: String,
        capabilities: List<BaseCapability>,
        isSyncMatter: Boolean,
    ): BridgeDeviceInformation {
        // Every name field falls back to deviceEntity.name and the serial number to deviceId.
        // Firmware falls back to the entity's version, then to "0.0" when both are null.
        // displayCategory, capabilities and isSyncMatter have no fallback and are passed through
        // as given.
        return BridgeDeviceInformation(
            nameZh = nameZh ?: deviceEntity.name,
            nameEn = nameEn ?: deviceEntity.name,
            friendlyName = friendlyName ?: deviceEntity.name,
            type = MatterBridgeDeviceManager.DeviceType.Ewelink.value,
            serialNumber = serialNumber ?: deviceEntity.deviceId,
            firmwareVersion = firmwareVersion ?: deviceEntity.firmwareVersion ?: "0.0",
            displayCategory = displayCategory,
            manufacturer = manufacturer ?: deviceEntity.brandName,
            model = model ?: deviceEntity.productModel,
            capabilities = capabilities,
            isSyncMatter = isSyncMatter
        )
    }

}
