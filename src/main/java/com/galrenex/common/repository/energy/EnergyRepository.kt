/*
 * Keeps the energy group list, the selected group id and that group's power summary in three
 * StateFlows. Only this class writes them, and observers get read-only views. handleGroupsChange
 * reads an add/update/delete message and, except for delete, refetches the group through
 * getEnergyList. It then merges, replaces or removes that group and may move the selection through
 * changeGroup, which sets the id before loading the summary. Network errors are logged and
 * returned as successful empty or zero results, so callers never receive a failed Result.
 * getInstance hands out one shared instance.
 */
package com.galrenex.common.repository.energy

import android.content.Context
import android.util.Log
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.city_info.GetEnergyDataByGroupIdRequest
import com.galrenex.common.repository.city_info.GetEnergyGroupListRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONObject

/**
 * 能源组仓库
 * 负责处理能源组数据的获取和更新
 */
class EnergyRepository(private val context: Context) {
    private val TAG = "EnergyRepository"
    
    // 能源组列表，使用StateFlow以便UI可以响应变化
    private val _groups = MutableStateFlow<List<EnergyGroup>>(emptyList())
    val groups: StateFlow<List<EnergyGroup>> = _groups.asStateFlow()

    // 当前能源分组
    private val _energyGroupId = MutableStateFlow<String?>(null)
    val energyGroupId: StateFlow<String?> = _energyGroupId.asStateFlow()

    // 当前能源分组 summary
    private val _groupSummary = MutableStateFlow<Summary?>(null)
    val groupSummary: StateFlow<Summary?> = _groupSummary.asStateFlow()

    /**
     * 切换能源分组
     */
    suspend fun changeGroup(groupId: String) {
        // The id is published before the fetch, so observers see the new selection even if the
        // summary request fails.
        _energyGroupId.value = groupId
        getEnergyDataByGroupId(groupId)
    }

    /**
     * 处理 add/update/delete 事件
     */
    suspend fun handleGroupsChange(message: JSONObject) {
        // getJSONObject and getString throw JSONException when params, action or id is missing,
        // and nothing here catches it.
        val params = message.getJSONObject("params")
        val actionKey = params.getString("action")
        val groupId = params.getString("id")
        // 本地观察原始数据
        Logger.d(TAG, "关联设备能耗分组更新时刷新能源数据: $message")
        // Delete fetches nothing. Other actions fetch the list filtered by groupId, and an empty
        // result ends handling without touching any state.
        val group = when (actionKey) {
            "delete" -> {
                emptyList<EnergyGroup>();
            }
            else -> {
                val tempGroup = getEnergyList(groupId)
                if (!tempGroup.isSuccess) {
                    return;
                }
                val group = tempGroup.getOrNull()!!
                if (group.isEmpty()) {
                    Logger.d(TAG, "没找到更新的分组: $groupId")
                    return
                }
                group
            }
        }

        when (actionKey) {
            "add" -> {
                // This is read before the update so that a first add, going from no groups to
                // some, can be detected afterwards.
                val isEmpty = _groups.value.isEmpty()
                // 排除重复的 groupId
                _groups.update { current ->
                    val existingIds = current.map { it.id }.toSet()
                    // 只添加 existingIds 不包含的分组
                    val newGroups = group.filter { it.id !in existingIds }
                    // Existing entries keep their order and new ones are appended; for example,
                    // current ids [a, b] plus fetched [b, c] gives [a, b, c].
                    current + newGroups
                }
                Log.d(TAG, "添加新的分组 isFirstAdd: $isEmpty _groups:${_groups.value} energyGroups$group")
                // 首次添加时切换到该分组
                if (isEmpty) {
                    // The selection moves to the message's groupId, not to the first group in the
                    // fetched list.
                    changeGroup(groupId)
                }
            }
            "update" -> {
                Log.d(TAG, "更新现有分组 $groupId")
                _groups.update { current ->
                    current.map {
                        // first() cannot throw because an empty fetch returned earlier. If no
                        // entry matches groupId, the list is unchanged, so an update never adds a
                        // group.
                        if (it.id == groupId) group.first() else it
                    }
                }
                // 重新获取 summary
                if(_energyGroupId.value == groupId) {
                    getEnergyDataByGroupId(groupId)
                }
            }
            "delete" -> {
                Log.d(TAG, "从 groups 里移除 $groupId ${_groups.value}")
                _groups.update { current ->
                    current.filter { it.id != groupId }
                }

                // Selection moves to the first remaining group whether or not the deleted group
                // was selected. If none remain, the selected id and summary keep their old values.
                if(_groups.value.isNotEmpty()) {

                    val firstGroupId = _groups.value.first().id
                    changeGroup(firstGroupId)
                }
            }
            else -> {
                Logger.d(TAG, "未知的 actionKey: $actionKey")
            }
        }
    }

