/*
 * Gson fills devices and groups from the reply; each stays null when absent and cannot be set from
 * outside.
 */
package com.galrenex.common.api

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.annotations.SerializedName

class AllThingListResponse : BaseResponse() {
    @SerializedName("devices") var devices: List<CloudDeviceItem>? = null
        private set
    @SerializedName("groups") var groups: List<CloudGroupItem>? = null
        private set

}
