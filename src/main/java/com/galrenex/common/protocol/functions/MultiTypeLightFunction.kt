/*
 * Describes a light that can switch between LightType modes. Implementations list the types they
 * support, expose each device's current type as a flow, and may build a change request.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import com.galrenex.common.model.LightType
import kotlinx.coroutines.flow.Flow

interface MultiTypeLightFunction {
    fun changeLightType(lightType: LightType) {

    }

    /**
     * The default returns null, so a change request map exists only if an implementation overrides
     * this.
     */
    fun getChangeLightTypeParam(lightType: LightType, thingID: String): Map<String, Any?>? {
        return null
    }

    val supportLightTypeList: List<LightType>
    fun getCustomTabNameList(): List<String?>? = null
    fun getLightTypeFlow(onlineStatus: OnlineStatus, thingID: String): Flow<LightType?>?
}
