/*
 * Builds the POST body for the home-page endpoint and turns the reply into a HomePageResponse. The
 * caller sets the need flags and the two begin indexes before the request is sent. getJsonBody
 * then reads them to decide which sections of the "projection" object to ask for. When city info
 * is wanted, it pulls the weather location and the city id from shared repositories. The region
 * comes from IS_TEST first, then from the constructor argument, then from the base class.
 */
package com.galrenex.nspanelpro.apis.homepage

import android.content.Context
import android.util.Log
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.HttpMethod
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.repository.city_info.CityInfoRepository
import com.galrenex.common.utils.LocationUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class HomePageRequest(private val context: Context, val mRegion:String?=null) : BaseRequest<HomePageResponse>(context) {

    override fun getUrl(): String = getApiUrl("v2/d/nspro-home-page")

    /**
     * A null value leaves deviceAndGroup out of the body entirely. Any non-null value is sent as
     * beginIndex, with a fixed page size of 30.
     */
    var deviceBeginIndex:Int? = -9999999

    /**
     * Works like deviceBeginIndex. A null value drops the scene section, and otherwise the value
     * is sent as beginIndex with num 30.
     */
    var sceneBeginIndex:Int? = -9999999

    /**
     * needUserInfo, needFamily and needDeviceInfo are sent as plain booleans under projection.
     * needCityInfo instead decides whether the cityInfo object is built at all.
     */
    var needUserInfo = true

    var needFamily = true

    var needCityInfo = true

    var needDeviceInfo = true


    /**
     *  {
     *      "projection": {
     *          "userInfo": true,
     *          "family": true,
     *          "cityInfo": {
     *              "geo": "...",
     *              "cityId": "...",
     *              "days": 7
     *          },
     *          "deviceInfo": true,
     *          "deviceAndGroup": {
     *              "beginIndex": 0,
     *              "num": 30
     *          },
     *          "scene": {
     *              "beginIndex": 0,
     *              "num": 30
     *          }
     *      }
     *  }
     */
    override fun getJsonBody(): JsonObject {
        val root = JsonObject()
        val projection = JsonObject()
        val weatherJson = JsonObject()
        val deviceBeginJson = JsonObject()
        val sceneBeginJson = JsonObject()


        // Both paging objects are built without conditions but are attached only by the non-null
        // checks further down.
        deviceBeginJson.addProperty("beginIndex", deviceBeginIndex)
        deviceBeginJson.addProperty("num", 30)



        sceneBeginJson.addProperty("beginIndex", sceneBeginIndex)
        sceneBeginJson.addProperty("num", 30)

        projection.addProperty("userInfo", needUserInfo)
        projection.addProperty("family", needFamily)


        // geo and cityId are each added only when known. If neither a stored location nor a city
        // id exists, cityInfo carries just days=7.
        if (needCityInfo) {
            val weatherLocationInfo = CommonDataRepository.getLocalWeatherLocationInfo()
            val cityId = CityInfoRepository.getInstance(context).cityInfo?.cityId
            // A null result from formatLatLon leaves geo out of cityInfo.
            val formatLatLon = LocationUtils.formatLatLon(weatherLocationInfo?.lat, weatherLocationInfo?.lon)

            if (formatLatLon!=null){
                weatherJson.addProperty("geo", formatLatLon)
            }

            if (cityId!=null){
                weatherJson.addProperty("cityId", cityId)
            }

            weatherJson.addProperty("days", 7)
            projection.add("cityInfo", weatherJson)

        }
        projection.addProperty("deviceInfo", needDeviceInfo)

        if (deviceBeginIndex!=null){
            projection.add("deviceAndGroup", deviceBeginJson)
        }

        if (sceneBeginIndex!=null){
            projection.add("scene", sceneBeginJson)
        }
        root.add("projection", projection)


        Log.d(TAG, "请求的index ： $deviceBeginJson -- $sceneBeginJson")



        return root
    }

    override fun getMethod(): HttpMethod = HttpMethod.POST

    /**
     * Parses the raw reply twice. The first pass uses a plain Gson map only to log its userInfo
     * entry. The second uses GsonConfig.gson to build the typed response that is returned.
     */
    override fun parseResponse(jsonString: String): HomePageResponse {
        Log.d(TAG, "收到请求，数据$jsonString")

        val map: Map<*, *> = Gson().fromJson(jsonString, Map::class.java)

        Log.d(TAG, "测试数据:${map["userInfo"]}")

        val response = GsonConfig.gson.fromJson(jsonString, HomePageResponse::class.java)
        Log.d(TAG, "解析后的数据，数据$response")
        return response
    }

    /**
     * Gives the base request the type token for HomePageResponse.
     */
    override fun getResponseType(): Type {
        return object : TypeToken<HomePageResponse>() {}.type
    }

    companion object{
        private const val TAG = "HomePageRequest"
    }

    /**
     * IS_TEST takes precedence. Otherwise the region passed to the constructor is used, and only a
     * null one falls back to the base class's region.
     */
    override fun getRequestRegion(): String {
        if (IS_TEST) return "test"
        return mRegion ?: super.getRequestRegion()
    }
}
