/*
 * Shows the Wi-Fi settings screen, with the connected network in a row at the top and the other
 * scanned networks in a list below. It is used both from the settings screen and from the welcome
 * flow (fromWelcome). When the view is created it turns Wi-Fi on if needed, registers receivers
 * for Wi-Fi/connectivity and screen on/off broadcasts, and starts a main-thread Handler loop that
 * rescans every scanInterval ms. Each scan result goes into currentWifiList.
 * filterCurrentWifiAndUpdateList then removes the connected SSID and pushes the list to the
 * adapter after a 300 ms coroutine delay, while showCurrentWifiInfo redraws the connected row only
 * when the connection or internet reachability changed. Tapping a list item may show a Matter
 * warning dialog and then reaches connectTargetWifi, and onDestroyView unregisters the receivers
 * and stops the loop.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.LocalLanguageManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.matterhub.MatterHubManager
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.ui.adapter.settings.SettingWifiAdapter
import com.galrenex.nspanelpro.ui.adapter.settings.data.SettingWifiInfo
import com.galrenex.nspanelpro.ui.base.ActivityCollector
import com.galrenex.nspanelpro.ui.base.BaseFragment
import com.galrenex.nspanelpro.ui.base.MainApplication
import com.galrenex.nspanelpro.ui.common.GlobalDialog
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.common.WindowManagerLoading
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.utils.CommonUtil
import com.galrenex.nspanelpro.utils.ImageResProvider
import com.galrenex.nspanelpro.utils.WifiHelper
import com.galrenex.nspanelpro.utils.updateLocale
import com.veltaFen.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 设置页面中 点击“无线保真网络”，弹出wifi列表
 */