    /**
     * 更新能源列表
     */
    fun updateEnergyList(energyList: List<EnergyGroup>) {
        // This replaces the whole list but leaves the selected id and summary as they are.
        _groups.value = energyList
    }

    /**
     * 获取能源列表数据
     */
    suspend fun getEnergyList(id: String?): Result<List<EnergyGroup>> {
        // Every path returns success, and errors yield an empty list, so callers cannot tell a
        // failure from having no groups.
        try {
            // 创建请求
            val request = GetEnergyGroupListRequest(context, id)
            // 调用请求，获取响应
            val result = HttpClient.getInstance().execute(request)
            when {
                result.isSuccess -> {
                    val response = result.getOrNull()!!
                    // 获取响应data
                    val data = response.data
                    Logger.d(TAG, "成功获取能耗分组列表数据: $data")
                    if (data.isEmpty()) {
                        return Result.success(emptyList())
                    }

                    return Result.success(data)
                }
                else -> {
                    // 处理错误
                    val exception = result.exceptionOrNull()!!
                    Logger.e(TAG, "获取能耗分组信息失败: ${exception.message}")
                    return Result.success(emptyList())
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "获取能耗数据失败 $e")
            return Result.success(emptyList())
        }
    }

    suspend fun getEnergyDataByGroupId(groupId: String): Result<Summary> {
        try {
            val request = GetEnergyDataByGroupIdRequest(context)

            // The id has to be set on the request before execute sends it.
            request.setId(groupId)
            Logger.d(TAG, "开始获取数据 $groupId")
            val result = HttpClient.getInstance().execute(request)
            when {
                result.isSuccess -> {
                    val response = result.getOrNull()!!
                    Logger.d(TAG, "获取数据 response $response")
                    val summary = Summary(
                        dayPower = response.summary.dayPower,
                        totalPower = response.summary.totalPower
                    )

                    // The summary is published before the zero check, so both branches return the
                    // same value and the check only changes what is logged.
                    _groupSummary.value = summary

                    if(summary.totalPower == 0) {
                        Logger.d(TAG, "totalPower 为 0， $response")
                        return Result.success(summary)
                    }
                    Logger.d(TAG, "成功获取能耗summary数据: $summary")
                    return Result.success(summary)
                }
                else -> {
                    // 处理错误
                    val exception = result.exceptionOrNull()!!
                    Logger.e(TAG, "获取能耗summary失败: ${exception.message}")
                    // On failure the state is reset to a zero summary, so observers stop showing
                    // the previous group's figures.
                    _groupSummary.value = Summary(dayPower = null, totalPower = 0)
                    return Result.success(Summary(dayPower = null, totalPower = 0))
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "获取能耗分组失败 $e")
            _groupSummary.value = Summary(dayPower = null, totalPower = 0)
            return Result.success(Summary(dayPower = null, totalPower = 0))
        }
    }

    
    companion object {
        @Volatile
        private var INSTANCE: EnergyRepository? = null

        fun getInstance(context: Context): EnergyRepository {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: EnergyRepository(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }

    }
}
