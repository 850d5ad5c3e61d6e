/*
 * Loads the room list for the panel's family and publishes it to the UI as a UiState StateFlow
 * that moves from Idle to Loading and then to Success or Error. loadRooms either asks
 * FamilyDataManager to fetch from the server or goes straight to the local database. In both paths
 * the rooms are read back from the database using the family id held by DeviceInfoRepository, so a
 * successful fetch only pays off if it has written that data first. If the server fetch fails,
 * cached rows are used instead, and resetState puts the flow back to Idle.
 */
package com.galrenex.nspanelpro.ui.viewmodel

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galrenex.common.db.entity.FamilyWithRooms
import com.galrenex.common.db.entity.RoomEntity
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.familyInfo.FamilyInfoRepository
import com.galrenex.nspanelpro.manager.FamilyDataManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 家庭数据ViewModel
 * 
 * 负责管理家庭相关数据的加载和状态管理
 */
class FamilyDataViewModel : ViewModel() {

    companion object {
        private const val TAG = "FamilyDataViewModel"
    }

    // 房间列表状态
    private val _roomsState = MutableStateFlow<UiState<List<RoomEntity>>>(UiState.Idle)
    /**
     * Read-only view for observers; only this class writes through _roomsState.
     */
    val roomsState: StateFlow<UiState<List<RoomEntity>>> = _roomsState.asStateFlow()

    /**
     * 加载房间列表
     * @param context 上下文
     * @param forceRefresh 是否强制刷新（从服务器获取最新数据）
     */
    fun loadRooms(context: Context, forceRefresh: Boolean = false) {
        // Each call starts its own coroutine and earlier loads are not cancelled, so when calls
        // overlap, whichever finishes last sets the final state.
        viewModelScope.launch {
            try {
                _roomsState.value = UiState.Loading
                Log.i(TAG, "开始加载房间列表 | 强制刷新: $forceRefresh")

                val familyInfoRepository = FamilyInfoRepository.getInstance(context)
                
                // 检查是否需要从服务器获取最新数据
                val shouldFetchFromServer = forceRefresh || familyInfoRepository.getFamilyInfo() == null

                // The server is used when forceRefresh is true or no family info is cached yet;
                // for example, forceRefresh=false with cached info never touches the network.
                val rooms = if (shouldFetchFromServer) {
                    Log.i(TAG, "从服务器获取家庭数据")
                    try {
                        fetchFamilyDataFromServer(context, familyInfoRepository).also {
                            Log.i(TAG, "使用服务器返回的最新数据 | 房间数量: ${it.size}")
                        }
                    } catch (e: Exception) {
                        // A failed fetch, whether thrown or returned as false, falls back to the
                        // database, so an empty cache still ends as Success with zero rooms rather
                        // than Error.
                        Log.w(TAG, "从服务器获取数据失败，尝试使用缓存数据: ${e.message}", e)
                        // 如果服务器获取失败，尝试使用缓存数据
                        loadRoomsFromDatabase(familyInfoRepository).also {
                            Log.i(TAG, "使用缓存数据 | 房间数量: ${it.size}")
                        }
                    }
                } else {
                    Log.i(TAG, "使用缓存的家庭数据")
                    loadRoomsFromDatabase(familyInfoRepository).also {
                        Log.i(TAG, "从数据库加载 | 房间数量: ${it.size}")
                    }
                }

                Log.i(TAG, "房间列表加载成功 | 房间数量: ${rooms.size}")
                _roomsState.value = UiState.Success(rooms)

            } catch (e: Exception) {
                // This text goes only to the log; the UI state gets the bare exception message, or
                // a default when that message is null.
                val errorMessage = "加载房间列表失败: ${e.message}"
                Log.e(TAG, errorMessage, e)
                _roomsState.value = UiState.Error(
                    message = e.message ?: "加载失败",
                    throwable = e
                )
            }
        }
    }

    /**
     * 从服务器获取家庭数据
     */
    private suspend fun fetchFamilyDataFromServer(
        context: Context,
        familyInfoRepository: FamilyInfoRepository
    ): List<RoomEntity> {
        // A false result is turned into an exception so that loadRooms handles it through the same
        // fallback as a thrown error.
        val success = FamilyDataManager.fetchFamilyData(context)
        if (success) {
            return loadRoomsFromDatabase(familyInfoRepository)
        } else {
            throw Exception("获取家庭数据失败")
        }
    }

    /**
     * 从数据库加载房间列表
     */
    private suspend fun loadRoomsFromDatabase(
        familyInfoRepository: FamilyInfoRepository
    ): List<RoomEntity> {
        // The family is chosen by the id stored in DeviceInfoRepository, not by any argument
        // passed in.
        val familyId = DeviceInfoRepository.getNsPanelProFamilyId()
        val familyWithRooms: FamilyWithRooms? = familyInfoRepository.getFamilyWithRooms(familyId)
        // A missing family or a null room list yields an empty list instead of an error.
        return familyWithRooms?.rooms ?: emptyList()
    }

    /**
     * 重置状态
     */
    fun resetState() {
        // This does not cancel a running load, so a load that finishes later can overwrite Idle.
        _roomsState.value = UiState.Idle
    }
}