class WifiSettingFragment(
    /**
     * 页面标题
     */
    val headerTitle: String,
    val fromWelcome: Boolean = false
) : BaseFragment() {
    /**
     * Assigned in onCreateView; every other method reads its views through it, so none of them may
     * run before onCreateView has returned.
     */
    private lateinit var rootView: View

    // 判断是外网
    private var isInternetReachable = false

    // wifi状态
    private var isWifiEnabled: Boolean = false

    // 定义变量保存上次连接的wifi
    private var lastConnectedWifiInfo: WifiInfo? = null

    // 触发方式，wifi变化事件
    private val wifiConnectionReceiver = object : BroadcastReceiver() {
        // Any network-state, Wi-Fi-state or connectivity broadcast calls showCurrentWifiInfo
        // without forceRefresh, so bursts of broadcasts that leave SSID, RSSI, completion state
        // and reachability unchanged return early.
        override fun onReceive(context: Context?, intent: Intent?) {
            showCurrentWifiInfo()
        }
    }

    // wifi列表适配器
    private lateinit var settingWifiAdapter: SettingWifiAdapter

    // 当前扫描到的待连接wifi列表
    private var currentWifiList: List<SettingWifiInfo> = listOf()

    // 耗电问题：需要刷新扫描结果
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Delay in milliseconds between runs of scanRunnable; with 30000L the list is rescanned every
     * 30 s while the screen is on.
     */
    private val scanInterval = 30000L // 30秒扫描一次 可根据实际需求调整

    // 防止UI闪屏：安全解耦
    private var updateJob: Job? = null

    // 全局属性
    private lateinit var wifiScanningDescWrapper: LinearLayout

    // 状态：标记当前屏幕是否亮屏（默认true，首次进入是亮屏）
    private var isScreenOn = true
    /**
     * Inflates the layout and shows exactly one of the two headers, picked by fromWelcome, both
     * wired to onBackClick. It then attaches an adapter that starts with an empty list, which must
     * exist before any scan callback calls updateData or removeSpecifyWifi.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        Log.i(TAG, "onCreateView")
        rootView = inflater.inflate(R.layout.setting_wifi_fragment, container, false)
        val wifiSettingDetailHeaderWrapper =
            rootView.findViewById<View>(R.id.wifiSettingDetailHeaderWrapper)
        // 关键：从XML中绑定引导页的header（通过ID）
        val welcomePageHeader = rootView.findViewById<View>(R.id.welcomePageHeader)

        // 初始化wifi列表扫描信息区域
        wifiScanningDescWrapper = rootView.findViewById<LinearLayout>(R.id.wifiScanningDescWrapper)

        // 根据来源切换显示的header
        if (fromWelcome) {
            // 显示引导页的header，隐藏设置详情页header
            wifiSettingDetailHeaderWrapper.visibility = View.GONE
            // Later code looks up pageHeaderWrapper only when fromWelcome is true, which matches
            // the header made visible here.
            welcomePageHeader.visibility = View.VISIBLE

            // 绑定引导页header中的指示器状态
            welcomePageHeader.findViewById<View>(R.id.headerIndicatorStep2)
                .setBackgroundColor(requireContext().getColor(R.color.text_blue)) // 第二步完成

            welcomePageHeader.findViewById<View>(R.id.headerIndicatorStep3)
                .setBackgroundColor(requireContext().getColor(R.color.text_blue)) // 第三步完成

            // 3. 初始化CustomNavBar（绑定标题和返回事件）
            val pageHeaderWrapper = welcomePageHeader.findViewById<CustomNavBar>(R.id.pageHeaderWrapper)

            pageHeaderWrapper.setTitle(headerTitle)

            // 使用封装的返回按钮方法
            pageHeaderWrapper.setOnLeftButtonClickListener(onBackClick)
        } else {
            // 显示设置详情页header，隐藏引导页header
            wifiSettingDetailHeaderWrapper.visibility = View.VISIBLE
            welcomePageHeader.visibility = View.GONE

            // 配置设置详情页header
            val wifiSettingDetailHeader = rootView.findViewById<CustomNavBar>(R.id.wifiSettingDetailHeader)
            wifiSettingDetailHeader.apply {
                visibility = View.VISIBLE
                setTitle(headerTitle)
                setOnLeftButtonClickListener(onBackClick)
            }
        }

        // 1. 创建布局管理器
        val layoutManager = LinearLayoutManager(requireContext())

        // 2. 为RecyclerView设置布局管理器
        rootView.findViewById<RecyclerView>(R.id.settingWifiList).apply {
            this.layoutManager = layoutManager
            // 1. 创建adapter实例（初始为空列表）
            settingWifiAdapter = SettingWifiAdapter(requireContext(), mutableListOf(),
                onItemClickServiceListener)
            // The adapter receives onItemClickServiceListener, so every tap on a scanned network
            // enters the Matter check below.
            this.adapter = settingWifiAdapter
        }

        return rootView
    }

    /**
     * When MatterHubManager.keepAliveSubsNodeIdList has entries, a warning dialog is shown first
     * and only its confirm button calls connectTargetWifi; with an empty list the tap connects at
     * once.
     */
    private val onItemClickServiceListener = object : SettingWifiAdapter.WifiItemClickListener {
        override fun onItemClick(wifiInfo: SettingWifiInfo) {
            // 2. 使用自定义Dialog
            if (MatterHubManager.keepAliveSubsNodeIdList.isNotEmpty()) {
                // In the welcome flow each dialog string is read from a context switched to the
                // language stored by LocalLanguageManager rather than from the fragment's own
                // resources; the confirm and cancel texts repeat this pattern.
                val dialogTitle = if (fromWelcome) {
                    val langCode =
                        LocalLanguageManager.getMyLocalLanguageInfo(requireContext()).tag
                    val localizedContext = requireContext().updateLocale(langCode)
                    localizedContext.getString(R.string.MATTER_SWITCH_WIFI_INFO)
                } else {
                    getString(R.string.MATTER_SWITCH_WIFI_INFO)
                }

                val confirmText = if (fromWelcome) {
                    val langCode =
                        LocalLanguageManager.getMyLocalLanguageInfo(requireContext()).tag
                    val localizedContext = requireContext().updateLocale(langCode)
                    localizedContext.getString(R.string.CONFIRM)
                } else {
                    getString(R.string.CONFIRM)
                }

                val cancelText = if (fromWelcome) {
                    val langCode =
                        LocalLanguageManager.getMyLocalLanguageInfo(requireContext()).tag
                    val localizedContext = requireContext().updateLocale(langCode)
                    localizedContext.getString(R.string.CANCEL)
                } else {
                    getString(R.string.CANCEL)
                }

                val dialogConfigInfo = GlobalDialog.NormalDialogConfigInfo(
                    title = dialogTitle,
                    headerImageId = R.drawable.dialog_warn_origin,
                    confirmText = confirmText,
                    cancelText = cancelText

                )
                // 2. 创建事件回调（仅需关注确认事件）
                val dialogEvent = GlobalDialog.NormalDialogEvent(
                    confirmEventListener = {
                        // 点击确认默认的事件
                        connectTargetWifi(wifiInfo)
                    },
                    cancelEventListener = {
                        // 点击取消无操作
                    }
                )
                // 3. 调用静态方法创建DialogFragment
                val dialogFragment = GlobalDialog.NormalDialogFragment(
                    dialogConfig = dialogConfigInfo,
                    eventListener = dialogEvent
                )

                // 4. 显示Dialog（推荐用supportFragmentManager，与Fragment生命周期绑定）
                dialogFragment.show(
                    requireActivity().supportFragmentManager, // Fragment内部调用
                    "" // 唯一标签
                )
            } else {
                // No kept-alive Matter nodes, so no warning is needed before switching networks.
                connectTargetWifi(wifiInfo)
            }
        }
    }

    /**
     * 统一连接wifi逻辑处理
     */
    private fun connectTargetWifi(wifiInfo: SettingWifiInfo) {
        // 如果当前信号有密码或者已经绑定（标记是被配置），可直接连接
        if (wifiInfo.isWifiConfigured) {
            // Configured networks skip the password page; if that connection then fails,
            // connectToWifi itself falls back to launchWifiManagerFragment.
            connectToWifi(wifiInfo)
        } else {
            // 启动wifi输入密码fragment，并进行逻辑处理
            launchWifiManagerFragment(wifiInfo)
        }
    }

    /**
     * Wi-Fi is switched on before startWifiScan so the first scan sees it enabled. startWifiScan
     * registers the two receivers that onDestroyView later unregisters, and the final
     * showCurrentWifiInfo draws the connected row without waiting for a broadcast.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 注册wifi受外界变化监听

        if (!checkWifiEnabled()) {
            enableWifi()
        }
        // 根据来源更新自身语言环境（仅来自引导页时显示FINISH按钮）
        if (fromWelcome) {
            // Relabels the header and static texts in the language chosen for the welcome flow.
            updateLanguageContext()
        }
        // 开始wifi待连接列表，帧回调扫描
        startWifiScan()
        // 展示已连接WiFi信息
        showCurrentWifiInfo()
    }

    /**
     * 从wifi密码页返回时更新连接信息
     * 当从密码输入页返回时，重新获取wifi状态和列表
     */
    override fun onResume() {
        // Passing true to showCurrentWifiInfo below skips its same-connection check, so the row is
        // redrawn even if nothing changed, for example after returning from the password page.
        super.onResume()
        Log.i(TAG, "onResume()")
        // 处理关闭数据等
        if (!checkWifiEnabled()) {
            enableWifi()
        }
        // 展示当前连接wifi信息
        showCurrentWifiInfo(true)
        // 过滤当前连接wifi，并更新“子设备配网”、列表
        filterCurrentWifiAndUpdateList()
    }

    /**
     * 展示wifi连接信息，连接有变化就进行更新
     * 添加参数强制刷新：当从密码页返回时强制刷新
     */
    private fun showCurrentWifiInfo(forceRefresh: Boolean = false) {

        // Reachability is sampled once per call and compared with isInternetReachable, which holds
        // the value from the previous redraw.
        val currentIsInternetReachable = WifiHelper.isNetAvailable()

        val currentWifiInfo =
            (MainApplication.context.getSystemService(Context.WIFI_SERVICE) as WifiManager)
                .connectionInfo

        // The raw WifiInfo is logged as is, SSID quotes included.
        Logger.i(TAG, "showCurrentWifiInfo(): currentIsInternetReachable: " +
                    "$currentIsInternetReachable, 当前wifiInfo: $currentWifiInfo")

        // 2. 重复性过滤（覆盖 wifi连接成功-同步后 时，代码多次连续调用-造成非必要更新）
        val isSameWifi = isSameWifiInfo(lastConnectedWifiInfo, currentWifiInfo)
        // Together with the next line this decides the early exit. For example, the same SSID,
        // RSSI -55 dBm on both calls, COMPLETED on both and unchanged reachability return without
        // touching the UI or lastConnectedWifiInfo.
        val isSameNet = isInternetReachable == currentIsInternetReachable
        if (!forceRefresh && isSameWifi && isSameNet) {
            return
        }
        // Stored before the branch so that isConnected below uses the freshly sampled value.
        isInternetReachable = currentIsInternetReachable

        // 3. 处理当前连接Wi-Fi（若存在）
        val connectedWifiShowInfo =
            currentWifiInfo?.takeIf { it.networkId != -1 && CommonUtil.getRssiLevel(it.rssi) != 0 }
        // The row is shown only when the connection has a network id other than -1 and
        // CommonUtil.getRssiLevel gives a non-zero level for its RSSI; otherwise the else branch
        // hides the row.
        if (connectedWifiShowInfo != null) {
            // 获取当前wifi连接信息-展示数据模型
            val currentWifi =
                connectedWifiShowInfo.ssid?.replace("\"", "")
            // currentWifi is the SSID with its double quotes removed, so it matches the plain
            // names used by removeSpecifyWifi and forgetWifi.
            val rssi = connectedWifiShowInfo.rssi
            // 判断是否处于连接状态（根据当前wifi）
            val isConnected =
                connectedWifiShowInfo.supplicantState.name == "COMPLETED" && isInternetReachable
            Logger.i(
                TAG,
                "showCurrentWifiInfo(): 当前WiFi: SSID: $currentWifi RSSI: $rssi dBm 是否可用: $isConnected"
            )
            val rssiImageRes =
                ImageResProvider.getWifiImageIdByRssi(connectedWifiShowInfo.rssi)

            // 初始化 前锁定弹框
            val settingWifiControlLayout =
                rootView.findViewById<View>(R.id.settingWifiControlLayout)
            // Drops any click listener left on the overlay panel before its buttons are rebound.
            settingWifiControlLayout.setOnClickListener(null)

            // 点击当前已连接wifi之后，打开闭关页面
            val wifiIncludeWrapper =
                rootView.findViewById<View>(R.id.wifiIncludeWrapper)
            wifiIncludeWrapper.visibility = View.VISIBLE
            val wifiConnectedItemLayout =
                wifiIncludeWrapper.findViewById<View>(R.id.wifiConnectedItem)

            // Each redraw replaces this listener. A tap shows the forget/cancel panel and binds
            // its two buttons at that moment, so they act on the currentWifi captured by the
            // latest redraw.
            wifiConnectedItemLayout.setOnClickListener {
                settingWifiControlLayout.visibility = View.VISIBLE
                // 第一步：绑定闭关确定、闭关取消事件
                // 闭关确定处理
                val settingForgetWifi = rootView.findViewById<TextView>(R.id.settingForgetWifi)
                settingForgetWifi.setOnClickListener {
                    // 开启协程处理
                    lifecycleScope.launch(Dispatchers.Main) {
                        // The loading overlay stays up until WifiHelper.forgetWifi returns. A
                        // successful forget refilters the list, and in every case the overlay is
                        // dismissed and the panel hidden afterwards.
                        GlobalLoading.show(requireContext())
                        val isForgetSuccess =
                            WifiHelper.forgetWifi(wifiName = currentWifi.toString())
                        if (isForgetSuccess) {
                            // 闭关wifi后，刷新"子设备配网" 列表
                            filterCurrentWifiAndUpdateList()
                        }
                        // 完事之后，关闭加载、隐藏闭关框
                        GlobalLoading.dismiss()
                        settingWifiControlLayout.visibility = View.GONE
                    }
                }
                // 闭关wifi取消处理
                val settingWifiCancel = rootView.findViewById<TextView>(R.id.settingWifiCancel)
                settingWifiCancel.setOnClickListener {
                    settingWifiControlLayout.visibility = View.GONE
                }
            }

            wifiConnectedItemLayout.findViewById<ImageView>(R.id.settingWifiImage)
                .setImageResource(rssiImageRes)
            wifiConnectedItemLayout.findViewById<TextView>(R.id.settingWifiName).text =
                currentWifi
            // 设置wifi信号
            val settingWifiDesc = wifiConnectedItemLayout.findViewById<TextView>(R.id.settingWifiDesc)
            // An association without internet, or one not yet COMPLETED, shows the "not available"
            // line; a usable connection hides it.
            if (!isConnected) {
                settingWifiDesc.visibility = View.VISIBLE
                settingWifiDesc.text = getString(R.string.NETWORK_NOT_AVAILABLE)
            } else {
                settingWifiDesc.visibility = View.GONE
            }
            // 用settingWifiTickedIcon标志连接的wifi
            val ivEyeLayout = wifiConnectedItemLayout.findViewById<ImageView>(R.id.settingWifiTickedIcon)
            ivEyeLayout.visibility = View.VISIBLE
            val ivTriangleLayout = wifiConnectedItemLayout.findViewById<ImageView>(R.id.settingWifiInfoIcon)
            ivTriangleLayout.visibility = View.VISIBLE

            // 当前wifi频率标识更新
            val tvBandTag = wifiConnectedItemLayout.findViewById<TextView>(R.id.bandTag)
            // 没有双频以及5G (默认不展示)
            if (WifiHelper.currentDualFreqList.isEmpty()) {
                // No dual-band names are known, so the band tag stays hidden.
                tvBandTag.text = ""
                tvBandTag.visibility = View.GONE
            } else {
                // 如果存在，取出当前连接设备信息，判断类型
                if (WifiHelper.currentDualFreqList.contains(currentWifiInfo.ssid?.removeSurrounding("\""))) {
                    // An SSID found in currentDualFreqList (compared without quotes) is tagged
                    // 2.4G/5G. Otherwise the tag reads 5G only when is5GWifi accepts the band that
                    // getWifiBand derives from the connection frequency; any other case hides it.
                    tvBandTag.text = "2.4G/5G"
                    tvBandTag.visibility = View.VISIBLE
                } else if (WifiHelper.is5GWifi(WifiHelper.Companion.getWifiBand(currentWifiInfo.frequency))
                ) {
                    tvBandTag.text = "5G"
                    tvBandTag.visibility = View.VISIBLE
                } else {
                    tvBandTag.text = ""
                    tvBandTag.visibility = View.GONE
                }
            }


            // 根据fromWelcome设置顶部导航栏右侧按钮显示文本
            if (fromWelcome) {
                // FINISH appears only in the welcome flow and only while a connected row is drawn;
                // the else branch below hides the right view again, so finishing requires a
                // displayed connection.
                val langCode =
                    LocalLanguageManager.getMyLocalLanguageInfo(requireContext()).tag
                val localizedContext = requireContext().updateLocale(langCode)

                val pageHeaderWrapper = rootView.findViewById<CustomNavBar>(R.id.pageHeaderWrapper)
                // 设置右侧文案为FINISH
                pageHeaderWrapper.showRightView(CustomNavBar.RightViewType.TEXT)
                val finishText = localizedContext.getString(R.string.FINISH)
                pageHeaderWrapper.setRightText(finishText)
                // 设置FINISH按钮点击事件
                pageHeaderWrapper.setOnRightButtonClickListener {
                    // Finishing runs in this order: the init flag is saved, any existing
                    // MainActivity is finished, skipSplashOnce is set, the loading window is
                    // shown, a new MainActivity is started, and the host activity is finished.
                    SecureConfigManager.putBoolean(
                        "INIT_DEVICE_SYSTEM_PARAMS",
                        true
                    ) // 保存init_device_system_params，用于标记初始化成功
                    // 关闭之前所有页面
                    val activity =
                        ActivityCollector.findActivityByClass(MainActivity::class.java)
                    // findActivityByClass may return null; the safe call then skips finishing.
                    activity?.finish()
                    // 设置启动标志
                    MainApplication.skipSplashOnce = true
                    // 打开mainActivity
                    WindowManagerLoading.show()
                    MainActivity.start(requireContext())
                    // 收尾处理
                    requireActivity().finish()
                }
            }
            // 当前连接wifi不会存于待连接列表中
            settingWifiAdapter.removeSpecifyWifi(currentWifi)
        } else {
            // 无有效连接时的显示逻辑
            Log.i(TAG, "showCurrentWifiInfo(): 未连接WiFi")
            // 设备配网，隐藏当前wifi连接项
            val wifiIncludeWrapperWhenFail = rootView.findViewById<View>(R.id.wifiIncludeWrapper)
            // Without a valid connection the connected row is hidden.
            wifiIncludeWrapperWhenFail.visibility = View.GONE

            // 根据当前来源设置右侧按钮
            if (fromWelcome) {
                val pageHeaderWrapper = rootView.findViewById<CustomNavBar>(R.id.pageHeaderWrapper)
                pageHeaderWrapper.showRightView(CustomNavBar.RightViewType.NONE)
            }
        }
        // Updated only after a full redraw and never on the early-return path, so the next
        // comparison is always against the last drawn state.
        lastConnectedWifiInfo = currentWifiInfo
        // Refilters so that a newly connected SSID also leaves currentWifiList.
        filterCurrentWifiAndUpdateList()
    }

    /**
     * 比较两次wifi信息：SSID、RSSI及是否已完成连接均相同才视为相同
     */
    private fun isSameWifiInfo(lastInfo: WifiInfo?, currentInfo: WifiInfo?): Boolean {
        // Two nulls count as unchanged, so a device that stays disconnected does not redraw unless
        // reachability changes.
        if (lastInfo == null && currentInfo == null) {
            return true
        }
        val lastCompleted = lastInfo?.supplicantState?.name == "COMPLETED"
        val currentCompleted = currentInfo?.supplicantState?.name == "COMPLETED"
        // All three must match. For example, the same SSID at -60 dBm and then at -58 dBm counts
        // as different, so any RSSI change triggers a redraw.
        return lastInfo?.ssid == currentInfo?.ssid &&
                lastInfo?.rssi == currentInfo?.rssi &&
                lastCompleted == currentCompleted
    }

    /**
     * Relabels the headers and fixed texts from a context switched to the stored language tag. It
     * returns early when wifiIncludeWrapper is absent, leaving those labels as inflated.
     */
    private fun updateLanguageContext() {
        // 3. 获取当前选中的语言Tag
        val myLocalLanguageInfo =
            LocalLanguageManager.getMyLocalLanguageInfo(requireContext())
        val myLanguageTag = myLocalLanguageInfo.tag
        val targetContext = requireContext().updateLocale(myLanguageTag)

        // 根据来源更新标题（仅引导页需要）
        if (fromWelcome) {
            // 2. 更新顶部标题语言
            rootView.findViewById<CustomNavBar>(R.id.pageHeaderWrapper)?.apply {
                setTitle(targetContext.getString(R.string.WIRELESS_NETWORK))
                setRightText(targetContext.getString(R.string.FINISH)) // FINISH按钮
            }
        } else {
            // 设置详情页标题使用eWeLink风格的CustomNavBar
            rootView.findViewById<CustomNavBar>(R.id.wifiSettingDetailHeader)?.apply {
                setTitle(targetContext.getString(R.string.WIRELESS_NETWORK))
            }
        }

        // 3. 更新wifi列表中的文本（仅当wifiIncludeWrapper存在时）
        val wifiIncludeWrapper = rootView.findViewById<View>(R.id.wifiIncludeWrapper)
        // The null check covers layouts that do not contain the connected-row include.
        if (wifiIncludeWrapper == null) {
            Log.w(TAG, "wifiIncludeWrapper 不存在（当前layout不包含）")
            return
        }
        val wifiConnectedItem = wifiIncludeWrapper.findViewById<View>(R.id.wifiConnectedItem)

        wifiConnectedItem?.findViewById<TextView>(R.id.settingWifiDesc)?.text =
            targetContext.getString(R.string.NETWORK_NOT_AVAILABLE)
        rootView.findViewById<TextView>(R.id.progressBarDesc)?.text =
            targetContext.getString(R.string.AVAILABLE_NETWORK)
        rootView.findViewById<View>(R.id.wifiScanningDescWrapper)?.findViewById<TextView>(R.id.settingSearchWifiDesc)?.text =
            targetContext.getString(R.string.SCANING_WAIT_PLEASE)
        rootView.findViewById<TextView>(R.id.settingConnectWifi)?.text =
            targetContext.getString(R.string.CONNECT)
        rootView.findViewById<TextView>(R.id.settingForgetWifi)?.text =
            targetContext.getString(R.string.FORGET_THIS_NETWORK)
        rootView.findViewById<TextView>(R.id.settingWifiCancel)?.text =
            targetContext.getString(R.string.CANCEL)
    }
    /**
     * Caches a positive answer: once isWifiEnabled is true the system is not asked again, while a
     * false value makes every call read WifiManager.isWifiEnabled and store the result.
     */
    private fun checkWifiEnabled(): Boolean {
        if (isWifiEnabled) {
            Logger.d(TAG, " wifi 已开启，无需重复开启。 ")
            return true
        }

        val wifiManager = MainApplication.context
            .getSystemService(Context.WIFI_SERVICE) as WifiManager
        isWifiEnabled = wifiManager.isWifiEnabled
        return isWifiEnabled
    }

    // 开启wifi
    private fun enableWifi() {
        // The flag is set to true right after the enable request. Any exception resets it to
        // false, so the next checkWifiEnabled asks the system again.
        try {
            val wifiManager = MainApplication.context
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (!wifiManager.isWifiEnabled) {
                Log.i(TAG, "WiFi未开启，正在自动开启WiFi...")
                wifiManager.isWifiEnabled = true
                isWifiEnabled = true
            }
        } catch (e: Exception) {
            isWifiEnabled = false
            Log.e(TAG, "开启WiFi失败", e)
        }
    }

    /**
     * 新增：屏幕状态广播接收器（监听亮屏/息屏）
     */
    private val screenStateReceiver = object : BroadcastReceiver() {
        // On screen on, pending callbacks are removed before the immediate post so that only one
        // scan loop runs. On screen off, removing the callbacks stops the loop until the screen
        // turns on again.
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                Intent.ACTION_SCREEN_ON -> {
                    isScreenOn = true
                    // 亮屏后重启扫描（先移除旧的回调避免重复）
                    handler.removeCallbacks(scanRunnable)
                    handler.post(scanRunnable) // 立即执行一次扫描（提升响应速度）
                }
                Intent.ACTION_SCREEN_OFF -> {
                    isScreenOn = false
                    // 息屏后停止扫描，移除Handler回调，释放资源
                    handler.removeCallbacks(scanRunnable)
                }
            }
        }
    }

    /**
     * Registers both receivers and starts the scan loop; each registration is paired with an
     * unregister call in onDestroyView.
     */
    private fun startWifiScan() {
        // 注册wifi连接变化广播接收器
        val filter = IntentFilter().apply {
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }
        requireContext().registerReceiver(wifiConnectionReceiver, filter)
        val screenFilter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_SCREEN_ON)
        }
        requireContext().registerReceiver(screenStateReceiver, screenFilter)


        // 立即执行一次扫描，之后由scanRunnable周期执行
        handler.post(scanRunnable)
    }

    /**
     * Each run reposts itself after scanInterval, so the chain continues until removeCallbacks
     * runs on screen off or in onDestroyView.
     */
    private val scanRunnable = object : Runnable {
        override fun run() {
            refreshShowWifiScanResults()
            // 按固定间隔循环扫描
            handler.postDelayed(this, scanInterval)
        }
    }

    /**
     * 获取wifi网络扫描结果并展示
     */
    private fun refreshShowWifiScanResults() {
        //  优化 解决扫码期间wifi关闭，点击wifi刷新数据异常情况
        // 处理关闭数据等
        if (!checkWifiEnabled()) {
            enableWifi()
        }
        // The callback stores the list (null becomes empty), refilters it, then refreshes the
        // connected row. showCurrentWifiInfo filters once more at its end when it redraws.
        WifiHelper.getCurrentWifiList() { list ->
            currentWifiList = list.orEmpty()
            filterCurrentWifiAndUpdateList()
            Log.i(TAG, "showWifiScanResults 长度为:${currentWifiList.size}")
            showCurrentWifiInfo()
        }
    }

    /**
     * 过滤掉当前连接Wi-Fi（若存在），并更新“子设备配网”列表
     * 将“过滤”+”更新UI“抽成独立方法，涉及UI操作放进 lifecycleScope 管理）
     */
    private fun filterCurrentWifiAndUpdateList() {
        // The connected SSID is read without quotes and only when networkId is not -1. For
        // example, a connection to "Home" removes every item whose ssid is Home, while with no
        // connection the whole list is kept.
        val currentWifiInfo =
            (MainApplication.context.getSystemService(Context.WIFI_SERVICE) as WifiManager)
                .connectionInfo
        val currentConnectedSsid = currentWifiInfo?.takeIf { it.networkId != -1 }?.ssid?.replace("\"", "")
        val isCurrentConnected = !currentConnectedSsid.isNullOrEmpty()
        // 过滤掉当前连接Wi-Fi（若存在）
        val validWifiList = if (isCurrentConnected) {
            currentWifiList.filter { it.ssid != currentConnectedSsid } // 用原始SSID比较
        } else {
            currentWifiList // 无连接时保留全部Wi-Fi
        }
        // The filtered result replaces currentWifiList, so the connected network stays out until
        // the next scan overwrites the list.
        currentWifiList = validWifiList.toMutableList()

        Log.i(
            TAG,
            "currentWifiList 长度为:${currentWifiList.size} "
                    + "是否展示列表：${currentWifiList.isNotEmpty()}"
        )

        // 取消上一次未完成的更新（避免快速回调堆积）
        updateJob?.cancel()

        // 启动新的协程处理 UI 更新
        updateJob = lifecycleScope.launch {
            // 添加轻微延迟，给 UI 一点呼吸时间，避免闪跳
            delay(300)

            // 访问 UI 前检查是否亮屏
            if (!isScreenOn) {
                // 息屏时终止：不更新UI
                return@launch
            }
            // Each call cancels the previous updateJob, so calls less than 300 ms apart collapse
            // into one update that uses the latest list. When the screen is off nothing is drawn,
            // and an empty list shows the scanning hint while the adapter keeps its old data.
            if (currentWifiList.isNotEmpty()) {
                // 更新UI数据
                settingWifiAdapter.updateData(currentWifiList)
                // 隐藏加载提示
                wifiScanningDescWrapper.visibility = View.GONE
            } else {
                // 显示加载提示
                wifiScanningDescWrapper.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Shows the loading overlay and calls WifiHelper.connectWifi with the SSID and the literal
     * "config". The result callback returns to the main thread and dismisses the overlay. Failure
     * shows an error toast and opens the password page, and success shows a success toast; the row
     * itself is refreshed by the broadcast receiver.
     */
    fun connectToWifi(wifiInfo: SettingWifiInfo) {
        val ssid = wifiInfo.ssid
        // 2. 启动连接（按需调用，如点击按钮后执行）
        Log.i(TAG, "connectToWifi(): wifiInfo: $wifiInfo")
        lifecycleScope.launch {
            // 显示加载弹框
            GlobalLoading.show(requireContext())
            WifiHelper.connectWifi(ssid, "config") { connectResult ->
                Log.i(TAG, "connectToWifi(): connectResult: $connectResult")
                lifecycleScope.launch {
                    // 涉及用户交互，提示用户，切换主线程执行（Toast必须在主线程）
                    withContext(Dispatchers.Main) {
                        // 隐藏加载弹框
                        GlobalLoading.dismiss()
                        // 处理用户交互（如更新按钮状态、提示信息）
                        if (!connectResult) {
                            GlobalToasty.getInstance()
                                .showError("$ssid ${getString(R.string.CONNECT_FAILED)}")
                            launchWifiManagerFragment(wifiInfo)
                        } else {
                            GlobalToasty.getInstance()
                                .showSuccess("$ssid ${getString(R.string.CONNECT_SUCCESS)}")
                        }
                    }
                }
            }
        }
    }

    /**
     * Each unregister call has its own try block, so a failure on the first receiver does not skip
     * the second. Removing scanRunnable afterwards stops the rescan loop.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        WifiHelper.unRegisterWifiListReceiver()
        // 注销wifi连接变化广播接收器
        try {
            requireContext().unregisterReceiver(wifiConnectionReceiver)
        } catch (e: Exception) {
            Log.i(TAG, "onDestroyView wifiConnectionReceiver catch ex:${e.message}", e)
        }
        // 注销屏幕状态接收器
        try {
            requireContext().unregisterReceiver(screenStateReceiver)
        } catch (e: Exception) {
            Log.i(TAG, "onDestroyView screenStateReceiver catch ex:${e.message}", e)
        }
        // 移除所有待执行的回调，避免内存泄漏
        handler.removeCallbacks(scanRunnable)
    }


    /**
     * 打开加密wifi连接输入凭证页面
     */
    internal fun launchWifiManagerFragment(wifiInfo: SettingWifiInfo) {
        // Replaces this page with WifiManagerFragment, passing the SSID and fromWelcome. An
        // exception is only logged, so the user stays on this page.
        try {
            replaceFragment(
                WifiManagerFragment(
                    ssid = wifiInfo.ssid,
                    fromWelcome = fromWelcome
                )
            )
        } catch (e: Exception) {
            Log.e(TAG, "优化启动失败，使用常规方式", e)
        }
    }

    /**
     * TAG labels every Log and Logger call in this class.
     */
    companion object {
        private const val TAG = "WifiSettingFragment"
    }
}
