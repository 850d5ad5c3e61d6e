/*
 * Holds the fields of the Matter data reply, which Gson fills from the JSON keys named in each
 * SerializedName. A key missing from the reply leaves its field null, and the private setters keep
 * callers read-only.
 */
package com.galrenex.matterbridge.apis.get_matter_data

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.annotations.SerializedName

class GetMatterDataResponse : BaseResponse() {

    @SerializedName("cdCredential")
    var cdCredential: String? = null
        private set

    @SerializedName("dacCredential")
    var dacCredential: String? = null
        private set

    @SerializedName("matter")
    var matter: String? = null
        private set

    @SerializedName("paiCredential")
    var paiCredential: String? = null
        private set

    @SerializedName("privateCredential")
    var privateCredential: String? = null
        private set
}
