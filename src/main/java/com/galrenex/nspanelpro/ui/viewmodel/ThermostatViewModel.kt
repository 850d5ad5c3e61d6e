/*
 * Keeps the thermostat screen's state in a StateFlow that starts as Loading and is filled by
 * collector objects fed from several repository flows. UI actions enter through sendAction. Index
 * switches are forwarded to the _userActions shared flow, which observeActions dispatches to the
 * handle methods. Other actions are first checked for a WebSocket connection or local
 * executability and then handed to ThermostatActionSender. The handle methods update the active
 * control in the Ready state at once, record a pending ActionType, and schedule a debounced
 * network call so that only the latest change within the window runs.
 */
package com.galrenex.nspanelpro.ui.viewmodel

import android.content.Context
import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.galrenex.common.log.Logger
import com.galrenex.common.protocol.api.TempHumHistoryResponse
import com.galrenex.common.repository.thermostat.TCTriggerType
import com.galrenex.common.repository.thermostat.TempControl
import com.galrenex.common.repository.thermostat.ThermostatRepository
import com.galrenex.common.repository.thermostat.utils.ThermostatUtils
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.nspanelpro.ui.common.GlobalToasty

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import com.galrenex.common.repository.thermostat.api.SceneData

/**
 * 温控器 ViewModel
 */
class ThermostatViewModel(context: Context) : ViewModel() {
    internal val TAG = "ThermostatViewModel"

    // 1. UI 状态定义
    sealed interface UIState {
        object Loading : UIState
        /**
         * Because currentControl is a constructor default, copy() keeps the old value unless it is
         * passed, which is why every copy that changes controls or activeIndex also sets
         * currentControl.
         */
        data class Ready(
            val controls: List<TempControl>,
            val activeIndex: Int = 0,
            val pendingActions: Set<ActionType> = emptySet(),
            val currentControl: TempControl? = controls.getOrNull(activeIndex),
            val locked: Boolean = false,
        ) : UIState
    }

    internal val repository = ThermostatRepository.getInstance(context)

    //所有的逻辑都需要基于当前所在控制器的instanceID
    fun getControlListIndexByID(tcId: String): Int {
        // In a Ready state an unknown id yields -1 from indexOfFirst; the 0 fallback applies only
        // while the state is not Ready.
        return (_state.value as? UIState.Ready)?.controls?.indexOfFirst { it.id == tcId } ?: 0
    }

    fun getSceneListByTCId(tcId: String): List<SceneData> {
        return repository.getSceneListByTCId(tcId)
    }

    /**
     * Returns success(null) rather than a failure when nothing is selected or the control has
     * charts turned off, so callers must treat null as "no chart".
     */
    suspend fun getChartSourceData(): Result<TempHumHistoryResponse?> {
        val currentControl = (_state.value as? UIState.Ready)?.currentControl
            ?: return Result.success(null)
        if (!currentControl.showChart)
            return Result.success(null)
        return repository.getChartSourceData(mContext, currentControl.trigger)
    }

    sealed interface ThermostatAction {
        data class SetEnable(val enable: Boolean) : ThermostatAction
        data class SetActiveIndex(val index: Int) : ThermostatAction
        data class SetTriggerType(val type: TCTriggerType) : ThermostatAction
        data class SetManualTemperature(val temperature: Float, val temperatureF: Float) : ThermostatAction
        data class SetLockThermostat(val lock: Boolean) : ThermostatAction
    }

    // 3. 内部状态
    internal val _userActions = MutableSharedFlow<ThermostatAction>()
    /**
     * Internal so the collector and sender classes can write it; it stays Loading until a
     * collector publishes a Ready state.
     */
    internal val _state = MutableStateFlow<UIState>(UIState.Loading)
    val uiState: StateFlow<UIState> = _state.asStateFlow()

    private fun loadInitialData() {
        viewModelScope.launch {
            repository.loadLocalData()
        }

        viewModelScope.launch {
            _state.value = UIState.Loading
            // Loading is set before collecting so a re-entry of this coroutine shows the loading
            // state until the list collector, given this scope, emits.
            repository.getTempControlFlow().collect(TempControlListCollector(this@ThermostatViewModel, this))
        }

        viewModelScope.launch {
            repository.getUpdateTempControlFlow().collect(SingleTempControlCollector(this@ThermostatViewModel))
        }

        viewModelScope.launch {
            repository.getThermostatActionFlow().collect(ThermostatActionCollector(this@ThermostatViewModel))
        }

        viewModelScope.launch {
            repository.getDeviceInfoTempControlFlow().collect(HomeTempControlListCollector(this@ThermostatViewModel))
        }
    }

    enum class ActionType {
        ENABLE_TOGGLE,
        TEMP_CHANGE,
        MODE_CHANGE
    }

