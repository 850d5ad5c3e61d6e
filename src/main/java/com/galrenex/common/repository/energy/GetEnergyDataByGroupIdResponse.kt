/*
 * Response body for the group summary request. Gson fills summary from the "summary" key, and the
 * zero default remains when that key is absent.
 */
package com.galrenex.common.repository.energy

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.annotations.SerializedName

class GetEnergyDataByGroupIdResponse: BaseResponse() {

    @SerializedName("summary")
    var summary: Summary = Summary(
        totalPower = 0.0f,
        dayPower = listOf()
    )

}
