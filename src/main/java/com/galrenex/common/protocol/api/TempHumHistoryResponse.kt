/*
 * Extends BaseResponse with four history objects read by Gson and exposed through
 * IHistoryResponse.
 */
package com.galrenex.common.protocol.api

import com.galrenex.common.http.base.BaseResponse
import com.galrenex.common.protocol.functions.IHistoryResponse
import com.google.gson.annotations.SerializedName

class TempHumHistoryResponse :
    BaseResponse(),
    IHistoryResponse {

    /**
     * Each property starts as an empty instance, so a response without the key still gives empty
     * lists.
     */
    @SerializedName("tempHistory")
    override var tempHistory: TempHistory? = TempHistory()
    @SerializedName("humHistory")
    override var humHistory: HumHistory? = HumHistory()
    /**
     * The JSON key is pressure, not the property name, so renaming the property keeps the wire
     * format.
     */
    @SerializedName("pressure")
    override var pressureHistory: PressureHistory? = PressureHistory()
    @SerializedName("illumination")
    override var illuminationInfo: IlluminationInfo? = IlluminationInfo()
}
