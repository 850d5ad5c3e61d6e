/*
 * Converts power-consumption status messages into entries of a websocket parameter map supplied by
 * the caller. Each function reads fields from updateStatus.message, scales or encodes them, and
 * writes the results into websocketParams. The generic reader emits a kWh total and a hex string
 * per interval. The 7032 variant builds a nested map keyed by a period name, holding concatenated
 * hex usages and an end timestamp. The 7054 variant emits one kwhData value, taken from the
 * message or from stored device status.
 */
package com.galrenex.zigbee.device.transform.mqtt_read2ws

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

private const val TAG = "transformHistoryMqtt2WebSocket"


fun transformPowerConsumptionRead(
    websocketParams:MutableMap<String,Any>,
    updateStatus:UpdateStatus
){
    val rlSummarize = updateStatus.message["rlSummarize"] as? Number
    val electricityIntervals = updateStatus.message["electricityIntervals"]

    rlSummarize?.let {
        // rlSummarize is in 0.01 kWh units, so 1234 becomes 12.34; formatting with "%.2f" before
        // toFloat keeps two decimals.
        val oneKlhData = it.toDouble()*0.01
        websocketParams["oneKwhData"] = String.format(Locale.US, "%.2f",oneKlhData).toFloat()
    }
    if (electricityIntervals is List<*>) {
        // Entries that are not maps or have no numeric usage are dropped, so positions in the
        // output do not match positions in the source list.
        val data = electricityIntervals.mapNotNull { interval ->
            if (interval is Map<*, *>) {
                val usage = interval["usage"] as? Number
                usage?.let { ElectricityInterval(it) }
            } else null
        }
        //将data 转换为 websocket_read 需要的格式
        val hundredDaysKwhDataStr = convertElectricityIntervalsToHexStr(data)
        websocketParams["hundredDaysKwhData"] = hundredDaysKwhDataStr as Any
    }
}
// Helper function for converting an array of ElectricityInterval to hex string
private fun convertElectricityIntervalsToHexStr(electricityIntervals: List<ElectricityInterval>?, unitThreshold: Double = 0.01): String? {
    // Each usage is scaled to kWh and split into a whole part and two decimal digits. For example,
    // 1234 becomes 12.34: the whole part 12 is written as hex "0c", and the digits 3 and 4 become
    // "03" and "04", giving "0c0304". An item is six characters wide while its whole part is below
    // 256.
    if (electricityIntervals == null) return null
    return electricityIntervals.joinToString("") { item ->
        val kwhs = item.usage.toDouble() * unitThreshold
        val bytesInt = kwhs.toInt()
        val bytesDec = ((kwhs - bytesInt) * 100).roundToInt()
        val decStr = bytesDec.toString().padStart(2, '0')
        // only the first two decimal digits are encoded, each padded to two chars
        bytesInt.toString(16).padStart(2, '0') +
                (decStr.getOrNull(0)?.toString()?.padStart(2, '0') ?: "00") +
                (decStr.getOrNull(1)?.toString()?.padStart(2, '0') ?: "00")
    }
}



