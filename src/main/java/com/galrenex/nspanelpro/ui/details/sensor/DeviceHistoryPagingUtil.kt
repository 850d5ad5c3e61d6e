/*
 * Pages through a device's history records on the server and turns them into display rows of a
 * time plus a description. getData asks fetchServerHistory for up to 24 records starting at
 * fromTimeStamp. It filters them first through the default filter and then through any per-type
 * filter, and maps each remaining record via createResultItem into a SensorInfoData appended to
 * listData. listData and fromTimeStamp persist across calls, so each call continues from where the
 * previous non-empty page ended. Errors are logged and swallowed rather than thrown.
 */
package com.galrenex.nspanelpro.ui.details.sensor

import android.content.Context
import android.util.Log
import com.galrenex.common.http.HttpClient
import com.galrenex.common.protocol.api.DeviceHistoryRequest
import com.galrenex.common.protocol.api.DeviceHistoryResponse
import com.galrenex.common.protocol.api.Histories
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.nspanelpro.ui.details.sensor.config.DeviceHistoryFilterConfig
import com.galrenex.nspanelpro.ui.details.sensor.config.DeviceHistoryListDescriptionConfig
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 设备历史记录的分页工具类
 */
class DeviceHistoryPagingUtil(
    private val deviceId: String,
    private val context: Context,
    private val uiid: Int
) {
    /**
     * Rows accumulated across pages; getData appends to this list and clears it first only when
     * isRefresh is true.
     */
    var listData: MutableList<SensorInfoData> = mutableListOf()
    /**
     * Paging cursor sent as "from"; it is advanced to the opsTime of the last raw history, not the
     * last filtered one.
     */
    var fromTimeStamp: Long = System.currentTimeMillis()

    /**
     * A failed request or any exception yields Result.success(null), so callers never see a
     * failure, only success with or without a response. A missing or non-numeric "from" falls back
     * to the current time.
     */
    suspend fun fetchServerHistory(context: Context, deviceid: String, config: Map<*, *>): Result<DeviceHistoryResponse?> {
        return try {
            val request = DeviceHistoryRequest(
                context,
                deviceid,
                (config["from"] as? Number) ?: System.currentTimeMillis(),
                num = 24
            )

            val result = HttpClient.getInstance().execute(request)
            if (result.isSuccess) {
                val response = result.getOrNull()!!
                Log.d("DeviceSensorActivity", "成功获取历史数据: ${response.histories}")
                Result.success(response)
            } else {
                val error = result.exceptionOrNull()!!
                Log.e("DeviceSensorActivity", "获取历史数据失败: ${error.message}")
                Result.success(null)
            }
        } catch (e: Exception) {
            Log.e("DeviceSensorActivity", "获取历史数据失败: $e")
            Result.success(null)
        }
    }

    suspend fun getData(isRefresh: Boolean = false) {
        try {
            // Each page starts at fromTimeStamp, which begins at construction time and is moved to
            // the last fetched record's opsTime after every non-empty page.
            val res = fetchServerHistory(context, deviceId, mapOf("from" to fromTimeStamp))
            Log.d("DeviceSensorActivity", "getData: $deviceId 历史记录 res $res")
            if (res.isSuccess) {
                val response = res.getOrNull()
                // The repository device supplies the uiId for the per-type filter; if the device
                // is not found, the whole page is dropped and fromTimeStamp does not move.
                val mappedDatas = DeviceRepository.getInstance(context)
                    .getDeviceById(deviceId)

                if (mappedDatas == null) {
                    Log.d("DeviceSensorActivity", "找不到设备: $deviceId")
                    return
                }

                Log.d("DeviceSensorActivity", "response: $deviceId  $response")
                response?.let { historyResponse ->
                    historyResponse.histories?.let { histories ->
                        val config = DeviceHistoryFilterConfig.getConfig(mappedDatas.uiId)

                        val defaultFiltered = DeviceHistoryFilterConfig.getDefaultConfig().filterHistories(histories)
                        Log.d("DeviceSensorActivity", "SensorInfoData: 当天的 $defaultFiltered  ")
                        
                        // When no config is registered for this uiId, the default-filtered list is
                        // used as is.
                        val filteredHistories = config?.filterHistories(defaultFiltered) ?: defaultFiltered
                        
                        Log.d("DeviceSensorActivity", "SensorInfoData: filteredHistories $filteredHistories  ")
                        val formattedData = filteredHistories.map { deviceHistory ->
                            
                            val item = createResultItem(deviceHistory)
                            // utc comes from getShowTime, so smoke records are timed by trigTime
                            // rather than opsTime.
                            val trigTime = item.utc
                            Log.d("DeviceSensorActivity", "SensorInfoData: item $item trigTime: $trigTime ")
                            // 使用 DateTimeUtil 格式化时间记录
                            SensorInfoData(
                                utc = trigTime,
                                time = "${DateTimeUtil.getHourAndMinuteFormat(trigTime)} ${item.rightText}"
                            )
                            
                        }
                        // 刷新时清除现有数据，再添加新数据
                        if (isRefresh) {
                            listData.clear()
                        }
                        // The cursor below is taken from the unfiltered histories, so records
                        // removed by the filters still advance paging; an empty page leaves the
                        // cursor unchanged.
                        listData.addAll(formattedData)
                        // 更新下一页的起始时间戳
                        if (histories.isNotEmpty()) fromTimeStamp = histories.last().opsTime

                    }
                }
            }
        } catch (e: Exception) {
            Log.e("DeviceSensorActivity", "getData $deviceId failed: ${e.message}")
        }
    }
    

    /**
     * 创建结果项
     */
    private suspend fun createResultItem(deviceHistory: Histories): ResultItem {
        val request = try {
            // A null or unparseable request gives an empty map, so the time falls back to opsTime
            // and the description becomes "".
            Gson().fromJson(deviceHistory.request ?: "", Map::class.java) as Map<String, Any>
        } catch (e: Exception) {
            mapOf()
        }
        val showTime = getShowTime(request, deviceHistory.opsTime)


        // Uses the constructor's uiid, while filtering in getData used the repository device's
        // uiId.
        val desc = getDescription(uiid, request)
        Log.d("DeviceSensorActivity", "createResultItem: showTime:$showTime desc: $desc ")
        return ResultItem(showTime, null, desc)
    }
    
    /**
     * 根据 UIID 获取描述文本
     */
    private suspend fun getDescription(uiid: Int, request: Map<String, Any>): String {
        Log.d("DeviceSensorActivity", "getDescription: $uiid $request")
        val config = DeviceHistoryListDescriptionConfig.getConfig(uiid) ?: return ""
        
        return try {
            // Returns "" when there is no config for the uiid, when params is absent or not a map,
            // or when generation throws.
            val params = request["params"] as? Map<*, *> ?: return ""
            config.generateDescription(context, params, deviceId)
        } catch (e: Exception) {
            Log.e("DeviceSensorActivity", "Failed to generate description", e)
            ""
        }
    }
    
    private fun getShowTime(request: Map<String, Any>, opsTime: Long): Long {
        val params = request["params"] as? Map<*, *>
        if (params?.containsKey("smoke") == true) {
            // Gson parses JSON numbers as Double, so trigTime is read as Double and truncated,
            // e.g. 1.7E12 becomes 1700000000000; an absent or non-numeric trigTime falls back to
            // opsTime.
            return (params["trigTime"] as? Double)?.toLong() ?: opsTime
        }
        return opsTime
    }
    

    
    fun formatTime(timestamp: Long): String {
        val date = Date(timestamp)
        // A new formatter is built on each call and gives 24-hour HH:mm in the default locale and
        // time zone.
        val format = SimpleDateFormat("HH:mm", Locale.getDefault())
        return format.format(date)
    }

}
