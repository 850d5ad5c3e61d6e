/*
 * Holds the certificate reply fields, node id, nocCert, matterCat, matterFabricId and rcacCert, as
 * Gson fills them. A field absent from the JSON keeps its empty-string default.
 */
package com.galrenex.matterhub.requests

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.annotations.SerializedName

class ControllerInfoResponse (
) : BaseResponse() {
    @SerializedName("matterNodeId")
    val matterNodeId : String = ""
    @SerializedName("nocCert")
    val nocCert : String = ""
    @SerializedName("matterCat")
    val matterCat : String = ""
    @SerializedName("matterFabricId")
    val matterFabricId : String = ""
    @SerializedName("rcacCert")
    val rcacCert : String = ""

}
