/*
 * Requests changelog content from the CMS batch endpoint, choosing the test or production host by
 * BuildConfig.IS_TEST. Project, region, locale and category go as query parameters, and Gson
 * parses the reply into GetUpgradeCMSResponse.
 */
package com.galrenex.nspanelpro.apis.cms

import android.content.Context
import com.galrenex.common.BuildConfig
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.setting_config.LocalLanguageManager
import com.galrenex.common.setting_config.language.localLanguageSupport
import com.galrenex.common.utils.VersionUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class GetUpgradeCMSRequest(context: Context, val category: List<String> = listOf("changelog")) : BaseRequest<GetUpgradeCMSResponse>(context) {

    override fun getUrl(): String {
       return if(BuildConfig.IS_TEST) {
            "https://cms-test.hub-vendor.example/appcms-service/v2/batch.json"
       } else {
            "https://cms.hub-vendor.example/appcms-service/v2/batch.json"
       }
    }

    override fun parseResponseWithOutData(jsonString: String): GetUpgradeCMSResponse {
        // Deserializes the whole JSON body with a new Gson instance.
        return Gson().fromJson(jsonString, GetUpgradeCMSResponse::class.java)
    }

    override fun getResponseType(): Type {
        return object : TypeToken<GetUpgradeCMSResponse>() {
        }.type
    }

    override fun getQueryParams(): Map<String, String> {
        val locale = LocalLanguageManager.getCurrentLanguageTag()
        // The first supported language tag is sent as zh-hans; any other tag is sent unchanged.
        val appLocale = if (locale == localLanguageSupport[0]) "zh-hans" else locale
        // Test builds always send region cn. Category is sent as a JSON array string, so the
        // default becomes ["changelog"].
        return mapOf(
            "project" to getProjectName(),
            "region" to if (BuildConfig.IS_TEST) "cn" else getRequestRegion(),
            "locale" to appLocale,
            "category" to Gson().toJson(category)
        )
    }
    /**
     * 根据当前代码分支动态调整 projectName
     */
    fun getProjectName() : String {
        // Any version not matched below falls back to the 195 project name.
        return when(VersionUtils.getCurrentVersion()) {
            VersionUtils.sonoff228 -> ProjectName.UI_ID228.value
            VersionUtils.galrenex203 -> ProjectName.UI_ID203.value
            VersionUtils.galrenex219 -> ProjectName.UI_ID219.value
            VersionUtils.sonoff278 -> ProjectName.UI_ID278.value
            else ->  ProjectName.UI_ID195.value
        }
    }
}
