package com.galrenex.common.utils

import com.galrenex.common.ota.OtaResponse

object OtaUtils {

    /**
     * true when the check returned at least one package (apk, rom or cube) to upgrade to
     */
    fun hasAvailableOta(otaResponse: OtaResponse?): Boolean {
        // A null response, or one with all three packages absent, means nothing to upgrade.
        otaResponse ?: return false
        return otaResponse.apk != null || otaResponse.rom != null || otaResponse.cube != null
    }
}
