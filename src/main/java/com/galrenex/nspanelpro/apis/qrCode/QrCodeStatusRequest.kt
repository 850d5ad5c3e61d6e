/*
 * Asks the add-nspro status endpoint for the state of a QR code and parses the reply into
 * QrCodeStatusResponse. It sends no extra parameters.
 */
package com.galrenex.nspanelpro.apis.qrCode

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.setting_config.SystemSettingManager
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class QrCodeStatusRequest(context: Context) : BaseRequest<QrCodeStatusResponse>(context) {

    override fun getUrl(): String = getApiUrl("v2/d/add-nspro/status")

    override fun getResponseType(): Type {
        return object : TypeToken<QrCodeStatusResponse>() {}.type
    }

    /**
     * Test mode comes first, then the locally stored region, then the base class default.
     */
    override fun getRequestRegion(): String {
        if (IS_TEST) return "test"
        return SystemSettingManager.getLocalRegionInfo()?.region ?: super.getRequestRegion()
    }
}
