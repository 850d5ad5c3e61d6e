/*
 * Requests a QR-code key from the add-nspro endpoint. It sends the chosen QrCodeType as the type
 * query parameter and routes by the locally stored region.
 */
package com.galrenex.nspanelpro.apis.qrCode

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.setting_config.SystemSettingManager
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class QrCodeKeyRequest(context: Context) : BaseRequest<QrCodeKeyResponse>(context) {

    override fun getUrl(): String = getApiUrl("v2/d/add-nspro/key")

    /**
     * Set this before sending. Its enum name, binding or verify, becomes the query value.
     */
    var type = QrCodeType.binding

    override fun getQueryParams(): Map<String, String> {
        return mapOf("type" to "$type")
    }

    override fun getResponseType(): Type {
        return object : TypeToken<QrCodeKeyResponse>() {}.type
    }

    /**
     * IS_TEST forces "test". Otherwise the stored region is used, then the base region.
     */
    override fun getRequestRegion(): String {
        if (IS_TEST) return "test"
        return SystemSettingManager.getLocalRegionInfo()?.region ?: super.getRequestRegion()
    }
}
