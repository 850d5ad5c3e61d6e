/*
 * Holds the web shortcut settings for the UI and syncs every edit to them with the cloud. The
 * auto-search flag, the shortcut list and the found list are exposed as StateFlows fed by
 * WebShortcutRepository, and a map caches one per-id flow for each shortcut. Edits to the main
 * shortcut list follow one order: build the new list, report it, and save it locally only when the
 * reply carries error 0. Auto-search and found-list edits save locally first and then report, so a
 * failed report leaves the local change in place. Each edit ends by running onSuccess or onFailure
 * on Dispatchers.Main.
 */
package com.galrenex.nspanelpro.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.repository.web_shortcut.WebShortcutInfo
import com.galrenex.common.repository.web_shortcut.WebShortcutRepository
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.stateIn
import org.json.JSONObject

class WebShortcutViewModel : ViewModel() {

    private val TAG = "WebShortcutViewModel"

    private val gson = Gson()

    /**
     * Starts from the repository's current value, read synchronously when the ViewModel is built.
     * With WhileSubscribed(5000) the repository flow is collected only while the UI observes it,
     * plus five seconds after the last observer leaves. An upstream error is logged and shown as
     * false, which ends that collection.
     */
    val autoDiscoveryEnabled = WebShortcutRepository
        /* 自动搜索状态 */
        .getAutoSearchWebShortcutFlow()
        .catch { e ->
            Log.e(TAG, "获取自动搜索状态出错", e)
            emit(false)
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = WebShortcutRepository.getAutoSearchWebShortcut()
        )

    /**
     * Same sharing rules as autoDiscoveryEnabled. An upstream error is shown as an empty list
     * rather than the last known list.
     */
    val webShortcutList = WebShortcutRepository
        /* Web快捷方式列表 */
        .getWebShortcutListFlow()
        .catch { e ->
            Log.e(TAG, "获取Web快捷方式列表出错", e)
            emit(emptyList())
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = WebShortcutRepository.getWebShortcutList()
        )

    /**
     * Found shortcuts are kept apart from the saved list and have their own report call,
     * reportFoundWebShortcutList.
     */
    val foundWebShortcutList = WebShortcutRepository
        /* Web快捷方式列表 */
        .getFoundWebShortcutListFlow()
        .catch { e ->
            Log.e(TAG, "获取Web快捷方式列表出错", e)
            emit(emptyList())
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = WebShortcutRepository.getFoundWebShortcutList()
        )

    /**
     * Cache keyed by shortcut id. Repeated lookups for the same id return one shared StateFlow
     * instead of starting another stateIn in viewModelScope. Entries stay for the ViewModel's
     * whole life.
     */
    private val webShortcutFlowMap = mutableMapOf<String, StateFlow<WebShortcutInfo?>>()

    /**
     * The first call for an id builds the flow, seeded with getWebShortcutById(id). An upstream
     * error is logged and becomes null, so callers must handle a missing shortcut.
     */
    fun getWebShortcutByIdStateFlow(id: String): StateFlow<WebShortcutInfo?> {
        return webShortcutFlowMap.getOrPut(id) {
            WebShortcutRepository
                .getWebShortcutByIdFlow(id)
                .catch { e ->
                    Log.e(TAG, "获取WebShortcut出错: $id", e)
                    emit(null)
                }.stateIn(
                    scope = viewModelScope,
                    started = SharingStarted.WhileSubscribed(5000L),
                    initialValue = WebShortcutRepository.getWebShortcutById(id)
                )
        }
    }

    /**
     * The suspend report wrappers return the repository's JSONObject reply or null. The edit
     * methods below read its "error" field.
     */
    suspend fun reportWebShortcutList(webShortcuts: List<WebShortcutInfo>): JSONObject? {
        return WebShortcutRepository.reportWebShortcutList(webShortcuts)
    }

    suspend fun reportWebShortcutListAndShowablePannels(
        webShortcuts: List<WebShortcutInfo>,
        showablePannels: List<String>
    ): JSONObject? {
        return WebShortcutRepository.reportWebShortcutListAndShowablePannels(webShortcuts, showablePannels)
    }

    suspend fun reportAutoSearchWebShortcut(): JSONObject? {
        return WebShortcutRepository.reportAutoSearchWebShortcut()
    }

    suspend fun reportFoundWebShortcutList(): JSONObject? {
        return WebShortcutRepository.reportFoundWebShortcutList()
    }