    internal val mContext: Context = context
    private var networkDebounceJob: Job? = null
    /**
     * Rapid changes closer together than this many milliseconds collapse into a single network
     * call.
     */
    private val networkDebounceDelay = 800L // 800ms 防抖窗口
    private var pendingNetworkOperation: (suspend () -> Unit)? = null

    val currentControl get() = (_state.value as? UIState.Ready)?.currentControl

    /**
     * UI 唯一入口
     */
    fun sendAction(action: ThermostatAction) {
        Logger.d(TAG, "温控器 UI Action: $action")
        // Switching tabs skips the connectivity check, so selection still works offline. The flow
        // has no replay or buffer, so the emission is dropped unless observeActions is already
        // collecting.
        if (action is ThermostatAction.SetActiveIndex) {
            viewModelScope.launch { _userActions.emit(action) }
            return
        }
        viewModelScope.launch {
            // Actions are silently ignored while loading or when no control is selected.
            val current = _state.value as? UIState.Ready ?: return@launch
            val control = current.currentControl ?: return@launch
            val isLocalExecutable = ThermostatUtils.isLocalExecutable(control.id, mContext)
            // 既无 WebSocket 连接也不能本地执行时，不发请求，只提示网络不可用
            if (!ThermostatUtils.isWebSocketConnected() && !isLocalExecutable) {
                Logger.d(TAG, "当前无网络，且不是本地温控器，不允许操作")
                GlobalToasty.getInstance(mContext).showError(
                    mContext.getString(com.veltaFen.R.string.NETWORK_DISABLE)
                )
                return@launch
            }
            // The sender runs as a child coroutine of this launch, after the connectivity check
            // has passed.
            launch {
                ThermostatActionSender(this@ThermostatViewModel, action)()
            }
        }
    }

    private fun observeActions() {
        // Actions are handled one at a time, in emission order, by a single collector in
        // viewModelScope.
        _userActions
            .onEach { action ->
                when (action) {
                    is ThermostatAction.SetActiveIndex -> updateActiveIndex(action.index)
                    is ThermostatAction.SetEnable -> handleSetEnable(action.enable)
                    is ThermostatAction.SetTriggerType -> handleSetTriggerType(action.type)
                    is ThermostatAction.SetManualTemperature -> handleSetManualTemperature(
                        action.temperature,
                        action.temperatureF
                    )
                    is ThermostatAction.SetLockThermostat -> handleSetLockThermostat(action.lock)
                }
            }
            .launchIn(viewModelScope)

    }

    /**
     * Locking only changes the UI flag; no network operation is scheduled.
     */
    private fun handleSetLockThermostat(lock: Boolean) {
        (_state.value as? UIState.Ready)?.let {
            _state.value = it.copy(locked = lock)
        }
    }

    /**
     * Goes through sendAction, so disabling is also refused when there is no connection and the
     * control cannot run locally.
     */
    fun setDisable() {
        if ((_state.value as? UIState.Ready)?.currentControl != null) {
            sendAction(ThermostatAction.SetEnable(false))
        }
    }

    /**
     * The stored index is clamped but currentControl uses the raw index. With 3 controls and index
     * 5, activeIndex becomes 2 while currentControl is null. With an empty list the range is 0..0.
     */
    private fun updateActiveIndex(index: Int) {
        (_state.value as? UIState.Ready)?.let {
            _state.value = it.copy(
                activeIndex = index.coerceIn(0, it.controls.lastIndex.coerceAtLeast(0)),
                currentControl = it.controls.getOrNull(index)
            )
        }
    }

    /**
     * 防抖：取消上一次未执行的任务，延迟 [networkDebounceDelay] 后只执行最新的 [operation]。
     */
    private fun scheduleNetworkOperation(operation: suspend () -> Unit) {
        // Example: changes at 0 ms and 500 ms cancel the first job, and only the second operation
        // runs, at about 1300 ms.
        networkDebounceJob?.cancel()
        pendingNetworkOperation = operation
        networkDebounceJob = viewModelScope.launch {
            delay(networkDebounceDelay)
            pendingNetworkOperation?.invoke()
            pendingNetworkOperation = null
        }
    }

    private fun handleSetEnable(enable: Boolean) {
        Log.d(TAG, "handleSetEnable: $enable")
        val current = (_state.value as? UIState.Ready) ?: return
        val index = current.activeIndex
        if (index !in current.controls.indices) {
            Log.d(TAG, "handleSetEnable index 不在 current.controls.indices: $index")
            return
        }
        // A new list is built instead of mutating the old one, so the StateFlow sees an unequal
        // value and emits.
        val newControls = current.controls.toMutableList().also {
            it[index] = it[index].copy(enable = enable)
        }
        _state.value = current.copy(
            controls = newControls,
            pendingActions = current.pendingActions + ActionType.ENABLE_TOGGLE,
            currentControl = newControls.getOrNull(index)
        )
        // 使用防抖机制
        val updatedControl = newControls[index]
        scheduleNetworkOperation {
            setEnableAction(updatedControl, newControls, enable)
        }
    }

