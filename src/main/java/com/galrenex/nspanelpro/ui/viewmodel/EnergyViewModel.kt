/*
 * Keeps one UIState for an energy screen, built from three repository flows: the group list, the
 * selected group id and that group's summary. observeFlowData combines these flows and rewrites
 * the list, index, current group and summary on each emission. Loads and selections never set
 * those fields directly. They call repository.changeGroup and wait for the flows to feed the
 * change back.
 */
package com.galrenex.nspanelpro.ui.viewmodel

import android.content.Context
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.energy.EnergyGroup
import com.galrenex.common.repository.energy.EnergyRepository
import com.galrenex.common.repository.energy.Summary

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class EnergyViewModel(context: Context) : ViewModel() {
    private val repository = EnergyRepository.getInstance(context)
    /**
     * No replay, so an action emitted while the collector from observeActions is not subscribed is
     * dropped.
     */
    private val _userActions = MutableSharedFlow<Action>()
    private val TAG = "EnergyViewModel"

    // 用于存储当前组的总数据
    data class UIState(
        val energyList: List<EnergyGroup> = emptyList(),
        val activeIndex: Int = -1,
        val currentGroup: EnergyGroup? = null,
        val groupSummary: Summary? = null,
        val isLoading: Boolean = false,
        val error: String? = null
    )

    private val _state = MutableStateFlow(UIState())
    val state: StateFlow<UIState> = _state.asStateFlow()

    init {
        observeActions()
        observeFlowData()

        loadInitialData()
    }

    /**
     * Re-requests the selected group's summary. With no current group (nothing loaded, or the id
     * missing from the list) it reloads the whole list instead.
     */
    fun refreshData() {
        viewModelScope.launch {
            val currentGroup = _state.value.currentGroup
            if (currentGroup != null) {
                loadSummaryForGroup(currentGroup.id)
            } else {
                Logger.d(TAG,"没有分组数据，开始加载请求分组数据")
                loadInitialData()
            }
        }
    }
    sealed interface Action {
        data class SetActiveIndex(val index: Int) : Action
    }

    fun sendAction(action: Action) {
        viewModelScope.launch {
            _userActions.emit(action)
        }
    }

    private fun observeActions() {
        _userActions.onEach { action ->
            when (action) {
                is Action.SetActiveIndex -> handleActiveIndexChange(action.index)
            }
        }.launchIn(viewModelScope)
    }

    private fun observeFlowData() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            // combine emits only once each of the three flows has a value, then again whenever any
            // of them changes.
            combine(
                repository.groups,
                repository.energyGroupId,
                repository.groupSummary // 还得观察摘要数据
            ) { groupList, groupId, groupSummary ->
                Triple(groupList, groupId, groupSummary)
            }.collect { (list, groupId, summary) ->
                Log.d(TAG, "observeFlowData 更新: $list, $groupId, $summary")
                // indexOfFirst gives -1 when groupId is not in the list, and find then gives null,
                // so activeIndex -1 and a null currentGroup go together.
                val index = list.indexOfFirst { it.id == groupId }
                Log.d(TAG, "collect index: $index")

                _state.update { currentState ->
                    currentState.copy(
                        energyList = list,
                        activeIndex = index,
                        currentGroup = list.find { it.id == groupId },
                        groupSummary = summary,
                        isLoading = false
                    )
                }
            }
        }
    }

    private fun loadInitialData() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }

            val result = repository.getEnergyList(null)
            if (result.isSuccess) {
                val energyList = result.getOrNull() ?: emptyList()
                // State is not touched here: energyList in state is filled only from
                // repository.groups in observeFlowData.
                repository.updateEnergyList(energyList)
                // 如果有数据，初始化默认选中第一个
                if (energyList.isNotEmpty()) {
                    // An empty list skips changeGroup, so the isLoading set above is cleared only
                    // if the combined flows emit.
                    loadSummaryForGroup(energyList.first().id)
                }
            } else {
                // Only the failure path clears isLoading here. On success that is left to the flow
                // collector.
                _state.update {
                    it.copy(
                        isLoading = false,
                        error = result.exceptionOrNull()?.message ?: "Failed to load data"
                    )
                }
            }
        }
    }

    private fun loadSummaryForGroup(groupId: String) {
        viewModelScope.launch {
            // isLoading stays true until the combined flows emit after changeGroup.
            _state.update { it.copy(isLoading = true) }
            repository.changeGroup(groupId)
        }
    }

    private fun handleActiveIndexChange(index: Int) {
        // With 3 groups, index 5 becomes 2 and -1 becomes 0. With an empty list, lastIndex -1 is
        // raised to 0, getOrNull(0) is null and nothing loads.
        val safeIndex = index.coerceIn(0, _state.value.energyList.lastIndex.coerceAtLeast(0))
        _state.value.energyList.getOrNull(safeIndex)?.let { group ->
            loadSummaryForGroup(group.id)
        }

    }
}
