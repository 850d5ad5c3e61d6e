/*
 * Binds a home-screen grid tile that opens the split screen named by the payload's screenName.
 * bind reads the showable pannels and the screen name once and sets the icon. It starts coroutines
 * that collect the NavigatorViewModel flows, applies visibility and title, and installs a click
 * handler that asks MainActivity to switch page. The collection job runs on a main-thread scope
 * owned by this holder. unbind cancels only that job, while cleanup cancels the whole scope.
 */
package com.galrenex.nspanelpro.ui.viewholder.main

import android.content.Context
import android.util.Log
import android.view.View
import com.galrenex.common.model.Payload
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.ui.viewmodel.main.MainViewModelFactory
import com.galrenex.nspanelpro.ui.viewmodel.main.NavigatorViewModel
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

// 首页导航器ViewHolder
class NavigatorViewHolder(context: Context, container: View) : BaseGridViewHolder(context, container) {

    /**
     * The context must be a MainActivity, or construction throws a ClassCastException.
     */
    private val mainViewModelFactory: MainViewModelFactory = (context as MainActivity).mainViewModelFactory
    var navigatorViewModel: NavigatorViewModel = mainViewModelFactory.navigatorViewModel
    
    /**
     * SupervisorJob keeps a failing child from cancelling its siblings or the scope itself.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var job: Job? = null

    companion object {
        private const val TAG = "NavigatorViewHolder"
    }

    override suspend fun bind(payload: Payload?, options: Options) {
        super.bind(payload, options)

        val screenName = payload?.screenName
        // 初始化数据
        val showablePannels = navigatorViewModel.getShowablePannels()
        // 根据key值，拿到分屏真实名称
        val screenNameMap = PannelsRepository.screenNameMap
        // A null or unmapped screenName becomes an empty string before it is passed to
        // getScreenName.
        val targetScreen = screenNameMap[screenName] ?: ""
        var navigatorName = navigatorViewModel.getScreenName(targetScreen)

        Log.d(TAG, "绑定分屏导航按钮 ${payload}")

        // 设置基础UI
        centerIcon?.setImageResource(R.drawable.main_quick_access)
        
        // 设置初始状态
        startDataCollection(payload)
        updateNavigatorVisibility(payload, showablePannels)
        updateNavigatorName(payload, navigatorName)

        // 设置点击事件
        container.setOnClickListener {
            onItemClick(payload)
        }
    }

    /**
     * 更新可见性状态
     */
    fun updateNavigatorVisibility(payload: Payload?, showablePannels: List<String>) {
        val screenName = payload?.screenName
        // For example, "thingList" is visible only if the list contains "thingList". INVISIBLE,
        // unlike GONE, keeps the tile's cell in the grid.
        val isVisible = screenName != null && showablePannels.indexOf(screenName) != -1
        container.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * 更新名称
     */
    fun updateNavigatorName(payload: Payload?, navigatorName: String?) {
        val screenName = payload?.screenName
        Log.d(TAG, "设置分屏名称 键：${screenName} 设备参数名称值：${navigatorName}")
        var finalNavigatorName: String? = null
        val extebndedScreen = context.getString(R.string.EXTEBNDED_SCREEN)

        // Fallback labels append a number to EXTEBNDED_SCREEN, for example "sceneList1" gives that
        // string plus "5". Any other key leaves the fallback null.
        when (screenName) {
            "thingList" -> finalNavigatorName = extebndedScreen + "1"
            "thingList1" -> finalNavigatorName = extebndedScreen + "2"
            "thingList2" -> finalNavigatorName = extebndedScreen + "3"
            "sceneList" -> finalNavigatorName = extebndedScreen + "4"
            "sceneList1" -> finalNavigatorName = extebndedScreen + "5"
            "sceneList2" -> finalNavigatorName = extebndedScreen + "6"
            else -> {}
        }

        var titleName = navigatorName
        // The ViewModel name wins, and the fallback is used only when it is null or empty. If both
        // are missing, the title is set to null.
        if (titleName.isNullOrEmpty()) {
            titleName = finalNavigatorName
        }

        titleText?.text = titleName
    }

    /**
     * 数据采集 - 直接collect
     */
    private fun startDataCollection(payload: Payload?) {
        // A new job replaces the stored reference, so only the latest launch can be cancelled by
        // unbind.
        job = scope.launch {
            // 显示状态
            launchCatching(this, TAG) {
                // Each emission from the flow re-applies visibility, so the tile follows changes
                // to the showable list.
                navigatorViewModel.showablePannelsFlow.collect { newList ->
                    updateNavigatorVisibility(payload, newList)
                }
            }

            launchCatching(this, TAG) {
                val screenName = payload?.screenName
                val screenNameMap = PannelsRepository.screenNameMap
                val targetScreen = screenNameMap[screenName] ?: ""

                var finalNavigatorName: String? = null

                // These keys get fixed localized titles and never observe the name flow.
                when (screenName) {
                    "thermostatSystem" -> finalNavigatorName =
                        context.getString(R.string.THERMOSTAT_CENTRAL_HEATING)

                    "webScreen" -> finalNavigatorName = context.getString(R.string.WEBPAGES)
                    "energyPannel" -> finalNavigatorName = context.getString(R.string.ENERGY)
                    "tcList" -> finalNavigatorName = context.getString(R.string.THERMOSTAT)
                    else -> {}
                }

                if (!finalNavigatorName.isNullOrEmpty()) {
                    Log.d(TAG, "设置分屏特殊名称：" + finalNavigatorName)
                    // 不需要监听
                    titleText?.text = finalNavigatorName
                    // This returns only from this block, so the visibility collector keeps
                    // running.
                    return@launchCatching
                }

                // 名称
                Log.d(TAG, "开始监听屏幕名称 " + targetScreen)
                // collect suspends until it is cancelled, and each new name goes through the same
                // fallback rules in updateNavigatorName.
                navigatorViewModel.getScreenNameFlow(targetScreen).collect { name ->
                    updateNavigatorName(payload, name)
                }
            }
        }
    }

    fun onItemClick(payload: Payload?) {
        // A null payload or screenName makes the click do nothing. Navigation errors are logged
        // rather than rethrown.
        payload?.screenName?.let { key ->
            try {
                (context as MainActivity).switchToPage(key, true)
            } catch (e: Exception) {
                Log.e(TAG, "跳转失败", e)
            }
        }
    }

    override fun unbind() {
        container.setOnClickListener(null)
        Log.d(TAG, "清理NavigatorViewHolder资源")
        // Only the job is cancelled, so the scope can still launch work on the next bind.
        job?.cancel()
        job = null
    }

    override fun cleanup() {
        // Cancelling the scope is final, and coroutines launched in it afterwards never run.
        scope.cancel()
    }
}