    /**
     * The flag is saved locally before the report, so observers of autoDiscoveryEnabled see the
     * new value even if the cloud rejects it.
     */
    fun updateAutoSearchWebShortcut(
        autoScan: Boolean,
        onSuccess: () -> Unit = {},
        onFailure: () -> Unit = {}
    ) {
        viewModelScope.launch {
            /* 1. 本地先更新 */
            Logger.d(TAG, "[updateAutoSearchWebShortcut] call> $autoScan")
            WebShortcutRepository.setAutoSearchWebShortcut(autoScan)
            /* 2. 上报云端 */
            val response = this@WebShortcutViewModel.reportAutoSearchWebShortcut()
            // The check uses equals on opt's result, so it passes only when the value equals the
            // Int 0. A null response or a missing "error" key yields null and goes to onFailure;
            // an "error" of 3 also goes to onFailure.
            if (response?.opt("error") == 0) {
                // Callbacks switch to the main dispatcher so they can touch UI state.
                withContext(Dispatchers.Main) {
                    onSuccess()
                }
            } else {
                withContext(Dispatchers.Main) {
                    onFailure()
                }
            }
        }
    }

    fun addWebShortcut(
        webShortcut: WebShortcutInfo,
        onSuccess: () -> Unit = {},
        onFailure: () -> Unit = {}
    ) {
        viewModelScope.launch {
            Logger.d(TAG, "[addWebShortcut] call> id: $webShortcut")
            // currentList is the list with the new shortcut added. Here it is written back through
            // setWebShortcutList only after the report succeeds.
            val currentList = WebShortcutRepository.addWebShortcut(webShortcut)
            // The panel key is "custom_webShortcut_" plus the id, so id "a1" gives
            // "custom_webShortcut_a1". removeWebShortcut builds the same string, and the two must
            // stay in step for removal to find it.
            val showablePannels = PannelsRepository.addShowablePannel("custom_webShortcut_${webShortcut.id}")
            /* 上报云端，成功后再保存到本地 */
            val response = reportWebShortcutListAndShowablePannels(currentList, showablePannels)
            if (response?.opt("error") == 0) {
                WebShortcutRepository.setWebShortcutList(currentList)
                PannelsRepository.setShowablePannels(showablePannels)
                withContext(Dispatchers.Main) {
                    onSuccess()
                }
            } else {
                withContext(Dispatchers.Main) {
                    onFailure()
                }
            }
        }
    }

    fun removeWebShortcut(
        id: String,
        onSuccess: () -> Unit = {},
        onFailure: () -> Unit = {}
    ) {
        viewModelScope.launch {
            Logger.d(TAG, "[removeWebShortcut] call> id: $id")
            // Both lists are computed before the report and saved only on success.
            val currentList = WebShortcutRepository.removeWebShortcut(id)
            val showablePannels = PannelsRepository.removeShowablePannel("custom_webShortcut_${id}")
            /* 上报云端，成功后再保存到本地 */
            val response = this@WebShortcutViewModel.reportWebShortcutListAndShowablePannels(currentList, showablePannels)
            // Here the saving runs inside the main-dispatcher block together with the callback.
            withContext(Dispatchers.Main) {
                when {
                    response?.opt("error") == 0 -> {
                        WebShortcutRepository.setWebShortcutList(currentList)
                        PannelsRepository.setShowablePannels(showablePannels)
                        onSuccess()
                    }

                    else -> {
                        onFailure()
                    }
                }
            }
        }
    }

    fun updateWebShortcut(
        newWebShortcut: WebShortcutInfo,
        onSuccess: () -> Unit = {},
        onFailure: () -> Unit = {}
    ) {
        viewModelScope.launch {
            Logger.d(TAG, "[updateWebShortcut] call> id: $newWebShortcut")
            // The changed shortcut replaces its entry in the computed list. Only the shortcut list
            // is reported, because the panel set does not change.
            val currentList = WebShortcutRepository.updateWebShortcut(newWebShortcut)
            /* 上报云端，成功后再保存到本地 */
            val response = reportWebShortcutList(currentList)
            withContext(Dispatchers.Main) {
                when {
                    response?.opt("error") == 0 -> {
                        WebShortcutRepository.setWebShortcutList(currentList)
                        onSuccess()
                    }

                    else -> {
                        onFailure()
                    }
                }
            }
        }
    }

