/*
 * Holds the typed home-page reply, which Gson fills from the JSON keys named in each
 * @SerializedName. It decides success from status fields inherited from BaseResponse. Nullable
 * sections stay null when the server omits them, while the two lists start empty.
 */
package com.galrenex.nspanelpro.apis.homepage

import android.util.Log
import com.galrenex.common.db.entity.SceneEntity
import com.galrenex.common.http.base.BaseResponse
import com.galrenex.common.model.DeviceOrGroup
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.repository.city_info.CityInfoResponse
import com.galrenex.common.repository.familyInfo.FamilyInfo
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

class HomePageResponse : BaseResponse() {

    /**
     * Kept as raw JSON elements keyed by string, with no further parsing here.
     */
    @SerializedName("deviceInfo")
    var deviceInfo: Map<String,JsonElement>? =null
        private set

    @SerializedName("devicesAndGroups")
    val devicesAndGroups: List<DeviceOrGroup> = emptyList()

    @SerializedName("scenes")
    val scenes: List<SceneEntity> = emptyList()

    override fun toString(): String {
        return "HomePageResponse(deviceInfo=$deviceInfo, devicesAndGroups=$devicesAndGroups, scenes=$scenes)"
    }

    @SerializedName("cityInfo")
    var cityInfo: CityInfoResponse? = null
        private set

    @SerializedName("userInfo")
    var userInfo: UserRepository.UserInfo? = null
        private set

    @SerializedName("familyInfo")
    var familyInfo: FamilyInfo? = null
        private set

    /**
     * 判断响应是否成功
     * success=true，或HTTP状态码为2xx且业务代码为0，即为成功
     *
     * @return 是否成功的标志
     */
    override fun isSuccess(): Boolean
        {
            // Succeeds when the success flag is set, or when the HTTP status is 2xx and code is 0.
            // For example, status 204 with code 0 passes, while status 200 with code 5 and success
            // false fails.
            val httpSuccess = httpStatusCode in 200..299
            val result = success || (httpSuccess && code == 0)

            Log.d("HomePageResponse",
                "检查响应是否成功 | 请求ID: ${requestId ?: "未知"} | HTTP状态: $httpStatusCode | 业务成功: $success | 业务代码: $code | 最终结果: $result"
            )

            // A failure is also logged at warn level with error, or with code when error is null,
            // plus the message.
            if (!result) {
                Log.w("HomePageResponse",
                    "响应表示失败 | 请求ID: ${requestId ?: "未知"} | 错误码: ${error ?: code} | 错误消息: ${message ?: "无错误消息"}"
                )
            }

            return result
        }
}
