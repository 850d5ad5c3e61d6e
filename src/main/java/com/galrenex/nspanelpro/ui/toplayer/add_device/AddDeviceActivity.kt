/*
 * Runs the add-device screen: it shows a searching page, switches to a found page once the Zigbee
 * service's searching cache holds devices, and ends the scan on a manual exit, the countdown
 * reaching zero, a network role change, or pairing stopping after devices were found. The
 * finishingScan and hasSubDevice fields are shared across these coroutines. The view model's
 * pairing state is seeded once from the service's commissioning state. After that, it follows
 * CommissionStateChanged events from the event bus.
 */
package com.galrenex.nspanelpro.ui.toplayer.add_device

import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.eventbus.ZigbeeWsEventBus
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.zigbee.business.network_role.ZigbeeNetworkRoleManager
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterIsInstance

/**
 * 添加设备页面
 */
class AddDeviceActivity : BaseActivity() {

    /**
     * 标志是否处于结束扫描流程中
     */
    private var finishingScan = false

    val TAG:String = "AddDeviceActivity";
    //版本样式配置
    private val versionStyles: Map<String, List<VersionViewStyle>> =
        VersionUtils.inchHandler(
            {
                // Two style sets for desc, 18sp or 20sp, passed to VersionUtils.inchHandler; if it
                // returns null the map is empty and onCreate applies no desc style.
                mapOf(
                    "desc" to listOf(VersionViewStyle.TextStyle(textSizeSp = 18f))
                )
            },
            {
                mapOf(
                    "desc" to listOf(VersionViewStyle.TextStyle(textSizeSp = 20f))
                )
            }
        ) ?: emptyMap()


    /**
     * Scoped to this activity through viewModels(); its countdownTime ends the scan at zero, and
     * its finishScan and syncPairingState receive this activity's state changes.
     */
    val sharedViewModel: AddDeviceViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_device)


        //设置描述文字样式
        findViewById<TextView>(R.id.desc)?.let {
            // Styles apply only when both the desc view and a "desc" entry exist.
            versionStyles["desc"]?.let { styles -> ViewStyleApplier.applyStyles(it, styles) }
        }

        // finishScan is a suspend function, so the click handler starts a coroutine to call it.
        findViewById<CustomNavBar>(R.id.addDeviceDetailHeader).setOnRightButtonClickListener {
            lifecycleScope.launch {
                Logger.d(TAG, "手动退出添加设备流程")
                finishScan()
            }
        }

        // 首次进入添加设备页直接进入查询页
        launchFragment(SearchingFragment())

        lifecycleScope.launch {
            // This snapshot is read only to be logged.
            val subDevices = ServiceManager.zigbeeService?.getSearchingCache()?.value
            Logger.d(TAG, "进入 AddDeviceActivity 页面: $subDevices")

            ServiceManager.zigbeeService?.getSearchingCache()?.collectLatest { subDevices ->
                Logger.d(TAG, "搜索到的 subDevices：$subDevices")
                // Empty lists are ignored, so hasSubDevice never goes back to false once set. Each
                // non-empty emission replaces the page with a new FoundFragment.
                if (!subDevices.isEmpty()) {
                    hasSubDevice = true
                    launchFragment(FoundFragment())
                }
            }
        }

        lifecycleScope.launch {
            sharedViewModel.countdownTime.collectLatest {
                // Only the value 0 ends the scan; every other countdown value is ignored here.
                if (it == 0) {
                    Logger.d(TAG, "倒计时结束")
                    finishScan()
                }
            }
        }

        startZigbeeRoleCollection()
        // 同步初始配网状态
        syncInitialPairingState()
        // 通过 ZigbeeWsEventBus 实时监听配网状态变化
        startCommissionStateCollection()
    }

    /**
     * 替换当前 Fragment；状态已保存时以允许丢失状态的方式提交
     **/
    private fun launchFragment(fragment: Fragment) {
        val tx = supportFragmentManager.beginTransaction()
        tx.replace(R.id.fragment_container, fragment)
        // After state is saved, commit() would throw, so the transaction is committed allowing
        // state loss instead.
        if (!supportFragmentManager.isStateSaved) {
            tx.commit()
        } else {
            Logger.d(TAG, " > commitAllowingStateLoss <")
            tx.commitAllowingStateLoss()
        }
    }

    /**
     * 是否有搜索到子设备
     */
    private var hasSubDevice = false

    private suspend fun finishScan() {
        // Set first, so a later stop event in startCommissionStateCollection does not start a
        // second finish.
        finishingScan = true
        Log.d(TAG, "是否有搜索到子设备: $hasSubDevice")
        // This runs in a new IO scope that is not tied to the activity's lifecycle, so finishing
        // the activity does not cancel it; navigation below does not wait for it.
        CoroutineScope(Dispatchers.IO).launch {
            sharedViewModel.finishScan()
            SystemSettingManager.setScreenAlwaysOn(false, this@AddDeviceActivity)
        }

        // With devices found, the app returns to the main screen; otherwise it only closes this
        // activity.
        if (hasSubDevice) {
            navigateToMainActivity()
        } else {
            finish()
        }
    }

    fun startZigbeeRoleCollection() {
        lifecycleScope.launch {
            // drop(1) skips the first value the flow emits, and distinctUntilChanged skips
            // repeats, so only a later change of role ends the scan.
            ZigbeeNetworkRoleManager.getCurrentZigbeeNetworkRoleFlow()
                .drop(1)
                .distinctUntilChanged()
                .collect {
                    finishScan()
                }
        }
    }

    /**
     * 通过 ZigbeeWsEventBus 实时监听配网状态变化。
     */
    private fun startCommissionStateCollection() {
        lifecycleScope.launch {
            ZigbeeWsEventBus.events
                .filterIsInstance<ZigbeeWsEventBus.ZigbeeEvent.CommissionStateChanged>()
                .distinctUntilChanged()
                .collectLatest { event ->
                    Logger.d(
                        TAG,
                        "CommissionStateChanged commissioning=${event.commissioning} " +
                            "countdown=${event.countdown}"
                    )
                    // While commissioning, the view model takes the event's countdown and
                    // startTime.
                    if (event.commissioning) {
                        sharedViewModel.syncPairingState(
                            pairing = true,
                            countdown = event.countdown,
                            startTime = event.startTime
                        )
                    } else if (!finishingScan) {
                        // When pairing stops with devices found, the scan ends. Without devices,
                        // the view model is reset to not pairing and the page stays open.
                        if (hasSubDevice) {
                            finishScan()
                        } else {
                            sharedViewModel.syncPairingState(pairing = false, countdown = null, startTime = null)
                        }
                    }
                }
        }
    }

    private fun syncInitialPairingState() {
        // It returns without change if the service is missing or isCommissioning is absent or not
        // a Boolean.
        val state = ServiceManager.zigbeeService?.getCommissioningState() ?: return
        val isCommissioning = state["isCommissioning"] as? Boolean ?: return
        if (isCommissioning) {
            Logger.d(TAG, "syncInitialPairingState commissioning=true")
            // A countdown or startTime of the wrong type becomes null; a false isCommissioning
            // leaves the view model untouched.
            sharedViewModel.syncPairingState(
                pairing = true,
                countdown = state["countdown"] as? Int,
                startTime = state["startTime"] as? Long
            )
        }
    }

    private fun navigateToMainActivity() {
        MainActivity.backToMainActivity(true, "thingList")
    }
}
