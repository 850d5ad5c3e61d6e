/*
 * Assembles the environment card's map from readings formatted elsewhere. Each Pair holds a
 * display value first and a comfort state second, while the temperature Triple holds the value,
 * the unit and the comfort state. The product model sets the support flags, so the CO2 and PM
 * flags are never both true, and temperature and humidity are always marked supported.
 */
package com.galrenex.common.protocol.uiids

internal class CardShowInfoMap(
    private val productModel: UIID266Protocol.UIID266ProductModel,
) : suspend (Triple<String, String, String>, Pair<String, String>, Pair<String, String>, Pair<String, String>, Pair<String, String>) -> Map<String, Any> {

    override suspend fun invoke(
        currentTemperatureValue: Triple<String, String, String>,
        currentHumidityValue: Pair<String, String>,
        currentPM2_5ValueMap: Pair<String, String>,
        currentPM10ValueMap: Pair<String, String>,
        currentCo2ValueMap: Pair<String, String>,
    ): Map<String, Any> {
        // Every reading is written even when its flag is false, so readers must check the
        // isSupport keys. Units other than the temperature unit are fixed strings.
        return mapOf(
            "isSupportCO2" to (productModel == UIID266Protocol.UIID266ProductModel.CO2),
            "isSupportPM25" to (productModel == UIID266Protocol.UIID266ProductModel.PM),
            "isSupportPM10" to (productModel == UIID266Protocol.UIID266ProductModel.PM),
            "isSupportTemperature" to true,
            "isSupportHumidity" to true,

            "pm2_5" to currentPM2_5ValueMap.first,
            "pm10" to currentPM10ValueMap.first,
            "co2" to currentCo2ValueMap.first,
            "temperature" to currentTemperatureValue.first,
            "humidity" to currentHumidityValue.first,

            "temperatureUnit" to currentTemperatureValue.second,
            "humidityUnit" to "%RH",
            "pmUnit" to "µg/m³",
            "co2Unit" to "ppm",

            "humiComfort" to currentHumidityValue.second,
            "tempComfort" to currentTemperatureValue.third,
            "pm25Comfort" to currentPM2_5ValueMap.second,
            "pm10Comfort" to currentPM10ValueMap.second,
            "co2Comfort" to currentCo2ValueMap.second,

            "type" to "EnvironmentalHumiture"
        )
    }
}