    fun updateFoundWebShortcutList(
        webShortcutList: List<WebShortcutInfo>,
        onSuccess: () -> Unit = {},
        onFailure: () -> Unit = {}
    ) {
        // Takes the whole found list from the caller, stores it and then reports it. The report
        // sends no list argument.
        viewModelScope.launch {
            /* 1. 本地先更新 */
            Logger.d(TAG, "[updateFoundWebShortcutList] call> size: $webShortcutList")
            WebShortcutRepository.setFoundWebShortcutList(webShortcutList)
            /* 2. 上报云端 */
            val response = reportFoundWebShortcutList()
            withContext(Dispatchers.Main) {
                when {
                    response?.opt("error") == 0 -> {
                        onSuccess()
                    }

                    else -> {
                        onFailure()
                    }
                }
            }
        }
    }

    fun addFoundWebShortcut(
        webShortcut: WebShortcutInfo,
        onSuccess: () -> Unit = {},
        onFailure: () -> Unit = {}
    ) {
        viewModelScope.launch {
            /* 1. 本地先更新 */
            Logger.d(TAG, "[addFoundWebShortcut] call> id: $webShortcut")
            // The list with the found shortcut added is stored at once. reportFoundWebShortcutList
            // sends no list argument, so this save comes before the report.
            val currentList = WebShortcutRepository.addFoundWebShortcut(webShortcut)
            WebShortcutRepository.setFoundWebShortcutList(currentList)
            /* 2. 上报云端 */
            val response = reportFoundWebShortcutList()
            withContext(Dispatchers.Main) {
                when {
                    response?.opt("error") == 0 -> {
                        onSuccess()
                    }

                    else -> {
                        onFailure()
                    }
                }
            }
        }
    }

    fun removeFoundWebShortcut(
        id: String,
        onSuccess: () -> Unit = {},
        onFailure: () -> Unit = {}
    ) {
        viewModelScope.launch {
            /* 1. 本地先更新 */
            Logger.d(TAG, "[removeFoundWebShortcut] call> id: $id")
            // Removal by id yields the remaining found list, which is stored before reporting. A
            // failed report still leaves the shortcut removed locally.
            val currentList = WebShortcutRepository.removeFoundWebShortcutById(id)
            WebShortcutRepository.setFoundWebShortcutList(currentList)
            /* 2. 上报云端 */
            val response = reportFoundWebShortcutList()
            withContext(Dispatchers.Main) {
                when {
                    response?.opt("error") == 0 -> {
                        onSuccess()
                    }

                    else -> {
                        onFailure()
                    }
                }
            }
        }
    }

    fun updateFoundWebShortcut(
        newWebShortcut: WebShortcutInfo,
        onSuccess: () -> Unit = {},
        onFailure: () -> Unit = {}
    ) {
        viewModelScope.launch {
            /* 1. 本地先更新 */
            Logger.d(TAG, "[updateFoundWebShortcut] call> id: $newWebShortcut")
            // The updated entry is stored in the found list before reporting, following the same
            // local-first order as the other found-list edits.
            val currentList = WebShortcutRepository.updateFoundWebShortcut(newWebShortcut)
            WebShortcutRepository.setFoundWebShortcutList(currentList)
            /* 2. 上报云端 */
            val response = reportFoundWebShortcutList()
            withContext(Dispatchers.Main) {
                when {
                    response?.opt("error") == 0 -> {
                        onSuccess()
                    }

                    else -> {
                        onFailure()
                    }
                }
            }
        }
    }

    fun clearFoundWebShortcutList(
        onSuccess: () -> Unit = {},
        onFailure: () -> Unit = {}
    ) {
        viewModelScope.launch {
            /* 1. 本地先更新 */
            Logger.d(TAG, "[clearFoundWebShortcutList] call")
            // The result of clearing is stored through setFoundWebShortcutList before the report.
            // onFailure is then the only sign that the cloud did not accept the cleared list.
            val currentList = WebShortcutRepository.clearFoundWebShortcutList()
            WebShortcutRepository.setFoundWebShortcutList(currentList)
            /* 2. 上报云端 */
            val response = reportFoundWebShortcutList()
            withContext(Dispatchers.Main) {
                when {
                    response?.opt("error") == 0 -> {
                        onSuccess()
                    }

                    else -> {
                        onFailure()
                    }
                }
            }
        }
    }
}
