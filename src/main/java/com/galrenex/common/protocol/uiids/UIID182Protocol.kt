/*
 * Adapts one device protocol to the multi-switch and electricity interfaces by forwarding most
 * calls to two delegates that the class creates for itself. Switch state flows and toggle or
 * on/off parameter maps come from the switch delegate, and the slice count comes from the
 * electricity delegate. Only the energy history is fetched here: it sends a request to the device
 * and then picks the history value out of the response's config map.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.delegate.ElectricityDelegate
import com.galrenex.common.protocol.delegate.MultiSwitchDelegate
import com.galrenex.common.protocol.functions.ElectricityFunction
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.utils.OperatorUtil
import kotlinx.coroutines.flow.Flow

class UIID182Protocol: BaseProtocol(),
    MultiSwitchFunction, ElectricityFunction{
    companion object {
        const val GET_HISTORY_KEY = "h186DaysKwh"
    }
    /**
     * The constructor argument 1 is passed to the delegate as it stands, and every switch method
     * below forwards to this one instance.
     */
    private val switchDelegate = MultiSwitchDelegate(1)
    private val electricityDelegate = ElectricityDelegate()
    override fun getSwitchFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<List<MultiSwitchFunction.SwitchChannel>>? {
        return switchDelegate.getSwitchFlow(onlineStatus, thingID)
    }

    override fun getToggleParams(thingID: String): Map<String, Any?> {
        return switchDelegate.getToggleParams(thingID)
    }

    /**
     * thingID is ignored, so the count comes from the delegate alone.
     */
    override fun getSwitchCount(thingID: String?): Int {
        return switchDelegate.getSwitchCount()
    }

    override fun getChannelToggleParams(thingID: String, outlet: Int): Map<String, Any?> {
        return switchDelegate.getChannelToggleParams(thingID, outlet)
    }

    override fun getChannelTurnOnOffParams(thingID: String, outlet: Int, turnOn: Boolean): Map<String, Any?> {
        return switchDelegate.getChannelTurnOnOffParams(thingID, outlet, turnOn)
    }

    /**
     * Sends getKWhParams to the device and returns the config's h186DaysKwhData value under the
     * key "kwhData", or null when the response has no config map.
     */
    override suspend fun getKwh(context: Context, thingID: String): Map<String, String>? {
        val response = OperatorUtil.sendRequestToDevice(
            context,
            thingID,
            getKWhParams()
        )

        val deviceResponse = response as Map<*, *>
        val config = deviceResponse["config"]
        if (config is Map<*, *>){
            return mapOf(
                "kwhData" to config["h186DaysKwhData"]
            ) as Map<String, String>
        }
        return null
    }


    /**
     * Builds the request body {"h186DaysKwh": "get"} from GET_HISTORY_KEY.
     */
    fun getKWhParams(): Map<String, String>{
        return mapOf(GET_HISTORY_KEY to "get")
    }

    /**
     * productModel is ignored.
     */
    override fun getDataSliceCount(productModel: String?): Int {
        return electricityDelegate.getDataSliceCount()
    }
}
