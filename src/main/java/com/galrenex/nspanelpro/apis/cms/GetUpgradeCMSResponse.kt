/*
 * Exposes the changelog and newchangelog JSON objects as read-only properties that Gson fills;
 * either stays null when absent.
 */
package com.galrenex.nspanelpro.apis.cms

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.annotations.SerializedName

class GetUpgradeCMSResponse: BaseResponse() {

    @SerializedName("changelog")
    var changelog: ChangeLogInfo? = null
        private set

    @SerializedName("newchangelog")
    var newChangelog: ChangeLogInfo? = null
        private set
}