fun transform7032PowerConsumptionRead(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    try {
        Log.i(TAG, "开始解析查询电量历史响应")
        val updateType = updateStatus.message["type"] as? String
        // 映射 updateType 到 day
        val day = when (updateType) {
            "6Months" -> "last6Months"
            "180Days" -> "last180Days"
            "oneDay" -> "last24Hours"
            "168Hours" -> "last168Hours"
            else -> null
        }

        // An unrecognised type returns without writing anything to websocketParams.
        if (day == null) {
            Log.d(TAG, "未找到对应的 updateType")
            return
        }

        val electricityIntervals = updateStatus.message["electricityIntervals"] as? List<*>
        if (electricityIntervals == null) {
            Log.d(TAG, "electricityIntervals 非列表")
            return
        }

        val params = mutableMapOf<String, Any>()
        var kwhs = ""
        var end = ""
        val t = mutableMapOf<String, Any>()

        electricityIntervals.forEachIndexed { index, interval ->
            if (interval is Map<*, *>) {
                // Usage is truncated to an Int and written as hex, left-padded to five characters;
                // 300 gives "0012c".
                val hexString = (interval["usage"] as? Number)?.toInt()?.let { Integer.toHexString(it) }?.padStart(5, '0')
                if (hexString == null) {
                    Log.d(TAG, "解析异常：usage 为 null，跳过")
                    return@forEachIndexed
                }

                kwhs += hexString

                // Only the last interval supplies the end time, stored as epoch milliseconds. If
                // it is missing, end stays empty, and that item's hour entry is also skipped,
                // although its usage was already appended.
                if (index == electricityIntervals.lastIndex) {
                    val endStr = interval["end"] as? String ?: run {
                        Log.d(TAG, "解析异常：end 为 null")
                        return@forEachIndexed
                    }
                    val endDate = getEndDate(endStr) ?: run {
                        Log.d(TAG, "解析异常：endDate 为 null")
                        return@forEachIndexed
                    }
                    end = endDate.time.toString()
                }

                // 如果是 168Hours，需要转为每天24小时的数据
                if (day == "last168Hours") {
                    val startStr = interval["start"] as? String ?: run {
                        Log.d(TAG, "解析异常：start 为 null")
                        return@forEachIndexed
                    }
                    val endDate = getEndDate(startStr)
                    // Every 24 consecutive source indexes share one bucket, so index 30 goes to
                    // "t2". Skipped items still advance the index.
                    val dayIndex = (index / 24 + 1).toString()
                    val hourList = (t["t$dayIndex"] as? List<*>)?.filterIsInstance<Int>()?.toMutableList() ?: mutableListOf()

                    // Calendar.getInstance uses the device's default time zone, so the recorded
                    // hour is the local hour of the interval start.
                    val calendar = Calendar.getInstance().apply { time = endDate }
                    hourList.add(calendar.get(Calendar.HOUR_OF_DAY))
                    t["t$dayIndex"] = hourList
                }
            }
        }

        // The resulting shape is, for example, {"last168Hours": {"t1": [...], "kwhs": "...",
        // "end": "..."}}.
        t["kwhs"] = kwhs
        t["end"] = end
        params[day] = t
        websocketParams.putAll(params)
        Log.d(TAG, "解析完成 params=$params")
    } catch (e: Exception) {
        Log.e(TAG, "解析异常 reason=${e.message}", e)
    }
}

/**
 * Parses a UTC timestamp with milliseconds and a literal Z. Input that does not match throws
 * ParseException, which the caller's try block logs.
 */
@Throws(ParseException::class)
fun getEndDate(dateString: String): Date {
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    format.timeZone = TimeZone.getTimeZone("UTC")
    return format.parse(dateString)
}



fun transform7054PowerConsumptionRead(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    try {
        Log.i(TAG, "开始解析查询电量历史响应")
        val updateType = updateStatus.message["type"] as? String
        val rlSummarize = updateStatus.message["rlSummarize"] as? Number
        rlSummarize?.let {
            //下发的是0.01kwh为单位的最小单元，转成kwh
            val oneKlhData = it.toDouble() * 0.01
            websocketParams["oneKwhData"] = String.format(Locale.US, "%.2f", oneKlhData).toFloat()
        }
        // For any type other than energyRecordStatus, the stored device value is used, falling
        // back to 0.0, which is sent as "0.0". For energyRecordStatus, kwhData is written only
        // when energyUsed is a number.
        if (updateType != "energyRecordStatus"){
            var kwhData: Any =getKwhData(updateStatus)?: 0.0;
            websocketParams.putAll(mapOf("kwhData" to kwhData.toString()))
        }else{
            val keyData: Number? = updateStatus.message["energyRecordStatus"]?.let {
                if (it is Map<*, *>) {
                    it["energyUsed"] as? Number
                } else null
            }
            val kwhData =keyData
            if(kwhData!=null){
                websocketParams.putAll(mapOf("kwhData" to kwhData.toString()))

                Log.d(TAG, "解析完成 params=$websocketParams")
            }
        }


    } catch (e: Exception) {
        Log.e(TAG, "解析异常 reason=${e.message}", e)
    }
}
fun getKwhData(updateStatus: UpdateStatus):Number?{
    // Returns null when no device matches the MAC or when the stored "kwhData" property is not a
    // Number.
    val device = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(updateStatus.deviceMac) ?: return null
    val value=DeviceStatusManager.getStatusProperty(device.deviceid,"kwhData")
    return if(value is Number){
        value
    }else null;

}