    private fun handleSetTriggerType(type: TCTriggerType) {
        val current = (_state.value as? UIState.Ready) ?: return
        val index = current.activeIndex
        if (index !in current.controls.indices) return
        val newControls = current.controls.toMutableList().also {
            // Choosing a trigger type also forces the control on.
            it[index] = it[index].copy(enable = true, triggerType = type)
        }
        _state.value = current.copy(
            controls = newControls,
            pendingActions = current.pendingActions + ActionType.MODE_CHANGE,
            currentControl = newControls.getOrNull(index)
        )
        // 使用防抖机制
        val updatedControl = newControls[index]
        scheduleNetworkOperation {
            setTriggerTypeAction(updatedControl, newControls)
        }
    }

    /**
     * 处理手动调整温度
     * @param temperature 摄氏度值
     * @param temperatureF 华氏度值（可选），为 null 时由摄氏度换算
     */
    private fun handleSetManualTemperature(temperature: Float, temperatureF: Float? = null) {
        val current = (_state.value as? UIState.Ready) ?: return
        val index = current.activeIndex
        if (index !in current.controls.indices) return

        val newControls = current.controls.toMutableList().also {
            it[index] = it[index].copy(
                manualTemplate = temperature,
                manualTemplateF = temperatureF ?: ThermostatUtils.celsiusToFahrenheit(temperature)
            )
        }
        _state.value = current.copy(
            controls = newControls,
            pendingActions = current.pendingActions + ActionType.TEMP_CHANGE,
            currentControl = newControls.getOrNull(index)
        )
        // 使用防抖机制
        val updatedControl = newControls[index]
        Log.d(TAG, "handleSetManualTemperature: $updatedControl")
        scheduleNetworkOperation {
            setManualTemperatureAction(updatedControl, newControls)
        }
    }

    /**
     * Any exception from the repository is turned into Result.failure, so callers always receive a
     * Result instead of a throw.
     */
    internal suspend fun startControl(
        currentControl: TempControl,
        updatedControls: List<TempControl>,
        getSceneList: (String) -> List<SceneData>,
    ): Result<Unit> {
        return try {
            val result = repository.executeThermostatControl(currentControl, updatedControls, getSceneList)
            if(result.isSuccess){
                Log.d(TAG, "handleSetEnable: 控制成功")
            }else{
                Log.d(TAG, "handleSetEnable: 控制失败")
            }
            result
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update thermostat status", e)
            Result.failure(e)
        }
    }

    // 扩展函数检查关键字段
    fun List<TempControl>.isKeyFieldsChanged(other: List<TempControl>): Boolean {
        // A different length counts as a change. Otherwise controls are compared by position, and
        // only the first operation of each is checked. For example, lists differing only in their
        // second operation count as unchanged.
        if (size != other.size) return true
        return zip(other).any { (new, old) ->
            // 只检查关键字段
            (new.enable != old.enable ||
                    new.triggerType != old.triggerType ||
                    new.manualTemplate != old.manualTemplate ||
                    new.manualTemplateF != old.manualTemplateF ||
                    new.operations.firstOrNull() != old.operations.firstOrNull())
        }
    }

    // MARK: - WebSocket BindState监听

    /**
     * WebSocket服务绑定状态监听
     */
    private val websocketServiceBindStateListener by lazy { WebSocketServiceBindStateListener(this) }

    /**
     * 初始化 WebSocket 连接（通过 ServiceManager）
     */
    private fun initWebSocket() {
        // 如果WebSocketService已经绑定，执行逻辑
        if (ServiceManager.webSocketService == null) {
            // 监听服务绑定成功
            ServiceManager.registerServiceBindStateListener(
                serviceType = ServiceType.WebSocketService,
                listener = websocketServiceBindStateListener
            )
        } else {
            // If the service is already bound, the listener is invoked directly because no bind
            // event will arrive; otherwise it is registered to be called later.
            Logger.i(TAG, "WebSocketService 已经 bind 过，直接执行 onBound")
            websocketServiceBindStateListener.onBound()
        }
    }

    /**
     * The action collector is started before data loading so that index switches emitted during
     * loading reach a subscriber. Stale repository actions are cleared before the WebSocket is set
     * up.
     */
    init {
        observeActions()
        loadInitialData()
        repository.clearThermostatAction()
        initWebSocket()
    }

}
