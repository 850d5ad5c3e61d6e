/*
 * Detail screen for a metering on/off switch, built on the tariff screen. onCreate picks which
 * sections to show from the device's feature support, starts collecting the tariff unit into the
 * inherited tariffUnit field, hides the tariff entry and then tells the protocol that the UI is
 * active. When the switch reports off on a device that supports switching, the power reading is
 * replaced by a placeholder.
 */
package com.galrenex.nspanelpro.ui.details.electricity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.protocol.functions.ActiveFunction
import com.veltaFen.R
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

private const val TAG = "ElectricityPowerTariffActivity"

/**
 * ElectricityMeteringOnOffSwitchActivity
 * 
 * 该类继承自ElectricityPowerTariffActivity。
 * 主要职责包括：
 * 1. 根据功能支持情况显示/隐藏信息头部
 * 2. 处理开关状态的UI更新逻辑
 * 3. 监听并更新电费单位显示
 * 4. 根据功能支持情况控制能量项和开关项的显示
 */
class ElectricityMeteringOnOffSwitchActivity : ElectricityPowerTariffActivity() {

    /**
     * 功耗显示的文本视图
     */
    private val tvPowerData: TextView by lazy { findViewById(R.id.tv_power_data) }

    /**
     * Activity创建时的初始化方法
     * 
     * @param savedInstanceState 之前保存的实例状态
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置UI视图和观察者
        setupView()
        setupObserver()
        // This runs after setupView, so the tariff entry stays hidden whichever branch the feature
        // checks chose.
        touchableTariff.visibility = View.GONE
        // 通知协议设备界面已激活
        lifecycleScope.launch {
            (protocol as? ActiveFunction)?.handleDeviceUIActive(this@ElectricityMeteringOnOffSwitchActivity, deviceId)
        }
    }

    /**
     * 设置UI视图
     * 根据功能支持情况控制各个视图的显示状态
     */
    private fun setupView() {
        // 检查是否只支持开关功能
        if (electricityFunction.isSupportSwitchOnly(deviceId)) {
            onlyShowSwitch()
        } else {
            dispatchShowSwitch()
        }
        // This check runs after the branch above and has the final say on switchItem: a
        // switch-only device that does not report switch support still ends with the item GONE.
        if (electricityFunction.isSupportSwitch(deviceId)) {
            switchItem.visibility = View.VISIBLE
        } else {
            switchItem.visibility = View.GONE
        }
    }

    /**
     * 更新开关状态UI
     * 当开关关闭且设备支持开关时，显示功耗为"--W"
     * 
     * @param isOn 开关状态
     */
    override fun updateSwitchUI(isOn: Boolean) {
        super.updateSwitchUI(isOn)
        // The base handling runs first, so the placeholder is written after anything it sets; when
        // the switch is on, nothing extra is done here.
        if (isOn.not()) {
            if (electricityFunction.isSupportSwitch(deviceId)) {
                // 功耗显示隐藏，显示--
                tvPowerData.text = "--W"
            }
        }
    }

    /**
     * 设置数据观察者
     * 监听电费单位变化并更新UI
     */
    private fun setupObserver() {
        lifecycleScope.launch {
            electricityFunction.getTariffUnitFlow(this@ElectricityMeteringOnOffSwitchActivity,deviceId)?.collectLatest { tariffUnit ->
                Log.d(TAG, "tariffUnit: $tariffUnit")
                // Values that are not a String are skipped and tariffUnit keeps its last value; a
                // null flow means nothing is collected.
                if (tariffUnit is String) {
                    this@ElectricityMeteringOnOffSwitchActivity.tariffUnit = tariffUnit
                }
            }
        }
    }

    /**
     * 隐藏信息头部
     * 隐藏单功率块、电力信息块和电力信息功耗数据视图
     */
    override fun hideInfoHeader() {
        layoutSinglePowerBlock.visibility = View.GONE
        layoutElectricityInfoBlock.visibility = View.GONE
        layoutElectricityInfoPowerData.visibility = View.GONE
    }

    /**
     * 显示能量项视图
     * 显示能量设置项
     */
    private fun showEnergyItemView() {
        energyItem.visibility = View.VISIBLE
    }

    /**
     * 隐藏能量项视图
     * 隐藏能量设置项
     */
    private fun hideEnergyItemView() {
        energyItem.visibility = View.GONE
    }

    /**
     * 只显示开关
     * 显示开关项并隐藏信息头部和能量项
     */
    private fun onlyShowSwitch() {
        switchItem.visibility = View.VISIBLE
        hideInfoHeader()
        hideEnergyItemView()
    }

    /**
     * Counterpart of onlyShowSwitch for devices that offer more than a switch: it shows the energy
     * item and the info header, and leaves switchItem to setupView.
     */
    private fun dispatchShowSwitch() {
        showEnergyItemView()
        showInfoHeader()
    }

}
